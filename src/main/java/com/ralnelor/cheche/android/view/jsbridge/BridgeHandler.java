/*
 * Handles the data of one web page message and replies through the given function.
 */
package com.ralnelor.cheche.android.view.jsbridge;

/**
 * 网页发来的消息的处理者：data 为网页给的数据，function 用来回复网页。
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);

}
