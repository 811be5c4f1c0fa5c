/*
 * Holds one insurance quote as plain fields plus the nested Area, Total and Annotations objects,
 * and builds display strings from that data. Getters such as getCompulsoryTotal, getBaseTotal,
 * getAutoName and getAutoCityCode read straight through total or area with no null check, so those
 * objects must be set before these getters are called. getInsInfo, getInsInfoExeptCommercial and
 * getInsCommercialInfo each walk the fields list and join each kept entry's short name plus 险 with
 * slashes; they differ in which entries they keep. getTimeCausedInsuranceBothNotAllowed picks one
 * note out of annotations and prefers the commercial text.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * 报价 Model
 */
public class QuoteResult implements Serializable {

    /**
     * Total 对象
     */
    private Total total;

    /**
     * 保费
     */
    private String premium;

    /**
     * 已付金额
     */
    private String paidAmount;

    /**
     * 已报价的不同种类的险种数
     */
    private String quotedFieldsNum;

    /**
     * 报价状态
     */
    private String quoteKindStatus;

    /**
     * 总报价
     */
    private String totalPremium;

    /**
     * 补充信息
     */
    private String supplementInfo;

    /**
     * 报价查询key
     */
    private String quoteRecordKey;

    /**
     * 险种状态list
     */
    private List<QuoteFieldStatus> quoteFieldStatus;

    /**
     * area 对象
     */
    private Area area;

    /**
     * 保险公司对象
     */
    private InsuranceCompany insuranceCompany;

    @Override
    public String toString() {
        // Strings are printed single-quoted, and nested objects and lists go through their own
        // toString, so a null field prints as null rather than failing.
        return "QuoteResult{" +
            "total=" + total +
            ", premium='" + premium + '\'' +
            ", quotedFieldsNum='" + quotedFieldsNum + '\'' +
            ", quoteKindStatus='" + quoteKindStatus + '\'' +
            ", totalPremium='" + totalPremium + '\'' +
            ", supplementInfo='" + supplementInfo + '\'' +
            ", quoteRecordKey='" + quoteRecordKey + '\'' +
            ", quoteFieldStatus=" + quoteFieldStatus +
            ", area=" + area +
            ", insuranceCompany=" + insuranceCompany +
            ", paidAmount='" + paidAmount + '\'' +
            ", annotations=" + annotations +
            ", insurancePackage=" + insurancePackage +
            ", fields=" + fields +
            '}';
    }

    /**
     * 交强险的总金额
     */
    public String getCompulsoryTotal() {
        // total must already be set, because it is dereferenced without a check; getBaseTotal
        // below has the same requirement.
        return total.getCompulsory();
    }

    /**
     * base 总金额
     */
    public String getBaseTotal() {
        return total.getBase();
    }


    public Total getTotal() {
        return total;
    }

    public void setTotal(Total total) {
        this.total = total;
    }

    public String getQuoteRecordKey() {
        return quoteRecordKey;
    }

    public void setQuoteRecordKey(String quoteRecordKey) {
        this.quoteRecordKey = quoteRecordKey;
    }

    /**
     * Returns the stored list itself, and the three string builders below call this again on every
     * loop step.
     */
    public List<Fields> getFields() {
        return fields;
    }

    public void setFields(List<Fields> fields) {
        this.fields = fields;
    }

    /**
     * 套餐对象
     */
    private InsurancePackage insurancePackage;

    /**
     * 险种list
     */
    private List<Fields> fields;

    public InsurancePackage getInsurancePackage() {
        return insurancePackage;
    }

    public void setInsurancePackage(InsurancePackage insurancePackage) {
        this.insurancePackage = insurancePackage;
    }

    public InsuranceCompany getInsuranceCompany() {
        return insuranceCompany;
    }

    public void setInsuranceCompany(InsuranceCompany insuranceCompany) {
        this.insuranceCompany = insuranceCompany;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public List<QuoteFieldStatus> getQuoteFieldStatus() {
        return quoteFieldStatus;
    }

    public void setQuoteFieldStatus(List<QuoteFieldStatus> quoteFieldStatus) {
        this.quoteFieldStatus = quoteFieldStatus;
    }

    public String getQuoteKindStatus() {
        return quoteKindStatus;
    }

    public void setQuoteKindStatus(String quoteKindStatus) {
        this.quoteKindStatus = quoteKindStatus;
    }

    public String getSupplementInfo() {
        return supplementInfo;
    }

    public void setSupplementInfo(String supplementInfo) {
        this.supplementInfo = supplementInfo;
    }

    public String getTotalPremium() {
        return totalPremium;
    }

    public void setTotalPremium(String totalPremium) {
        this.totalPremium = totalPremium;
    }

    public String getQuotedFieldsNum() {
        return quotedFieldsNum;
    }

    public void setQuotedFieldsNum(String quotedFieldsNum) {
        this.quotedFieldsNum = quotedFieldsNum;
    }

    /**
     * Area 对象
     */
    class Area implements Serializable {
        /**
         * 地点名称
         */
        private String name;

        /**
         * Area is a non-static inner class, so each instance is tied to an enclosing QuoteResult.
         */
        private String shortCode;

        public Area() {}

        @Override
        public String toString() {
            return "Area{" +
                "name='" + name + '\'' +
                ", shortCode='" + shortCode + '\'' +
                ", active=" + active +
                ", cityCode=" + cityCode +
                ", children='" + children + '\'' +
                '}';
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getShortCode() {
            return shortCode;
        }

        public void setShortCode(String shortCode) {
            this.shortCode = shortCode;
        }

        /**
         * Returns false when nothing was set, since active is a primitive boolean.
         */
        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        /**
         * Returns 0 when no city code was set, since cityCode is a primitive int.
         */
        public int getCityCode() {
            return cityCode;
        }

        public void setCityCode(int cityCode) {
            this.cityCode = cityCode;
        }

        public String getChildren() {
            return children;
        }

        public void setChildren(String children) {
            this.children = children;
        }

        private boolean active;

        /**
         * 城市编码
         */
        private int cityCode;

        private String children;


    }

    /**
     * Total 对象
     */
    class Total implements Serializable {
        /**
         * 交强险的总金额
         */
        private String compulsory;

        /**
         * base 总金额
         */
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

    /**
     * annotations 对象
     */
    private Annotations annotations;

    /**
     * Either text may be null; getTimeCausedInsuranceBothNotAllowed in the outer class checks
     * commercial before compulsory.
     */
    class TimeCausedInsuranceBothNotAllowed implements Serializable {

        /**
         * 交强险注释
         */
        private String compulsory;

        /**
         * 商业险注释
         */
        private String commercial;

        public TimeCausedInsuranceBothNotAllowed() {}

        @Override
        public String toString() {
            return "TimeCausedInsuranceBothNotAllowed{" +
                "compulsory='" + compulsory + '\'' +
                ", commercial='" + commercial + '\'' +
                '}';
        }

        public String getCompulsory() {
            return compulsory;
        }

        public void setCompulsory(String compulsory) {
            this.compulsory = compulsory;
        }

        public String getCommercial() {
            return commercial;
        }

        public void setCommercial(String commercial) {
            this.commercial = commercial;
        }
    }

    /**
     * Annotations 对象
     */
    class Annotations implements Serializable {
        public Annotations() {}

        @Override
        public String toString() {
            // Inside Annotations the name TimeCausedInsuranceBothNotAllowed in an expression
            // resolves to the field declared below, not to the type, so this prints the nested
            // object; the getter and setter read and write that same field.
            return "Annotations{" +
                "TimeCausedInsuranceBothNotAllowed=" + TimeCausedInsuranceBothNotAllowed +
                '}';
        }

        public TimeCausedInsuranceBothNotAllowed getTimeCausedInsuranceBothNotAllowed() {
            return TimeCausedInsuranceBothNotAllowed;
        }

        public void setTimeCausedInsuranceBothNotAllowed(TimeCausedInsuranceBothNotAllowed timeCausedInsuranceBothNotAllowed) {
            TimeCausedInsuranceBothNotAllowed = timeCausedInsuranceBothNotAllowed;
        }

        /**
         * 注释文字 对象（由于时间性配置造成商业险、交强险不允许单独投保）
         */
        private TimeCausedInsuranceBothNotAllowed TimeCausedInsuranceBothNotAllowed;

    }

    /**
     * area must be set first, since it is dereferenced directly; getAutoCityCode and
     * getAutoShortCode below need the same.
     */
    public String getAutoName() {
        return area.getName();
    }

    public int getAutoCityCode() {
        return area.getCityCode();
    }

    public String getAutoShortCode() {
        return area.getShortCode();
    }

    /**
     * Returns the commercial note if present, otherwise the compulsory note, and null when
     * annotations, its nested object, or both texts are missing.
     */
    public String getTimeCausedInsuranceBothNotAllowed() {
        if (getAnnotations() != null && getAnnotations().getTimeCausedInsuranceBothNotAllowed() != null) {
            if (getAnnotations().getTimeCausedInsuranceBothNotAllowed().getCommercial() != null) {
                return getAnnotations().getTimeCausedInsuranceBothNotAllowed().getCommercial();
            } else if (getAnnotations().getTimeCausedInsuranceBothNotAllowed().getCompulsory() != null) {
                return getAnnotations().getTimeCausedInsuranceBothNotAllowed().getCompulsory();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public void setAnnotations(Annotations annotations) {
        this.annotations = annotations;
    }

    /**
     * Private, so outside code reaches the annotations only through the single chosen note
     * returned above.
     */
    private Annotations getAnnotations() {
        return annotations;
    }


    /**
     * 把后台返回的数据拼接成指定格式的字符串
     */
    public String getInsInfo() {
        // Starts empty, so a null fields list yields an empty string rather than null.
        String insInfo = "";
        if (getFields() != null) {
            for (int i = 0; i < getFields().size(); i++) {
                String insuranceName = getFields().get(i).getName(); //险种名称
                // A slash goes before every entry except the first, so two entries give A/B with
                // no leading or trailing separator.
                if (i != 0) {
                    insInfo = insInfo + "/";
                }
                // Only these five names get the amount text in full-width parentheses; all others
                // get just the short name plus 险. For example, thirdParty with short name T and
                // amount text 100, followed by another name with short name D, yields T险（100）/D险.
                // Every entry needs a non-null name, and entries with these five names need a
                // non-null amount, since both are dereferenced directly.
                if (insuranceName.equals("thirdParty")
                    || insuranceName.equals("glass")
                    || insuranceName.equals("passenger")
                    || insuranceName.equals("driver")
                    || insuranceName.equals("scratch")) {
                    insInfo = insInfo + getFields().get(i).getShortName()
                        + "险" + "（" + getFields().get(i).getAmount().getText() + "）";
                } else {
                    insInfo = insInfo + getFields().get(i).getShortName()
                        + "险";
                }
            }
        }

        return insInfo;
    }

    /**
     * 把后台返回的 base 组险种数据拼接成指定格式的字符串
     */
    public String getInsInfoExeptCommercial() {
        String insInfo = "";
        if (getFields() != null) {
            for (int i = 0; i < getFields().size(); i++) {
                // Entries outside the base group are skipped; every entry needs a non-null group,
                // since equals is called on it.
                if (getFields().get(i).getGroup().equals("base")) {
                    String insuranceName = getFields().get(i).getName(); //险种名称

                    // The separator depends on the text built so far rather than on the index, so
                    // skipped leading entries leave no leading slash; each appended part ends in
                    // 险, so the text is never empty after the first match.
                    if (!insInfo.equals("")) {
                        insInfo = insInfo + "/";
                    }
                    if (insuranceName.equals("thirdParty")
                        || insuranceName.equals("glass")
                        || insuranceName.equals("passenger")
                        || insuranceName.equals("driver")
                        || insuranceName.equals("scratch")) {
                        insInfo = insInfo + getFields().get(i).getShortName()
                            + "险" + "（" + getFields().get(i).getAmount().getText() + "）";
                    } else {
                        insInfo = insInfo + getFields().get(i).getShortName()
                            + "险";
                    }
                }
            }
        }

        return insInfo;
    }

    /**
     * 把 compulsory 组中的交强险和车船税拼接成字符串
     */
    public String getInsCommercialInfo() {
        String insInfo = "";
        if (getFields() != null) {
            String compulsoryPremium = "";
            String autoTax = "";
            for (int i = 0; i < getFields().size(); i++) {
                // Only compulsory-group entries named compulsoryPremium or autoTax are kept, and
                // if a name appears more than once the last match wins.
                if (getFields().get(i).getGroup().equals("compulsory")) {
                    if (getFields().get(i).getName().equals("compulsoryPremium")) {
                        compulsoryPremium = getFields().get(i).getShortName() + "险";
                    }
                    if (getFields().get(i).getName().equals("autoTax")) {
                        autoTax = getFields().get(i).getShortName() + "险";
                    }
                }
            }
            // With both found the result is P险/T险; with only one, the concatenation yields just
            // that one, and with neither it yields an empty string.
            if(!compulsoryPremium.equals("") && !autoTax.equals("")){
                insInfo = compulsoryPremium + "/" + autoTax;
            }else{
                insInfo = compulsoryPremium + autoTax;
            }
        }

        return insInfo;
    }

}
