/*
 * Pairs a numeric reason id with its display text; both are read-only and default to 0 and null.
 */
package com.ralnelor.cheche.android.model;

/**
 * 取消订单的原因。
 */
public class CancelReason {
    private long id;
    private String reason;

    public long getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }
}
