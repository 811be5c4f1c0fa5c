package com.ralnelor.cheche.android.view.jsbridge;

/**
 * 回复：把 data 交回给等待它的一方。
 */
public interface CallBackFunction {

    void onCallBack(String data);

}
