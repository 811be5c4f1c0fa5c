/*
 * Describes a vehicle model with a code, an optional seat count and supplementary info. seats has
 * a setter but no getter in this class, and toString embeds supplementInfo through its own
 * toString.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

/**
 * 车型。seats 未填时为 null，转 JSON 时不发送。
 */
public class AutoType implements Serializable {
    private String code;//车型代码
    /**
     * A boxed Long keeps zero seats distinct from no value at all.
     */
    private Long seats;//座位数
    private AutoTypeSupplementInfo supplementInfo;

    @Override
    public String toString() {
        return "AutoType{" +
            "code='" + code + '\'' +
            ", seats=" + seats +
            ", supplementInfo=" + supplementInfo +
            '}';
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSeats(Long seats) {
        this.seats = seats;
    }

    public AutoTypeSupplementInfo getSupplementInfo() {
        return supplementInfo;
    }

    public void setSupplementInfo(AutoTypeSupplementInfo supplementInfo) {
        this.supplementInfo = supplementInfo;
    }
}
