/*
 * Holds one order as a set of read-only fields. It has nested Auto, Status, Address and Channel
 * objects, lists of coupons and payment records, and boolean flags for amendment and image upload.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * 订单。amendAmount 只在订单改价后有值，否则为 null。
 */
public class PurchaseOrder implements Serializable {
    private String orderNo;//订单号
    private String createTime;
    /**
     * The paid amount is text, while amendAmount is a Double, so comparing the two needs
     * conversion.
     */
    private String paidAmount;//实付金额
    /**
     * A boxed Double, so it can be null. Unboxing it without a null check throws a
     * NullPointerException on orders that have not been amended.
     */
    private Double amendAmount;//改价后金额
    private Auto auto;
    private Status status;//订单状态
    private Address deliveryAddress;//收货地址
    private List<Coupon> gifts;//使用的优惠券
    private Channel channel;//支付渠道，6 为上门收款
    private List<PaymentsBean> payments;//支付记录
    private String expireTime;//支付截止时间
    /**
     * Primitive booleans default to false when the data omits them.
     */
    private boolean orderAmended;//是否改价
    private boolean needUploadImage;//是否需要上传照片
    private boolean showImageTab;

    public String getOrderNo() {
        return orderNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public Double getAmendAmount() {
        return amendAmount;
    }

    public Auto getAuto() {
        return auto;
    }

    public Status getStatus() {
        return status;
    }

    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    public List<Coupon> getGifts() {
        return gifts;
    }

    public Channel getChannel() {
        return channel;
    }

    public List<PaymentsBean> getPayments() {
        return payments;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public boolean isOrderAmended() {
        return orderAmended;
    }

    public boolean isNeedUploadImage() {
        return needUploadImage;
    }

    public boolean isShowImageTab() {
        return showImageTab;
    }
}
