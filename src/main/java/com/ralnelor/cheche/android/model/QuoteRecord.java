package com.ralnelor.cheche.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报价的model
 */
public class QuoteRecord implements Serializable{

  /**
   * Money, date and count values in this class are kept as strings exactly as set. Nothing here
   * parses, rounds or checks them.
   */
  private String premium; //成本

  private String discount;

  /**
   * The dates are plain strings. No format is enforced, and no order between effective and expire
   * dates is checked.
   */
  private String compulsoryEffectiveDate;

  private String expireDate;

  private String compulsoryExpireDate;

  private String compulsoryPremium; //交强险费用

  private String autoTax;

  private String thirdPartyPremium;   //第三方责任保险保费

  private String thirdPartyAmount; //第三方责任保险金额

  private String damagePremium;  //车辆损失险保费

  private String damageAmount;  //车辆损失险金额

  private String theftPremium;   //盗抢险保费

  private String theftAmount;    //盗抢险价格

  private String enginePremium;  //发动机特殊涉水

  private String driverPremium;  //车上人员险--司机保费

  private String driverAmount;   //车上人员险--司机金额

  private String passengerPremium; //车上人员险--乘客保费

  private String passengerAmount;  //车上人员险--乘客金额

  /**
   * A count held as a string, with no numeric check made here.
   */
  private String passengerCount;   //车上人员险--乘客数

  private String spontaneousLossPremium; //自燃险保费

  private String spontaneousLossAmount; //自燃险金额

  private String glassPremium;  //玻璃单独破碎险保费

  private String scratchPremium;     //车身划痕险保费

  private String scratchAmount;         //车身划痕险金额

  private String damageIop;         //车辆损失豁免

  private String thirdPartyIop;        //三者责任豁免

  private String theftIop;         //盗抢险豁免

  private String engineIop;        // 发动机特殊组涉水豁免

  private String driverIop;         //司机险豁免

  private String passengerIop;       //乘客险豁免

  private String scratchIop;         //车身划痕险豁免

  private String paidAmount;         //已支付款

  private InsurancePackage insurancePackage;

  private InsuranceCompany insuranceCompany;

  /**
   * Gets insurance package.
   *
   * @return the insurance package
   */
  public InsurancePackage getInsurancePackage() {
    return insurancePackage;
  }

  /**
   * Sets insurance package.
   *
   * @param insurancePackage the insurance package
   */
  public void setInsurancePackage(InsurancePackage insurancePackage) {
    this.insurancePackage = insurancePackage;
  }

  private Auto auto;

  private Area area;

  /**
   * Gets auto.
   *
   * @return the auto
   */
  public Auto getAuto() {
    return auto;
  }

  /**
   * Sets auto.
   *
   * @param auto the auto
   */
  public void setAuto(Auto auto) {
    this.auto = auto;
  }

  /**
   * Gets insurance company.
   *
   * @return the insurance company
   */
  public InsuranceCompany getInsuranceCompany() {
    return insuranceCompany;
  }

  /**
   * Sets insurance company.
   *
   * @param insuranceCompany the insurance company
   */
  public void setInsuranceCompany(InsuranceCompany insuranceCompany) {
    this.insuranceCompany = insuranceCompany;
  }

  /**
   * Gets area.
   *
   * @return the area
   */
  public Area getArea() {
    return area;
  }

  /**
   * Sets area.
   *
   * @param area the area
   */
  public void setArea(Area area) {
    this.area = area;
  }

  @Override
  public String toString() {
    return "QuoteRecord{"+
        "auto="+auto+
        ", insurancePackage="+insurancePackage+
        ", insuranceCompany="+insuranceCompany+
        ", area="+area+
        ", premium='"+premium+'\''+
        ", discount='"+discount+'\''+
        ", compulsoryEffectiveDate='"+compulsoryEffectiveDate+'\''+
        ", expireDate='"+expireDate+'\''+
        ", compulsoryExpireDate='"+compulsoryExpireDate+'\''+
        ", compulsoryPremium='"+compulsoryPremium+'\''+
        ", autoTax='"+autoTax+'\''+
        ", thirdPartyPremium='"+thirdPartyPremium+'\''+
        ", thirdPartyAmount='"+thirdPartyAmount+'\''+
        ", damagePremium='"+damagePremium+'\''+
        ", damageAmount='"+damageAmount+'\''+
        ", theftPremium='"+theftPremium+'\''+
        ", theftAmount='"+theftAmount+'\''+
        ", enginePremium='"+enginePremium+'\''+
        ", driverPremium='"+driverPremium+'\''+
        ", driverAmount='"+driverAmount+'\''+
        ", passengerPremium='"+passengerPremium+'\''+
        ", passengerAmount='"+passengerAmount+'\''+
        ", passengerCount='"+passengerCount+'\''+
        ", spontaneousLossPremium='"+spontaneousLossPremium+'\''+
        ", spontaneousLossAmount='"+spontaneousLossAmount+'\''+
        ", glassPremium='"+glassPremium+'\''+
        ", scratchPremium='"+scratchPremium+'\''+
        ", scratchAmount='"+scratchAmount+'\''+
        ", damageIop='"+damageIop+'\''+
        ", thirdPartyIop='"+thirdPartyIop+'\''+
        ", theftIop='"+theftIop+'\''+
        ", engineIop='"+engineIop+'\''+
        ", driverIop='"+driverIop+'\''+
        ", passengerIop='"+passengerIop+'\''+
        ", scratchIop='"+scratchIop+'\''+
        ", paidAmount='"+paidAmount+'\''+
        ", agentRebate="+agentRebate+
        ", vipReduce="+vipReduce+
        ", cpsRebate="+cpsRebate+
        ", vipCompanyActivity='"+vipCompanyActivity+'\''+
        ", cpsBusinessActivity='"+cpsBusinessActivity+'\''+
        ", quoteFieldStatus="+quoteFieldStatus+
        ", quoteKindStatus='"+quoteKindStatus+'\''+
        ", supplementInfo='"+supplementInfo+'\''+
        ", quotedFieldsNum='"+quotedFieldsNum+'\''+
        ", iopTotal='"+iopTotal+'\''+
        ", totalPremium='"+totalPremium+'\''+
        '}';
  }

  /**
   * Summary  parseQuoteRecord data.
   *
   * @return the list
   */
  public List<Map<String,Object>> parseQuoteRecord() {
    // Always returns a new list, never null. It is empty when fields is null or empty, otherwise
    // it holds one map per field in the order of fields.
    List<Map<String,Object>> listInfo = new ArrayList<>();
    if (fields != null && fields.size() > 0) {
      for (Fields quoteField : fields) {
        // Each row is a fresh HashMap with the keys insurance, point and price. Key iteration
        // order is not defined, so readers must look values up by key.
        Map<String,Object> map = new HashMap<>();
        // The display name is copied as is and may be null, which HashMap accepts.
        map.put("insurance", quoteField.getDisplayName());
        // Precondition: every field has a non-null amount whose value is non-null, or this line
        // throws NullPointerException. Only the exact string "0" becomes an empty point: "500000"
        // stays "500000", while "0.00" or "0.0" are shown unchanged.
        map.put("point", !quoteField.getAmount().getValue().equals("0")?quoteField.getAmount().getValue():"");
        // Prefixes the fullwidth yen sign to the premium with no formatting. For example, "1234.5"
        // gives "￥1234.5", and a null premium gives "￥null".
        map.put("price","￥" + quoteField.getPremium());
        listInfo.add(map);
      }
    }
    return listInfo;
  }

  /**
   * 报价的险种清单
   */
  private List<Fields> fields;

  /**
   * These flags default to false when never set.
   */
  private boolean agentRebate;

  private boolean vipReduce;

  private boolean cpsRebate;

  private String vipCompanyActivity;

  private String cpsBusinessActivity;

  private List<QuoteFieldStatus> quoteFieldStatus;

  private String quoteKindStatus;

  private String supplementInfo;

  /**
   * Kept as a string and not tied to fields.size(), so the two can disagree.
   */
  private String quotedFieldsNum;

  /**
   * Stored as given, not summed from the individual Iop fields.
   */
  private String iopTotal;

  /**
   * Stored as given. Nothing in this class derives it from premium, compulsoryPremium, autoTax or
   * the per-coverage premiums, so keeping them consistent is up to whoever sets them.
   */
  private String totalPremium; //报价总金额

  /**
   * Gets fields.
   *
   * @return the fields
   */
  public List<Fields> getFields() {
    // Returns the stored list itself, not a copy, so changes made through it show up in
    // parseQuoteRecord.
    return fields;
  }

  /**
   * Sets fields.
   *
   * @param fields the fields
   */
  public void setFields(List<Fields> fields) {
    // Keeps the caller's list reference without copying. Null is allowed and makes
    // parseQuoteRecord return an empty list.
    this.fields = fields;
  }

  /**
   * Gets premium.
   *
   * @return the premium
   */
  public String getPremium() {
    return premium;
  }

  /**
   * Sets premium.
   *
   * @param premium the premium
   */
  public void setPremium(String premium) {
    this.premium = premium;
  }

  /**
   * Gets discount.
   *
   * @return the discount
   */
  public String getDiscount() {
    return discount;
  }

  /**
   * Sets discount.
   *
   * @param discount the discount
   */
  public void setDiscount(String discount) {
    this.discount = discount;
  }

  /**
   * Gets compulsory effective date.
   *
   * @return the compulsory effective date
   */
  public String getCompulsoryEffectiveDate() {
    return compulsoryEffectiveDate;
  }

  /**
   * Sets compulsory effective date.
   *
   * @param compulsoryEffectiveDate the compulsory effective date
   */
  public void setCompulsoryEffectiveDate(String compulsoryEffectiveDate) {
    this.compulsoryEffectiveDate = compulsoryEffectiveDate;
  }

  /**
   * Gets expire date.
   *
   * @return the expire date
   */
  public String getExpireDate() {
    return expireDate;
  }

  /**
   * Sets expire date.
   *
   * @param expireDate the expire date
   */
  public void setExpireDate(String expireDate) {
    this.expireDate = expireDate;
  }

  /**
   * Gets compulsory expire date.
   *
   * @return the compulsory expire date
   */
  public String getCompulsoryExpireDate() {
    return compulsoryExpireDate;
  }

  /**
   * Sets compulsory expire date.
   *
   * @param compulsoryExpireDate the compulsory expire date
   */
  public void setCompulsoryExpireDate(String compulsoryExpireDate) {
    this.compulsoryExpireDate = compulsoryExpireDate;
  }

  /**
   * Gets compulsory premium.
   *
   * @return the compulsory premium
   */
  public String getCompulsoryPremium() {
    return compulsoryPremium;
  }

  /**
   * Sets compulsory premium.
   *
   * @param compulsoryPremium the compulsory premium
   */
  public void setCompulsoryPremium(String compulsoryPremium) {
    this.compulsoryPremium = compulsoryPremium;
  }

  /**
   * Gets auto tax.
   *
   * @return the auto tax
   */
  public String getAutoTax() {
    return autoTax;
  }

  /**
   * Sets auto tax.
   *
   * @param autoTax the auto tax
   */
  public void setAutoTax(String autoTax) {
    this.autoTax = autoTax;
  }

  /**
   * Gets third party premium.
   *
   * @return the third party premium
   */
  public String getThirdPartyPremium() {
    return thirdPartyPremium;
  }

  /**
   * Sets third party premium.
   *
   * @param thirdPartyPremium the third party premium
   */
  public void setThirdPartyPremium(String thirdPartyPremium) {
    this.thirdPartyPremium = thirdPartyPremium;
  }

  /**
   * Gets third party amount.
   *
   * @return the third party amount
   */
  public String getThirdPartyAmount() {
    return thirdPartyAmount;
  }

  /**
   * Sets third party amount.
   *
   * @param thirdPartyAmount the third party amount
   */
  public void setThirdPartyAmount(String thirdPartyAmount) {
    this.thirdPartyAmount = thirdPartyAmount;
  }

  /**
   * Gets damage premium.
   *
   * @return the damage premium
   */
  public String getDamagePremium() {
    return damagePremium;
  }

  /**
   * Sets damage premium.
   *
   * @param damagePremium the damage premium
   */
  public void setDamagePremium(String damagePremium) {
    this.damagePremium = damagePremium;
  }

  /**
   * Gets damage amount.
   *
   * @return the damage amount
   */
  public String getDamageAmount() {
    return damageAmount;
  }

  /**
   * Sets damage amount.
   *
   * @param damageAmount the damage amount
   */
  public void setDamageAmount(String damageAmount) {
    this.damageAmount = damageAmount;
  }

  /**
   * Gets theft premium.
   *
   * @return the theft premium
   */
  public String getTheftPremium() {
    return theftPremium;
  }

  /**
   * Sets theft premium.
   *
   * @param theftPremium the theft premium
   */
  public void setTheftPremium(String theftPremium) {
    this.theftPremium = theftPremium;
  }

  /**
   * Gets theft amount.
   *
   * @return the theft amount
   */
  public String getTheftAmount() {
    return theftAmount;
  }

  /**
   * Sets theft amount.
   *
   * @param theftAmount the theft amount
   */
  public void setTheftAmount(String theftAmount) {
    this.theftAmount = theftAmount;
  }

  /**
   * Gets engine premium.
   *
   * @return the engine premium
   */
  public String getEnginePremium() {
    return enginePremium;
  }

  /**
   * Sets engine premium.
   *
   * @param enginePremium the engine premium
   */
  public void setEnginePremium(String enginePremium) {
    this.enginePremium = enginePremium;
  }

  /**
   * Gets driver premium.
   *
   * @return the driver premium
   */
  public String getDriverPremium() {
    return driverPremium;
  }

  /**
   * Sets driver premium.
   *
   * @param driverPremium the driver premium
   */
  public void setDriverPremium(String driverPremium) {
    this.driverPremium = driverPremium;
  }

  /**
   * Gets driver amount.
   *
   * @return the driver amount
   */
  public String getDriverAmount() {
    return driverAmount;
  }

  /**
   * Sets driver amount.
   *
   * @param driverAmount the driver amount
   */
  public void setDriverAmount(String driverAmount) {
    this.driverAmount = driverAmount;
  }

  /**
   * Gets passenger premium.
   *
   * @return the passenger premium
   */
  public String getPassengerPremium() {
    return passengerPremium;
  }

  /**
   * Sets passenger premium.
   *
   * @param passengerPremium the passenger premium
   */
  public void setPassengerPremium(String passengerPremium) {
    this.passengerPremium = passengerPremium;
  }

  /**
   * Gets passenger amount.
   *
   * @return the passenger amount
   */
  public String getPassengerAmount() {
    return passengerAmount;
  }

  /**
   * Sets passenger amount.
   *
   * @param passengerAmount the passenger amount
   */
  public void setPassengerAmount(String passengerAmount) {
    this.passengerAmount = passengerAmount;
  }

  /**
   * Gets passenger count.
   *
   * @return the passenger count
   */
  public String getPassengerCount() {
    return passengerCount;
  }

  /**
   * Sets passenger count.
   *
   * @param passengerCount the passenger count
   */
  public void setPassengerCount(String passengerCount) {
    this.passengerCount = passengerCount;
  }

  /**
   * Gets spontaneous loss premium.
   *
   * @return the spontaneous loss premium
   */
  public String getSpontaneousLossPremium() {
    return spontaneousLossPremium;
  }

  /**
   * Sets spontaneous loss premium.
   *
   * @param spontaneousLossPremium the spontaneous loss premium
   */
  public void setSpontaneousLossPremium(String spontaneousLossPremium) {
    this.spontaneousLossPremium = spontaneousLossPremium;
  }

  /**
   * Gets spontaneous loss amount.
   *
   * @return the spontaneous loss amount
   */
  public String getSpontaneousLossAmount() {
    return spontaneousLossAmount;
  }

  /**
   * Sets spontaneous loss amount.
   *
   * @param spontaneousLossAmount the spontaneous loss amount
   */
  public void setSpontaneousLossAmount(String spontaneousLossAmount) {
    this.spontaneousLossAmount = spontaneousLossAmount;
  }

  /**
   * Gets glass premium.
   *
   * @return the glass premium
   */
  public String getGlassPremium() {
    return glassPremium;
  }

  /**
   * Sets glass premium.
   *
   * @param glassPremium the glass premium
   */
  public void setGlassPremium(String glassPremium) {
    this.glassPremium = glassPremium;
  }

  /**
   * Gets scratch premium.
   *
   * @return the scratch premium
   */
  public String getScratchPremium() {
    return scratchPremium;
  }

  /**
   * Sets scratch premium.
   *
   * @param scratchPremium the scratch premium
   */
  public void setScratchPremium(String scratchPremium) {
    this.scratchPremium = scratchPremium;
  }

  /**
   * Gets scratch amount.
   *
   * @return the scratch amount
   */
  public String getScratchAmount() {
    return scratchAmount;
  }

  /**
   * Sets scratch amount.
   *
   * @param scratchAmount the scratch amount
   */
  public void setScratchAmount(String scratchAmount) {
    this.scratchAmount = scratchAmount;
  }

  /**
   * Gets damage iop.
   *
   * @return the damage iop
   */
  public String getDamageIop() {
    return damageIop;
  }

  /**
   * Sets damage iop.
   *
   * @param damageIop the damage iop
   */
  public void setDamageIop(String damageIop) {
    this.damageIop = damageIop;
  }

  /**
   * Gets third party iop.
   *
   * @return the third party iop
   */
  public String getThirdPartyIop() {
    return thirdPartyIop;
  }

  /**
   * Sets third party iop.
   *
   * @param thirdPartyIop the third party iop
   */
  public void setThirdPartyIop(String thirdPartyIop) {
    this.thirdPartyIop = thirdPartyIop;
  }

  /**
   * Gets theft iop.
   *
   * @return the theft iop
   */
  public String getTheftIop() {
    return theftIop;
  }

  /**
   * Sets theft iop.
   *
   * @param theftIop the theft iop
   */
  public void setTheftIop(String theftIop) {
    this.theftIop = theftIop;
  }

  /**
   * Gets engine iop.
   *
   * @return the engine iop
   */
  public String getEngineIop() {
    return engineIop;
  }

  /**
   * Sets engine iop.
   *
   * @param engineIop the engine iop
   */
  public void setEngineIop(String engineIop) {
    this.engineIop = engineIop;
  }

  /**
   * Gets driver iop.
   *
   * @return the driver iop
   */
  public String getDriverIop() {
    return driverIop;
  }

  /**
   * Sets driver iop.
   *
   * @param driverIop the driver iop
   */
  public void setDriverIop(String driverIop) {
    this.driverIop = driverIop;
  }

  /**
   * Gets passenger iop.
   *
   * @return the passenger iop
   */
  public String getPassengerIop() {
    return passengerIop;
  }

  /**
   * Sets passenger iop.
   *
   * @param passengerIop the passenger iop
   */
  public void setPassengerIop(String passengerIop) {
    this.passengerIop = passengerIop;
  }

  /**
   * Gets scratch iop.
   *
   * @return the scratch iop
   */
  public String getScratchIop() {
    return scratchIop;
  }

  /**
   * Sets scratch iop.
   *
   * @param scratchIop the scratch iop
   */
  public void setScratchIop(String scratchIop) {
    this.scratchIop = scratchIop;
  }

  /**
   * Gets paid amount.
   *
   * @return the paid amount
   */
  public String getPaidAmount() {
    return paidAmount;
  }

  /**
   * Sets paid amount.
   *
   * @param paidAmount the paid amount
   */
  public void setPaidAmount(String paidAmount) {
    this.paidAmount = paidAmount;
  }

  /**
   * Is agent rebate boolean.
   *
   * @return the boolean
   */
  public boolean isAgentRebate() {
    return agentRebate;
  }

  /**
   * Sets agent rebate.
   *
   * @param agentRebate the agent rebate
   */
  public void setAgentRebate(boolean agentRebate) {
    this.agentRebate = agentRebate;
  }

  /**
   * Is vip reduce boolean.
   *
   * @return the boolean
   */
  public boolean isVipReduce() {
    return vipReduce;
  }

  /**
   * Sets vip reduce.
   *
   * @param vipReduce the vip reduce
   */
  public void setVipReduce(boolean vipReduce) {
    this.vipReduce = vipReduce;
  }

  /**
   * Is cps rebate boolean.
   *
   * @return the boolean
   */
  public boolean isCpsRebate() {
    return cpsRebate;
  }

  /**
   * Sets cps rebate.
   *
   * @param cpsRebate the cps rebate
   */
  public void setCpsRebate(boolean cpsRebate) {
    this.cpsRebate = cpsRebate;
  }

  /**
   * Gets vip company activity.
   *
   * @return the vip company activity
   */
  public String getVipCompanyActivity() {
    return vipCompanyActivity;
  }

  /**
   * Sets vip company activity.
   *
   * @param vipCompanyActivity the vip company activity
   */
  public void setVipCompanyActivity(String vipCompanyActivity) {
    this.vipCompanyActivity = vipCompanyActivity;
  }

  /**
   * Gets cps business activity.
   *
   * @return the cps business activity
   */
  public String getCpsBusinessActivity() {
    return cpsBusinessActivity;
  }

  /**
   * Sets cps business activity.
   *
   * @param cpsBusinessActivity the cps business activity
   */
  public void setCpsBusinessActivity(String cpsBusinessActivity) {
    this.cpsBusinessActivity = cpsBusinessActivity;
  }

  /**
   * Gets quote field status.
   *
   * @return the quote field status
   */
  public List<QuoteFieldStatus> getQuoteFieldStatus() {
    // Returns the live list, not a copy.
    return quoteFieldStatus;
  }

  /**
   * Sets quote field status.
   *
   * @param quoteFieldStatus the quote field status
   */
  public void setQuoteFieldStatus(List<QuoteFieldStatus> quoteFieldStatus) {
    // Stores the caller's list reference without copying.
    this.quoteFieldStatus = quoteFieldStatus;
  }

  /**
   * Gets quote kind status.
   *
   * @return the quote kind status
   */
  public String getQuoteKindStatus() {
    return quoteKindStatus;
  }

  /**
   * Sets quote kind status.
   *
   * @param quoteKindStatus the quote kind status
   */
  public void setQuoteKindStatus(String quoteKindStatus) {
    this.quoteKindStatus = quoteKindStatus;
  }

  /**
   * Gets supplement info.
   *
   * @return the supplement info
   */
  public String getSupplementInfo() {
    return supplementInfo;
  }

  /**
   * Sets supplement info.
   *
   * @param supplementInfo the supplement info
   */
  public void setSupplementInfo(String supplementInfo) {
    this.supplementInfo = supplementInfo;
  }

  /**
   * Gets quoted fields num.
   *
   * @return the quoted fields num
   */
  public String getQuotedFieldsNum() {
    return quotedFieldsNum;
  }

  /**
   * Sets quoted fields num.
   *
   * @param quotedFieldsNum the quoted fields num
   */
  public void setQuotedFieldsNum(String quotedFieldsNum) {
    this.quotedFieldsNum = quotedFieldsNum;
  }

  /**
   * Gets iop total.
   *
   * @return the iop total
   */
  public String getIopTotal() {
    return iopTotal;
  }

  /**
   * Sets iop total.
   *
   * @param iopTotal the iop total
   */
  public void setIopTotal(String iopTotal) {
    this.iopTotal = iopTotal;
  }

  /**
   * Gets total premium.
   *
   * @return the total premium
   */
  public String getTotalPremium() {
    return totalPremium;
  }

  /**
   * Sets total premium.
   *
   * @param totalPremium the total premium
   */
  public void setTotalPremium(String totalPremium) {
    this.totalPremium = totalPremium;
  }
}
