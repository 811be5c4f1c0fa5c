/*
 * Holds the URL and script strings of the page bridge and the small parsers that split them.
 * BridgeWebView uses parseFunctionName to key a waiting callback by script function name, and uses
 * the two return-URL getters to find that callback and feed it. webViewLoadLocalJs reads a script
 * from assets and runs it in the page.
 */
package com.ralnelor.cheche.android.view.jsbridge;

import android.content.Context;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 网页桥的约定：网页用 yy://__QUEUE_MESSAGE__/ 通知 App 有消息，
 * 用 yy://return/{函数名}/{数据} 交回 App 调用的函数的结果（数据已由调用方 URL 解码）。
 */
public class BridgeUtil {
    static final String YY_RETURN_DATA = "yy://return/";
    static final String JS_HANDLE_MESSAGE_FROM_JAVA = "javascript:WebViewJavascriptBridge._handleMessageFromNative(%s);";
    static final String JS_FETCH_QUEUE_FROM_JAVA = "javascript:WebViewJavascriptBridge._fetchQueue();";

    // javascript:WebViewJavascriptBridge._fetchQueue(); -> _fetchQueue
    static String parseFunctionName(String jsUrl) {
        // Cuts the object prefix, then the greedy regex removes everything from the first
        // parenthesis to the last ");", so any arguments are dropped too.
        return jsUrl.replace("javascript:WebViewJavascriptBridge.", "").replaceAll("\\(.*\\);", "");
    }

    // yy://return/_fetchQueue/[...] -> _fetchQueue
    static String getFunctionFromReturnUrl(String url) {
        // The prefix is cut by length and not checked, so the url must start with YY_RETURN_DATA.
        String temp = url.substring(YY_RETURN_DATA.length());
        int index = temp.indexOf("/");
        // With no slash, the whole remainder is the name.
        return index < 0 ? temp : temp.substring(0, index);
    }

    // yy://return/_fetchQueue/[...] -> [...]
    static String getDataFromReturnUrl(String url) {
        String temp = url.substring(YY_RETURN_DATA.length());
        int index = temp.indexOf("/");
        // Only the first slash splits, so the data may itself contain slashes; with no slash the
        // data is null.
        return index < 0 ? null : temp.substring(index + 1);
    }

    /**
     * 把 assets 里的脚本注入网页（javascript: 地址里换行会被去掉，% 会被解码，所以按行拼接并转义 %）
     */
    public static void webViewLoadLocalJs(WebView view, String path) {
        String jsContent = assetFile2Str(view.getContext(), path);
        if (jsContent != null) {
            view.loadUrl("javascript:" + jsContent.replace("%", "%25"));
        }
    }

    static String assetFile2Str(Context c, String urlStr) {
        InputStream in = null;
        try {
            in = c.getAssets().open(urlStr);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                // Each line is trimmed and followed by a space, so the whole script becomes a
                // single line.
                sb.append(line.trim()).append(' ');
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
