/*
 * Stand-in for xUtils (com.lidroid.xutils.HttpUtils), a small working replacement: send makes
 * the real HTTP request with HttpURLConnection on a background thread and calls the callback
 * back on the main thread (onStart, onLoading while the body is sent, then onSuccess for a 2xx
 * status or onFailure).
 * The body: a body entity when one is set (its bytes, Content-Type from setContentType or the
 * entity); else, when there are file parameters, multipart/form-data with every string and file
 * part; else the string parameters, form-urlencoded. For GET the string parameters go into the
 * query string instead and there is no body.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpUtils {

    private static final int TIMEOUT = 15 * 1000;
    private static final String CRLF = "\r\n";

    /**
     * Returns nothing, unlike xUtils, whose send returns an HttpHandler through which the request
     * can be cancelled, so a request here cannot be cancelled once started.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole response body arrives as one String, and the callback gets no
                    // download progress, unlike xUtils, which also calls onLoading with
                    // isUploading false while the response is read.
                    final String result = execute(method, url, params, callBack, handler);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(result));
                        }
                    });
                } catch (final HttpException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                } catch (IOException e) {
                    final HttpException error = new HttpException(e);
                    final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(error, msg);
                        }
                    });
                }
            }
        }, "HttpUtils").start();
    }

    private String execute(HttpRequest.HttpMethod method, String url, RequestParams params,
                           RequestCallBack<String> callBack, Handler handler) throws IOException, HttpException {
        if (params == null) {
            params = new RequestParams();
        }
        Body body = null;
        if (method == HttpRequest.HttpMethod.GET) {
            String query = encodeForm(params.getBodyParams());
            if (query.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
        } else if (params.getBodyEntity() != null) {
            body = entityBody(params);
        } else if (!params.getFileParams().isEmpty()) {
            body = multipartBody(params);
        } else if (!params.getBodyParams().isEmpty()) {
            body = new Body();
            body.contentType = params.getContentType() != null ? params.getContentType()
                    : "application/x-www-form-urlencoded; charset=UTF-8";
            body.parts.add(encodeForm(params.getBodyParams()).getBytes("UTF-8"));
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                if (body.contentType != null) {
                    conn.setRequestProperty("Content-Type", body.contentType);
                }
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length());
                OutputStream out = conn.getOutputStream();
                try {
                    body.writeTo(out, callBack, handler);
                } finally {
                    out.close();
                }
            }

            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                // The status code is kept only in the message text, unlike xUtils, whose
                // HttpException also carries it as an exception code.
                throw new HttpException(code + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            try {
                return readString(in, charsetOf(conn.getContentType()));
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String encodeForm(List<Map.Entry<String, String>> pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=');
            if (pair.getValue() != null) {
                sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static Body entityBody(RequestParams params) throws IOException {
        HttpEntity entity = params.getBodyEntity();
        Body body = new Body();
        if (params.getContentType() != null) {
            body.contentType = params.getContentType();
        } else if (entity.getContentType() != null) {
            body.contentType = entity.getContentType().getValue();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        entity.writeTo(bytes);
        body.parts.add(bytes.toByteArray());
        return body;
    }

    private static Body multipartBody(RequestParams params) throws IOException {
        String boundary = "----HttpUtilsBoundary" + Long.toHexString(System.nanoTime());
        Body body = new Body();
        body.contentType = "multipart/form-data; boundary=" + boundary;
        for (Map.Entry<String, String> pair : params.getBodyParams()) {
            String head = "--" + boundary + CRLF
                    + "Content-Disposition: form-data; name=\"" + pair.getKey() + "\"" + CRLF
                    + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
                    + (pair.getValue() != null ? pair.getValue() : "") + CRLF;
            body.parts.add(head.getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> pair : params.getFileParams()) {
            File file = pair.getValue();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            String head = "--" + boundary + CRLF
                    + "Content-Disposition: form-data; name=\"" + pair.getKey()
                    + "\"; filename=\"" + file.getName() + "\"" + CRLF
                    + "Content-Type: " + (type != null ? type : "application/octet-stream") + CRLF + CRLF;
            body.parts.add(head.getBytes("UTF-8"));
            body.parts.add(file);
            body.parts.add(CRLF.getBytes("UTF-8"));
        }
        body.parts.add(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
        return body;
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    private static String readString(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString(charset);
    }

    /**
     * 请求体：依次为字节块或文件，写出时按百分比回报上传进度。
     */
    private static class Body {
        String contentType;
        final List<Object> parts = new ArrayList<Object>();

        long length() {
            long total = 0;
            for (Object part : parts) {
                total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
            }
            return total;
        }

        void writeTo(OutputStream out, final RequestCallBack<String> callBack, Handler handler) throws IOException {
            final long total = length();
            long current = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            for (Object part : parts) {
                InputStream in = part instanceof File ? new FileInputStream((File) part) : null;
                byte[] bytes = part instanceof File ? null : (byte[]) part;
                int offset = 0;
                try {
                    while (true) {
                        int n;
                        if (in != null) {
                            n = in.read(buffer);
                            if (n == -1) {
                                break;
                            }
                            out.write(buffer, 0, n);
                        } else {
                            if (offset >= bytes.length) {
                                break;
                            }
                            n = Math.min(buffer.length, bytes.length - offset);
                            out.write(bytes, offset, n);
                            offset += n;
                        }
                        current += n;
                        int percent = (int) (current * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            final long sent = current;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onLoading(total, sent, true);
                                }
                            });
                        }
                    }
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
        }
    }
}
