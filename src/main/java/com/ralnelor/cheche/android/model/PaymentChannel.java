package com.ralnelor.cheche.android.model;

/**
 * 支付渠道：1 支付宝，3 银联，4 微信，6 上门收款。
 */
public class PaymentChannel {
    private int id;

    public int getId() {
        return id;
    }
}
