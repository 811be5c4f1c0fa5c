/*
 * One coverage line of a quote. Names, group, amount and premium come with the quote, while
 * status, oldamount and oldpremium record a comparison with an earlier quote. getAmountText and
 * getOldAmountText turn a missing Amount, or a missing text, into "" so views can bind them
 * directly.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

/**
 * 报价中的一个险种。group 为 "base"（商业险）或 "compulsory"（交强险、车船税）。
 * status、oldamount、oldpremium 只在比较新旧报价时由客户端设置。
 */
public class Fields implements Serializable {
    private String name;//险种名称
    private String group;
    private String shortName;//险种简称
    private String displayName;
    private Amount amount;//保额
    /**
     * A primitive double, so a missing premium reads 0.0, whereas the boxed oldpremium stays null
     * until set.
     */
    private double premium;//保费
    private String status;//add、del、sam、dif
    private Amount oldamount;//原保额
    private Double oldpremium;//原保费

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public String getShortName() {
        return shortName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Amount getAmount() {
        return amount;
    }

    public double getPremium() {
        return premium;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Amount getOldamount() {
        return oldamount;
    }

    public void setOldamount(Amount oldamount) {
        this.oldamount = oldamount;
    }

    public Double getOldpremium() {
        return oldpremium;
    }

    public void setOldpremium(Double oldpremium) {
        this.oldpremium = oldpremium;
    }

    /**
     * 保额的显示文字，没有保额时为 ""。
     */
    public String getAmountText() {
        // Checks the Amount object before its text, so neither null reaches the caller.
        return amount == null || amount.getText() == null ? "" : amount.getText();
    }

    /**
     * 原保额的显示文字，没有原保额时为 ""。
     */
    public String getOldAmountText() {
        return oldamount == null || oldamount.getText() == null ? "" : oldamount.getText();
    }

    /**
     * 保额：value 为数值，text 为显示文字。
     */
    public static class Amount implements Serializable {
        private String value;
        private String text;

        public String getValue() {
            return value;
        }

        public String getText() {
            return text;
        }
    }
}
