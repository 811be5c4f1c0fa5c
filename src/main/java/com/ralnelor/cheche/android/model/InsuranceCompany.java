/*
 * Carries one insurer within a quote list. The id, name and logo URL have getters only. The
 * quote-state fields have getter and setter pairs, which the client updates as the quote
 * progresses. All prices are kept as Strings rather than numbers, so comparing or adding them
 * needs parsing.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 保险公司。id、name、logoUrl 来自服务器，
 * 其余为报价列表中客户端记录的状态。
 */
public class InsuranceCompany implements Serializable {
    /**
     * A primitive long, so an id absent from the data reads as 0.
     */
    private long id;
    private String name;
    private String logoUrl;
    private String connectStatus;//报价状态文字
    private String rank;//排序等级
    private String quetePrice;//报价
    private String queteOriginalPrice;//原报价
    private String customPrice;
    /**
     * The field name starts with "is", so its accessors are isDone() and setIsDone() rather than
     * the usual pattern.
     */
    private boolean isDone;//报价完成
    /**
     * Stays null until setSupplementInfo is called, so readers must check for null.
     */
    private ArrayList<QuoteSupplementInfo> supplementInfo;//需补充的信息
    private ArrayList<Marketings> marketingList;//可参加的营销活动
    private String discountPrice;//优惠文字
    private boolean marketDiscountOpend;
    private Coupon gift;//优惠券
    private boolean openRedBag;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(String connectStatus) {
        this.connectStatus = connectStatus;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getQuetePrice() {
        return quetePrice;
    }

    public void setQuetePrice(String quetePrice) {
        this.quetePrice = quetePrice;
    }

    public String getQueteOriginalPrice() {
        return queteOriginalPrice;
    }

    public void setQueteOriginalPrice(String queteOriginalPrice) {
        this.queteOriginalPrice = queteOriginalPrice;
    }

    public String getCustomPrice() {
        return customPrice;
    }

    public void setCustomPrice(String customPrice) {
        this.customPrice = customPrice;
    }

    public ArrayList<QuoteSupplementInfo> getSupplementInfo() {
        return supplementInfo;
    }

    public void setSupplementInfo(ArrayList<QuoteSupplementInfo> supplementInfo) {
        this.supplementInfo = supplementInfo;
    }

    /**
     * The setter takes an ArrayList but getMarketingList returns it typed as List. Both refer to
     * the same stored object, so changes made through the returned list change this company's
     * list.
     */
    public void setMarketingList(ArrayList<Marketings> marketingList) {
        this.marketingList = marketingList;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public boolean isMarketDiscountOpend() {
        return marketDiscountOpend;
    }

    public void setMarketDiscountOpend(boolean marketDiscountOpend) {
        this.marketDiscountOpend = marketDiscountOpend;
    }

    public Coupon getGift() {
        return gift;
    }

    public void setGift(Coupon gift) {
        this.gift = gift;
    }

    public boolean isOpenRedBag() {
        return openRedBag;
    }

    public void setOpenRedBag(boolean openRedBag) {
        this.openRedBag = openRedBag;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setIsDone(boolean isDone) {
        this.isDone = isDone;
    }

    public List<Marketings> getMarketingList() {
        return marketingList;
    }
}
