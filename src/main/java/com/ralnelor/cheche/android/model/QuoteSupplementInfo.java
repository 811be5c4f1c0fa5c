/*
 * Read-only description of one field an insurer asks for. fieldPath names the field, originalValue
 * carries its current value, and options matters only for single-selection. Nothing in the class
 * checks options against fieldType, so readers should guard both the null and the empty case.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * 报价时保险公司要求补充的信息项。
 * fieldType 为 text、integer、date 或 single-selection，单选的选项在 options 中。
 */
public class QuoteSupplementInfo implements Serializable {
    private String fieldType;
    private String fieldPath;
    private String originalValue;//原值
    private List<Options> options;//单选选项

    public String getFieldType() {
        return fieldType;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public List<Options> getOptions() {
        return options;
    }
}
