/*
 * Holds one insurance policy as a serializable bundle of plain properties: the insurance and
 * compulsory insurance parts, the company, order number, vehicle, insured person, totals, an
 * amount string and a list of fields. Setters store what they are given, with no checks, and lists
 * are kept as passed in. Four derived getters flatten the nested insured person and total into
 * strings. They return an empty string, rather than failing, when the nested object is null.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of a Policy also writes every non-null nested object, so each of those types
 * must be Serializable for the write to succeed.
 */
public class Policy implements Serializable {

    private Insurance insurance;

    private CompulsoryInsurance compulsoryInsurance;

    private InsuranceCompany insuranceCompany;

    private String orderNo;

    private Auto auto;

    private InsuredPerson insuredPerson;

    private Total total;

    private String amount;

    private List<Fields> fields;

    @Override
    public String toString() {
        // Nested objects are rendered through their own toString, and unset fields appear as null,
        // so the text shows which parts were never filled in.
        return "Policy{" +
            "total=" + total +
            ", insurance=" + insurance +
            ", compulsoryInsurance=" + compulsoryInsurance +
            ", insuranceCompany=" + insuranceCompany +
            ", orderNo='" + orderNo + '\'' +
            ", auto=" + auto +
            ", insuredPerson=" + insuredPerson +
            ", amount='" + amount + '\'' +
            ", fields=" + fields +
            '}';
    }

    public List<Fields> getFields() {
        return fields;
    }

    public void setFields(List<Fields> fields) {
        this.fields = fields;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public InsuranceCompany getInsuranceCompany() {
        return insuranceCompany;
    }

    public void setInsuranceCompany(InsuranceCompany insuranceCompany) {
        this.insuranceCompany = insuranceCompany;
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

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public Auto getAuto() {
        return auto;
    }

    public void setAuto(Auto auto) {
        this.auto = auto;
    }

    public InsuredPerson getInsuredPerson() {
        return insuredPerson;
    }

    public void setInsuredPerson(InsuredPerson insuredPerson) {
        this.insuredPerson = insuredPerson;
    }

    public Total getTotal() {
        return total;
    }

    public void setTotal(Total total) {
        this.total = total;
    }

    public String getInsuredPersonName() {
        // Returns "" only when no insured person is set; if one is set but its name is null, this
        // returns null, so a caller still has to check for null.
        return insuredPerson != null ? insuredPerson.getInsuredName() : "";
    }

    public String getInsuredPersonIdNo() {
        return insuredPerson != null ? insuredPerson.getInsuredIdNo() : "";
    }

    public String getTotalCompulsory() {
        // Follows the same pattern for totals: when total is null the result is "", otherwise
        // whatever compulsory holds, including null.
        return total != null ? total.getCompulsory() : "";
    }

    public String getTotalBase() {
        return total != null ? total.getBase() : "";
    }


    /**
     * As a non-static inner class, an instance can only be created through an enclosing Policy,
     * and serializing one also serializes that Policy.
     */
    public class InsuredPerson implements Serializable {
        private String insuredName;
        private String insuredIdNo;

        @Override
        public String toString() {
            return "InsuredPerson{" +
                "insuredName='" + insuredName + '\'' +
                ", insuredIdNo='" + insuredIdNo + '\'' +
                '}';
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

    /**
     * Has package access, so code outside this package reads its values through getTotalCompulsory
     * and getTotalBase rather than by naming the type; like InsuredPerson, it is bound to an
     * enclosing Policy.
     */
    class Total implements Serializable {
        private String compulsory;
        private String base;

        public Total() {}

        @Override
        public String toString() {
            return "Total{" +
                "compulsory='" + compulsory + '\'' +
                ", base='" + base + '\'' +
                '}';
        }

        public String getCompulsory() {
            return compulsory;
        }

        public void setCompulsory(String compulsory) {
            this.compulsory = compulsory;
        }

        public String getBase() {
            return base;
        }

        public void setBase(String base) {
            this.base = base;
        }
    }

}
