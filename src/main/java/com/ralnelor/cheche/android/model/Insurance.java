/*
 * Holds one commercial insurance policy as read-only values. The class has getters only and no
 * setters, so its fields are filled when an instance is built, for example by deserialization.
 * Serializable lets the whole object be passed between components.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

/**
 * 商业险保单。
 */
public class Insurance implements Serializable {
    private String policyNo;//保单号
    private String effectiveDate;//生效日期
    private String expireDate;//到期日期
    private boolean valid;//是否有效
    private String insuredName;//被保人姓名
    private String insuredIdNo;//被保人身份证
    /**
     * The premium is kept as a String, so any arithmetic on it needs parsing first.
     */
    private String premium;//保费

    public String getPolicyNo() {
        return policyNo;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public boolean isValid() {
        return valid;
    }

    public String getInsuredName() {
        return insuredName;
    }

    public String getInsuredIdNo() {
        return insuredIdNo;
    }

    public String getPremium() {
        return premium;
    }
}
