/*
 * Serializable coupon or gift record: identifier, reason, expiry date, usage rule text, display
 * text, amount, detail link, a Status and a CouponType. Every value except status and giftType is
 * a string, so nothing here parses amounts or checks dates. The accessors store and return fields
 * exactly as given, and no method derives one field from another.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

public class Coupon implements Serializable{
    private String id;
    private String reason;
    /**
     * Kept as a raw string; no date format is enforced or converted here.
     */
    private String expireDate;
    private String usageRuleDescription;
    private Status status;
    private String giftDisplay;
    /**
     * The amount is held as text, so a caller must parse it before doing any arithmetic.
     */
    private String giftAmount;
    private String giftDetailLink;
    private CouponType giftType;
    @Override
    public String toString() {
        // Prints the seven string fields; status and giftType are left out of the text.
        return "Coupon{" +
            "id='" + id + '\'' +
            ", reason='" + reason + '\'' +
            ", expireDate='" + expireDate + '\'' +
            ", usageRuleDescription='" + usageRuleDescription + '\'' +
            ", giftDisplay='" + giftDisplay + '\'' +
            ", giftAmount='" + giftAmount + '\'' +
            ", giftDetailLink='" + giftDetailLink + '\'' +
            '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getUsageRuleDescription() {
        return usageRuleDescription;
    }

    public void setUsageRuleDescription(String usageRuleDescription) {
        this.usageRuleDescription = usageRuleDescription;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getGiftDisplay() {
        return giftDisplay;
    }

    public void setGiftDisplay(String giftDisplay) {
        this.giftDisplay = giftDisplay;
    }

    public String getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(String giftAmount) {
        this.giftAmount = giftAmount;
    }

    public String getGiftDetailLink() {
        return giftDetailLink;
    }

    public void setGiftDetailLink(String giftDetailLink) {
        this.giftDetailLink = giftDetailLink;
    }

    public CouponType getGiftType() {
        return giftType;
    }

    public void setGiftType(CouponType giftType) {
        this.giftType = giftType;
    }
}
