/*
 * Shared by orders and payment records, so what id means depends on its owner; for example, a
 * payment status of 2 means completed.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

/**
 * 状态：id 和显示文字 status。
 */
public class Status implements Serializable {
    private int id;
    private String status;

    public int getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
