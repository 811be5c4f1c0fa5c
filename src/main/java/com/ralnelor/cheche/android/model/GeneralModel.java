/*
 * Immutable name and value pair set in the constructor; either may be null if passed that way.
 */
package com.ralnelor.cheche.android.model;

/**
 * 名称和值组成的一行显示数据。
 */
public class GeneralModel {
    private String name;
    private String value;

    public GeneralModel(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
