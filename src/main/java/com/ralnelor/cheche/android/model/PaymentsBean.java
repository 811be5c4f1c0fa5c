/*
 * A read-only payment record. The type uses the nested PaymentTypeBean, while the status reuses
 * the shared Status class, so both codes are read through getPaymentType().getId() and
 * getStatus().getId().
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

/**
 * 订单的一条支付记录。
 * paymentType 的 id：1 支付，2 补缴，3、4 退款；status 的 id 为 2 时已完成。
 */
public class PaymentsBean implements Serializable {
    private PaymentTypeBean paymentType;
    private Status status;
    private String createTime;
    /**
     * The amount is kept as text, so summing payments requires parsing.
     */
    private String amount;//金额

    public PaymentTypeBean getPaymentType() {
        return paymentType;
    }

    public Status getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * 支付类型。
     */
    public static class PaymentTypeBean implements Serializable {
        /**
         * A primitive int, so a missing type reads as 0, which matches none of the listed type
         * codes.
         */
        private int id;
        private String description;

        public int getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }
    }
}
