/*
 * Part of the stand-in for the app's server (see StandInServer): what it serves under
 * RootWebUrl. Placeholder images are PNGs of one solid colour, encoded here; pages are plain HTML.
 */
package com.ralnelor.cheche.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class WebRoot {

    private WebRoot() {
    }

    /** 一张纯色 PNG（RGB，8 位）。 */
    static byte[] solidPng(int rgb, int width, int height) {
        try {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(row);
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) {
                packed.write(buffer, 0, deflater.deflate(buffer));
            }
            deflater.end();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.writeByte(8);
            h.writeByte(2);
            h.writeByte(0);
            h.writeByte(0);
            h.writeByte(0);
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", packed.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(typeBytes);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    static String contentType(byte[] b) {
        if (b != null && b.length > 3) {
            if ((b[0] & 0xFF) == 0x89 && b[1] == 'P') {
                return "image/png";
            }
            if ((b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) {
                return "image/jpeg";
            }
            if (b[0] == 'G' && b[1] == 'I') {
                return "image/gif";
            }
        }
        return "application/octet-stream";
    }

    /** 简单页面：标题、若干段落，可带一个按钮（通过网页桥把动作交给 App）。 */
    static String page(String title, String[] paragraphs, String buttonText, String bridgeData) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(escape(title)).append("</title></head>\n<body>\n")
                .append("<h2>").append(escape(title)).append("</h2>\n");
        for (String p : paragraphs) {
            sb.append("<p>").append(escape(p)).append("</p>\n");
        }
        if (buttonText != null) {
            sb.append("<button id=\"action\" onclick='send()'>").append(escape(buttonText)).append("</button>\n")
                    .append("<script>\nfunction send() {\n")
                    .append("  var data = ").append(bridgeData).append(";\n")
                    .append("  if (window.WebViewJavascriptBridge) {\n")
                    .append("    window.WebViewJavascriptBridge.callHandler('callNative', JSON.stringify(data));\n")
                    .append("  }\n}\n</script>\n");
        }
        sb.append("</body></html>\n");
        return sb.toString();
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
