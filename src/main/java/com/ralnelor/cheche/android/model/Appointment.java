/*
 * Holds one appointment record as four strings: creation time, plate number, expiry and contact.
 * All are read-only, and the times are kept as text and never parsed here.
 */
package com.ralnelor.cheche.android.model;

/**
 * 预约记录。
 */
public class Appointment {
    private String createTime;
    private String licensePlateNo;
    private String expireBefore;//到期时间
    private String contact;//联系人

    public String getCreateTime() {
        return createTime;
    }

    public String getLicensePlateNo() {
        return licensePlateNo;
    }

    public String getExpireBefore() {
        return expireBefore;
    }

    public String getContact() {
        return contact;
    }
}
