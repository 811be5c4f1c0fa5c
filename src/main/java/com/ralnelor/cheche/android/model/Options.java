/*
 * Getters only: the class never assigns text or value, so both stay null unless deserialization
 * fills them.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

/**
 * 单选信息项的一个选项：text 用于显示，value 为提交的值。
 */
public class Options implements Serializable {
    private String text;
    private String value;

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
