/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask). There is no Alipay payment
 * service here: pay answers UNPAID with resultStatus 4000 (payment failed), in the form
 * resultStatus={..};memo={..};result={..}. Only test code may set {@link #paid} to get 9000
 * (paid) instead; the app never sets it. pay is called on a worker thread and does no UI.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** 测试代码专用：为 true 时支付回答成功，默认未支付。应用代码不得设置。 */
    public static boolean paid;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={4000};memo={订单支付失败};result={}";
    }
}
