/*
 * Describes one marketing activity offered with a quote. Its server fields are read-only except
 * code, and the involved flag is toggled by the client.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

/**
 * 营销活动。activityTypeId 为 3 时是直通车活动。
 * involved 表示用户已参加，由客户端设置。
 */
public class Marketings implements Serializable {
    private String code;//活动编码
    private String name;
    private String url;//活动页面
    /**
     * A primitive int, so an absent type reads as 0 and never matches 3.
     */
    private int activityTypeId;
    /**
     * Kept as a String, while InsuranceCompany.id is a long, so matching the two needs a
     * conversion.
     */
    private String insuranceCompanyId;
    private boolean involved;//已参加

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getActivityTypeId() {
        return activityTypeId;
    }

    public String getInsuranceCompanyId() {
        return insuranceCompanyId;
    }

    public boolean isInvolved() {
        return involved;
    }

    public void setInvolved(boolean involved) {
        this.involved = involved;
    }
}
