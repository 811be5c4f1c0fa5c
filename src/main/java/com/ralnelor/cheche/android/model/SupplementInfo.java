/*
 * Holds only a field path. OpenArea keeps a list of these for each city, and that list may be
 * null.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

/**
 * 地区要求补充的车辆信息项，fieldPath 如 "auto.enrollDate"。
 */
public class SupplementInfo implements Serializable {
    private String fieldPath;

    public String getFieldPath() {
        return fieldPath;
    }
}
