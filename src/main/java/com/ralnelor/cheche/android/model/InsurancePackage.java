/*
 * Serializable description of a chosen car insurance package: a flag for each cover, coverage
 * amounts for third party (an int) and for driver, passenger and scratch (numeric strings), a
 * GlassType, and per-cover Iop flags. The amount getters turn null into "0", and every derived
 * method reads through the getters, so an unset amount counts as not chosen. showInsPackageInfo
 * and showInsExceptBasePackageInfo build display text from the same checks, getInsCount counts
 * those entries, and generateUniqueCode concatenates all fields into a key string. No method
 * changes state, so they can be called in any order.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

public class InsurancePackage implements Serializable {
    private boolean compulsory;
    private boolean autoTax;
    /**
     * Coverage in plain units; 0 means third-party cover is not chosen, and the display divides by
     * 10000, so 500000 shows as 50万.
     */
    private int thirdPartyAmount;
    private boolean thirdPartyIop;
    private boolean damage;
    private boolean damageIop;
    private boolean theft;
    private boolean theftIop;
    private boolean engine;
    private boolean engineIop;
    private boolean glass;
    /**
     * Display and counting treat a non-null glassType as glass cover chosen, while
     * generateUniqueCode checks the glass flag instead.
     */
    private GlassType glassType;
    /**
     * A decimal-digit string; the display parses it with Integer.parseInt, so a non-numeric value
     * throws NumberFormatException.
     */
    private String driverAmount;
    private boolean driverIop;
    private String passengerAmount;
    private boolean passengerIop;
    private boolean spontaneousLoss;
    /**
     * A digit string; values containing "0000" are shown in 万 units and all others in 千 units.
     */
    private String scratchAmount;
    private boolean scratchIop;
    /**
     * Stored and returned as set; generateUniqueCode computes a key but does not write it here.
     */
    private String uniqueString;

    @Override
    public String toString() {
        // Lists all twenty fields and reads them directly, so null amount strings print as null
        // rather than the "0" the getters return.
        return "InsurancePackage{" +
            "compulsory=" + compulsory +
            ", autoTax=" + autoTax +
            ", thirdPartyAmount=" + thirdPartyAmount +
            ", thirdPartyIop=" + thirdPartyIop +
            ", damage=" + damage +
            ", damageIop=" + damageIop +
            ", theft=" + theft +
            ", theftIop=" + theftIop +
            ", engine=" + engine +
            ", engineIop=" + engineIop +
            ", glass=" + glass +
            ", glassType=" + glassType +
            ", driverAmount='" + driverAmount + '\'' +
            ", driverIop=" + driverIop +
            ", passengerAmount='" + passengerAmount + '\'' +
            ", passengerIop=" + passengerIop +
            ", spontaneousLoss=" + spontaneousLoss +
            ", scratchAmount='" + scratchAmount + '\'' +
            ", scratchIop=" + scratchIop +
            ", uniqueString='" + uniqueString + '\'' +
            '}';
    }

    public boolean isCompulsory() {
        return compulsory;
    }

    public void setCompulsory(boolean compulsory) {
        this.compulsory = compulsory;
    }

    public boolean isAutoTax() {
        return autoTax;
    }

    public void setAutoTax(boolean autoTax) {
        this.autoTax = autoTax;
    }

    public int getThirdPartyAmount() {
        return thirdPartyAmount;
    }

    public void setThirdPartyAmount(int thirdPartyAmount) {
        this.thirdPartyAmount = thirdPartyAmount;
    }

    public boolean isThirdPartyIop() {
        return thirdPartyIop;
    }

    public void setThirdPartyIop(boolean thirdPartyIop) {
        this.thirdPartyIop = thirdPartyIop;
    }

    public boolean isDamage() {
        return damage;
    }

    public void setDamage(boolean damage) {
        this.damage = damage;
    }

    public boolean isDamageIop() {
        return damageIop;
    }

    public void setDamageIop(boolean damageIop) {
        this.damageIop = damageIop;
    }

    public boolean isTheft() {
        return theft;
    }

    public void setTheft(boolean theft) {
        this.theft = theft;
    }

    public boolean isTheftIop() {
        return theftIop;
    }

    public void setTheftIop(boolean theftIop) {
        this.theftIop = theftIop;
    }

    public boolean isEngine() {
        return engine;
    }

    public void setEngine(boolean engine) {
        this.engine = engine;
    }

    public boolean isEngineIop() {
        return engineIop;
    }

    public void setEngineIop(boolean engineIop) {
        this.engineIop = engineIop;
    }

    public boolean isGlass() {
        return glass;
    }

    public void setGlass(boolean glass) {
        this.glass = glass;
    }

    public GlassType getGlassType() {
        return glassType;
    }

    public void setGlassType(GlassType glassType) {
        this.glassType = glassType;
    }

    public String getDriverAmount() {
        // Null becomes "0", so callers never receive null; the passenger and scratch getters
        // follow the same rule.
        return driverAmount==null?"0":driverAmount;
    }

    public void setDriverAmount(String driverAmount) {
        this.driverAmount = driverAmount;
    }

    public boolean isDriverIop() {
        return driverIop;
    }

    public void setDriverIop(boolean driverIop) {
        this.driverIop = driverIop;
    }

    public String getPassengerAmount() {
        return passengerAmount==null?"0":passengerAmount;
    }

    public void setPassengerAmount(String passengerAmount) {
        this.passengerAmount = passengerAmount;
    }

    public boolean isPassengerIop() {
        return passengerIop;
    }

    public void setPassengerIop(boolean passengerIop) {
        this.passengerIop = passengerIop;
    }

    public boolean isSpontaneousLoss() {
        return spontaneousLoss;
    }

    public void setSpontaneousLoss(boolean spontaneousLoss) {
        this.spontaneousLoss = spontaneousLoss;
    }

    public String getScratchAmount() {
        return scratchAmount==null?"0":scratchAmount;
    }

    public void setScratchAmount(String scratchAmount) {
        this.scratchAmount = scratchAmount;
    }

    public boolean isScratchIop() {
        return scratchIop;
    }

    public void setScratchIop(boolean scratchIop) {
        this.scratchIop = scratchIop;
    }

    public String getUniqueString() {
        return uniqueString;
    }

    public void setUniqueString(String uniqueString) {
        this.uniqueString = uniqueString;
    }
    //这个方法是显示车险包具体信息，格式用一个/分隔开
    public String showInsPackageInfo(){
        // Builds the text in a fixed order (compulsory, tax, third party, damage, glass, scratch,
        // driver, passenger, theft, spontaneous loss, engine, then one shared Iop entry). The
        // full-width separator ／ is added only when text already exists, so no leading separator
        // appears, and an empty package yields an empty string.
        String insPackageInfo="";
        if (this.isCompulsory()){
            insPackageInfo=insPackageInfo+"交强险";
        }
        if (this.isAutoTax()){
            // Example: with compulsory and autoTax set, 交强险 comes first and then ／车船税 is appended,
            // giving 交强险／车船税.
            insPackageInfo=insPackageInfo+(insPackageInfo.equals("")?"":"／");
            insPackageInfo=insPackageInfo+"车船税";
        }
        if (this.getThirdPartyAmount()!=0){
            insPackageInfo=insPackageInfo+(insPackageInfo.equals("")?"":"／");
            // Integer division truncates: 500000 gives 50万, while 5000 would show 0万.
            insPackageInfo=insPackageInfo+("三者（"+this.getThirdPartyAmount()/10000+"万）");
        }
        if (this.isDamage()){
            insPackageInfo=insPackageInfo+(insPackageInfo.equals("")?"":"／");
            insPackageInfo=insPackageInfo+"车损";
        }
        if (this.getGlassType()!=null){
            insPackageInfo=insPackageInfo+(insPackageInfo.equals("")?"":"／");
            // Shows the GlassType name in parentheses; here glass needs only a non-null glassType,
            // not the glass flag.
            insPackageInfo=insPackageInfo+"玻璃（"+this.getGlassType().getName()+"）";
        }
        // The getter maps null to "0", so the comparison with "0" is what decides whether scratch
        // cover appears.
        if (this.getScratchAmount()!=null&&!this.getScratchAmount().equals("0")){
            // This is a substring test, not a numeric one: "20000" shows 2万, "5000" shows 5千, and
            // "100000" also contains 0000 and shows 10万.
            if (this.getScratchAmount().contains("0000")){
                insPackageInfo=insPackageInfo+(insPackageInfo.equals("")?"":"／");
                insPackageInfo=insPackageInfo+("划痕（"+Integer.parseInt(this.getScratchAmount())/10000+"万）");
            }else {
                insPackageInfo=insPackageInfo+(insPackageInfo.equals("")?"":"／");
                insPackageInfo=insPackageInfo+("划痕（"+Integer.parseInt(this.getScratchAmount())/1000+"千）");
            }
        }
        // Driver cover is shown in 万 units by integer division; for example, "20000" gives 司机（2万）.
        if (this.getDriverAmount()!=null&&!this.getDriverAmount().equals("0")){
            insPackageInfo=insPackageInfo+(insPackageInfo.equals("")?"":"／");
            insPackageInfo=insPackageInfo+("司机（"+Integer.parseInt(this.getDriverAmount())/10000+"万）");
        }
        // Passenger cover is shown per seat; for example, "10000" becomes 乘客（1万/座）, and amounts
        // below 10000 truncate to 0万.
        if (this.getPassengerAmount()!=null&&!this.getPassengerAmount().equals("0")){
            insPackageInfo=insPackageInfo+(insPackageInfo.equals("")?"":"／");
            insPackageInfo=insPackageInfo+("乘客（"+Integer.parseInt(this.getPassengerAmount())/10000+"万/座）");
        }
        if (this.isTheft()){
            insPackageInfo=insPackageInfo+(insPackageInfo.equals("")?"":"／");
            insPackageInfo=insPackageInfo+"盗抢";
        }
        if (this.isSpontaneousLoss()){
            insPackageInfo=insPackageInfo+(insPackageInfo.equals("")?"":"／");
            insPackageInfo=insPackageInfo+"自燃";
        }
        if (this.isEngine()){
            insPackageInfo=insPackageInfo+(insPackageInfo.equals("")?"":"／");
            insPackageInfo=insPackageInfo+"发动机";
        }
        // Any one of the seven Iop flags adds a single 不计免赔 entry, and several set flags still add
        // it only once.
        if (this.isScratchIop() ||this.isDriverIop() ||this.isDamageIop() ||this.isEngineIop() ||this.isPassengerIop() ||this.isTheftIop() ||this.isThirdPartyIop() ){
            insPackageInfo=insPackageInfo+(insPackageInfo.equals("")?"":"／");
            insPackageInfo=insPackageInfo+"不计免赔";
        }
        return  insPackageInfo;
    }
    //这个方法是显示车险包除了基础险种的具体信息，格式用一个/分隔开
    public String showInsExceptBasePackageInfo(){
        // Uses the same checks and order as showInsPackageInfo but leaves out compulsory and
        // autoTax, and prefixes every item with ／. A non-empty result therefore always starts with
        // the separator, e.g. ／三者（50万）／车损, so it can follow other text directly; a package with
        // nothing chosen gives an empty string.
        String insExceptBasePackageInfo="";
        if (this.getThirdPartyAmount()!=0){
            insExceptBasePackageInfo=insExceptBasePackageInfo+("／三者（"+this.getThirdPartyAmount()/10000+"万）");
        }
        if (this.isDamage()){
            insExceptBasePackageInfo=insExceptBasePackageInfo+("／车损");
        }
        if (this.getGlassType()!=null){
            insExceptBasePackageInfo=insExceptBasePackageInfo+("／玻璃（"+this.getGlassType().getName()+"）");
        }
        if (this.getScratchAmount()!=null&&!this.getScratchAmount().equals("0")){
            if (this.getScratchAmount().contains("0000")){
                insExceptBasePackageInfo=insExceptBasePackageInfo+("／划痕（"+Integer.parseInt(this.getScratchAmount())/10000+"万）");
            }else {
                insExceptBasePackageInfo=insExceptBasePackageInfo+("／划痕（"+Integer.parseInt(this.getScratchAmount())/1000+"千）");
            }
        }
        if (this.getDriverAmount()!=null&&!this.getDriverAmount().equals("0")){
            insExceptBasePackageInfo=insExceptBasePackageInfo+("／司机（"+Integer.parseInt(this.getDriverAmount())/10000+"万）");
        }
        if (this.getPassengerAmount()!=null&&!this.getPassengerAmount().equals("0")){
            insExceptBasePackageInfo=insExceptBasePackageInfo+("／乘客（"+Integer.parseInt(this.getPassengerAmount())/10000+"万/座）");
        }
        if (this.isTheft()){
            insExceptBasePackageInfo=insExceptBasePackageInfo+("／盗抢");
        }
        if (this.isSpontaneousLoss()){
            insExceptBasePackageInfo=insExceptBasePackageInfo+("／自燃");
        }
        if (this.isEngine()){
            insExceptBasePackageInfo=insExceptBasePackageInfo+("／发动机");
        }
        if (this.isScratchIop() ||this.isDriverIop() ||this.isDamageIop() ||this.isEngineIop() ||this.isPassengerIop() ||this.isTheftIop() ||this.isThirdPartyIop() ){
            insExceptBasePackageInfo=insExceptBasePackageInfo+"／不计免赔";
        }
        return  insExceptBasePackageInfo;
    }
    //这个方法是显示车险包勾选了多少个险种
    public int getInsCount(){
        // Counts each cover that showInsPackageInfo would list, including compulsory and tax, with
        // all Iop flags together counting as one. Example: compulsory, autoTax, thirdPartyAmount
        // 500000, damage and damageIop set gives 5.
        int insCount=0;
        if (this.getThirdPartyAmount()!=0){
            insCount=insCount+1;
        }
        if (this.getPassengerAmount()!=null&&!this.getPassengerAmount().equals("0")){
            insCount=insCount+1;
        }
        if (this.getDriverAmount()!=null&&!this.getDriverAmount().equals("0")){
            insCount=insCount+1;
        }
        if (this.getScratchAmount()!=null&&!this.getScratchAmount().equals("0")){
            insCount=insCount+1;
        }
        // Uses glassType, not the glass flag, to match the display methods.
        if (this.getGlassType()!=null){
            insCount=insCount+1;
        }
        if (this.isCompulsory()){
            insCount=insCount+1;
        }
        if (this.isAutoTax()){
            insCount=insCount+1;
        }
        if (this.isDamage()){
            insCount=insCount+1;
        }
        if (this.isTheft()){
            insCount=insCount+1;
        }
        if (this.isSpontaneousLoss()){
            insCount=insCount+1;
        }
        if (this.isEngine()){
            insCount=insCount+1;
        }
        if (this.isScratchIop() ||this.isDriverIop() ||this.isDamageIop() ||this.isEngineIop() ||this.isPassengerIop() ||this.isTheftIop() ||this.isThirdPartyIop() ){
            insCount=insCount+1;
        }
        return  insCount;
    }
    //生成车险包唯一标识
    public String generateUniqueCode(){
        // Appends every field in a fixed order with no separators: booleans as 1 or 0 and amounts
        // as their raw digits. For example, compulsory and autoTax true with thirdPartyAmount
        // 500000 start the code with 11500000. Changing the order or the encoding changes the key
        // produced for the same package.
        String uniqueCode="";
        uniqueCode = uniqueCode + (this.isCompulsory() ? 1 : 0);
        uniqueCode = uniqueCode + (this.isAutoTax() ? 1 : 0);
        uniqueCode = uniqueCode + this.getThirdPartyAmount();
        uniqueCode = uniqueCode + (this.isDamage() ? 1 : 0);
        // Reads glassType.getId() whenever glass is true, so glassType must be set before this
        // runs with that flag on; a false flag writes 0 whatever glassType holds.
        uniqueCode = uniqueCode +(this.isGlass() ?this.getGlassType().getId():0);
        // An unset amount appends "0", because the getter maps null to "0".
        uniqueCode = uniqueCode +(this.getScratchAmount()==null?0:this.getScratchAmount());
        uniqueCode = uniqueCode +(this.getDriverAmount()==null?0:this.getDriverAmount());
        uniqueCode = uniqueCode +(this.getPassengerAmount()==null?0:this.getPassengerAmount());
        uniqueCode = uniqueCode + (this.isTheft() ? 1 : 0);
        uniqueCode = uniqueCode + (this.isSpontaneousLoss() ? 1 : 0);
        uniqueCode = uniqueCode + (this.isEngine() ? 1 : 0);
        uniqueCode = uniqueCode + (this.isScratchIop() ? 1 : 0);
        uniqueCode = uniqueCode + (this.isDriverIop() ? 1 : 0);
        uniqueCode = uniqueCode + (this.isDamageIop() ? 1 : 0);
        uniqueCode = uniqueCode + (this.isEngineIop() ? 1 : 0);
        uniqueCode = uniqueCode + (this.isPassengerIop() ? 1 : 0);
        uniqueCode = uniqueCode + (this.isTheftIop() ? 1 : 0);
        uniqueCode = uniqueCode + (this.isThirdPartyIop() ? 1 : 0);
        return  uniqueCode;
    }
    //判断车险包是否同时包含交强险和车船税
    public boolean checkInsPackage(){
        // True only when compulsory and autoTax are both set; either one alone, or neither,
        // returns false.
        if (this.isCompulsory() && this.isAutoTax()){
            return  true;
        }
        return  false;
    }
}
