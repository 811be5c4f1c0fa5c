/*
 * Answers any message that has no handler name by replying with empty data, so the page's callback
 * still runs.
 */
package com.ralnelor.cheche.android.view.jsbridge;

/**
 * 网页没有指明处理者名字的消息（send）由它处理：不做动作，只回复网页已收到。
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }

}
