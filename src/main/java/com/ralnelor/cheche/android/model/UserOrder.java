/*
 * Holds one user order: the purchase order, the insurance company ID, the chosen package, the
 * commercial and compulsory policies, the quote record, and two status flags. It is a plain
 * serializable holder with paired getters and setters and no logic, so every reference field stays
 * null until its setter is called.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

/**
 * 订单信息 Model
 */
public class UserOrder implements Serializable {

    /**
     * 下单信息
     */
    private PurchaseOrder purchaseOrder;

    /**
     * 保险公司ID
     */
    private Long companyId;

    /**
     * 保险套餐
     */
    private InsurancePackage insurancePackage;

    /**
     * 商业险保单
     */
    private Insurance insurance;

    /**
     * 交强险保单
     */
    private CompulsoryInsurance compulsoryInsurance;

    /**
     * 报价记录
     */
    private QuoteRecord quoteRecord;

    /**
     * 出单是否失败
     */
    private boolean insureFailure;

    /**
     * 是否已付款
     */
    private boolean paid;

    @Override
    public String toString() {
        return "UserOrder{" +
            "purchaseOrder=" + purchaseOrder +
            ", companyId=" + companyId +
            ", insurancePackage=" + insurancePackage +
            ", insurance=" + insurance +
            ", compulsoryInsurance=" + compulsoryInsurance +
            ", quoteRecord=" + quoteRecord +
            ", insureFailure=" + insureFailure +
            ", paid=" + paid +
            '}';
    }

    public Insurance getInsurance() {
        return insurance;
    }

    public void setInsurance(Insurance insurance) {
        this.insurance = insurance;
    }

    public CompulsoryInsurance getCompulsoryInsurance() {
        return compulsoryInsurance;
    }

    public void setCompulsoryInsurance(CompulsoryInsurance compulsoryInsurance) {
        this.compulsoryInsurance = compulsoryInsurance;
    }

    public PurchaseOrder getPurchaseOrder() {
        return purchaseOrder;
    }

    public void setPurchaseOrder(PurchaseOrder purchaseOrder) {
        this.purchaseOrder = purchaseOrder;
    }

    /**
     * companyId is a boxed Long, so it can be null when no company was set, and unboxing it would
     * then fail.
     */
    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public InsurancePackage getInsurancePackage() {
        return insurancePackage;
    }

    public void setInsurancePackage(InsurancePackage insurancePackage) {
        this.insurancePackage = insurancePackage;
    }

    public QuoteRecord getQuoteRecord() {
        return quoteRecord;
    }

    public void setQuoteRecord(QuoteRecord quoteRecord) {
        this.quoteRecord = quoteRecord;
    }

    /**
     * Both flags are primitive booleans and read false until set, so an order that was never
     * updated looks unpaid and not failed.
     */
    public boolean isInsureFailure() {
        return insureFailure;
    }

    public void setInsureFailure(boolean insureFailure) {
        this.insureFailure = insureFailure;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
