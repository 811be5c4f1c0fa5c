/*
 * Serializable order details: sales channel, delivery address, invoice header, delivery date and
 * time slot, plate number, gift id, area, and the insured person's name and ID number. Fields are
 * stored exactly as given through plain accessors. Dates, time slots and IDs are unparsed strings,
 * so no format checking happens here, and no method relates one field to another.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

public class Order implements Serializable{
    private Channel channel;//渠道
    private Address deliveryAddress;//收货地址
    private String invoiceHeader;//发票抬头
    /**
     * Kept as text; no date format is checked or converted here.
     */
    private String sendDate;
    /**
     * The delivery time slot is kept as free text alongside sendDate.
     */
    private String timePeriod;
    private String licensePlateNo;
    /**
     * Only the gift's identifier is stored, not a gift object.
     */
    private String giftId;
    private Area area;
    private String insuredName;//被保人姓名
    /**
     * The ID number string is stored without validation.
     */
    private String insuredIdNo;//被保人身份证信息

    @Override
    public String toString() {
        // Includes all ten fields; channel, address and area contribute their own toString output.
        return "Order{" +
            "channel=" + channel +
            ", deliveryAddress=" + deliveryAddress +
            ", invoiceHeader='" + invoiceHeader + '\'' +
            ", sendDate='" + sendDate + '\'' +
            ", timePeriod='" + timePeriod + '\'' +
            ", licensePlateNo='" + licensePlateNo + '\'' +
            ", giftId='" + giftId + '\'' +
            ", area=" + area +
            ", insuredName='" + insuredName + '\'' +
            ", insuredIdNo='" + insuredIdNo + '\'' +
            '}';
    }

    public String getLicensePlateNo() {
        return licensePlateNo;
    }

    public void setLicensePlateNo(String licensePlateNo) {
        this.licensePlateNo = licensePlateNo;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(Address deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getInvoiceHeader() {
        return invoiceHeader;
    }

    public void setInvoiceHeader(String invoiceHeader) {
        this.invoiceHeader = invoiceHeader;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public String getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(String timePeriod) {
        this.timePeriod = timePeriod;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public String getInsuredName() {
        return insuredName;
    }

    public void setInsuredName(String insuredName) {
        this.insuredName = insuredName;
    }

    public String getInsuredIdNo() {
        return insuredIdNo;
    }

    public void setInsuredIdNo(String insuredIdNo) {
        this.insuredIdNo = insuredIdNo;
    }
}
