/*
 * Part of the stand-in for the app's server (see StandInServer): the insurers' quoting. It checks
 * the car the app sends (wrong values 2013, missing values 2008, policy start too far ahead 2009,
 * car too old for the insurer "fail"), then prices the chosen cover by a written rule: each
 * coverage from its amount and the car (seats, age, value), riders only with car damage cover,
 * deductible waivers as a share of their coverage, then the city's and the insurer's factors on
 * the commercial part; compulsory cover and vehicle tax by seats.
 */
package com.ralnelor.cheche.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class QuoteRule {

    private QuoteRule() {
    }

    /** 报价前总要有的车辆信息。 */
    static final String[] BASE_REQUIRED = {"auto.vinNo", "auto.engineNo", "auto.enrollDate"};

    /** 商业险可提前投保的天数。 */
    static final int DAYS_AHEAD = 90;

    /** 一家保险公司的报价结论：200 报价成功，2008 需补充，2013 信息有误，2009 未到期，2002 不承保。 */
    static final class Outcome {
        int code;
        String message;
        JsonArray supplementInfo;
        Quote quote;
    }

    /** 一个险种的报价。 */
    static final class Field {
        String name;
        String group;
        String shortName;
        String displayName;
        String amountValue;
        String amountText;
        double premium;
    }

    /** 一次报价：车、险种方案、各险种保费、不可投保说明。 */
    static final class Quote {
        String key;
        Reference.Insurer insurer;
        Reference.City city;
        JsonObject auto;
        JsonObject insurancePackage;
        final List<Field> fields = new ArrayList<Field>();
        final Map<String, Double> iops = new LinkedHashMap<String, Double>();
        final JsonArray fieldStatus = new JsonArray();
        long carValue;
        long seats;
        LocalDate commercialStart;
        LocalDate compulsoryStart;

        Field field(String name) {
            for (Field f : fields) {
                if (f.name.equals(name)) {
                    return f;
                }
            }
            return null;
        }

        double premium(String name) {
            Field f = field(name);
            return f == null ? 0 : f.premium;
        }

        /** 一组险种（"compulsory" 交强险与车船税，"base" 商业险）的保费合计。 */
        private double sum(String group) {
            double sum = 0;
            for (Field f : fields) {
                if (f.group.equals(group)) {
                    sum += f.premium;
                }
            }
            return round(sum);
        }

        double compulsoryTotal() {
            return sum("compulsory");
        }

        double baseTotal() {
            return sum("base");
        }

        /** 分组合计：{compulsory, base}。 */
        JsonObject totalJson() {
            JsonObject total = new JsonObject();
            total.addProperty("compulsory", money(compulsoryTotal()));
            total.addProperty("base", money(baseTotal()));
            return total;
        }

        double total() {
            return round(compulsoryTotal() + baseTotal());
        }

        JsonObject company(String webUrl) {
            return companyJson(insurer, webUrl);
        }

        JsonArray fieldsJson() {
            JsonArray array = new JsonArray();
            for (Field f : fields) {
                JsonObject o = new JsonObject();
                o.addProperty("name", f.name);
                o.addProperty("group", f.group);
                o.addProperty("shortName", f.shortName);
                o.addProperty("displayName", f.displayName);
                if (f.amountText != null) {
                    JsonObject amount = new JsonObject();
                    amount.addProperty("value", f.amountValue);
                    amount.addProperty("text", f.amountText);
                    o.add("amount", amount);
                } else {
                    o.add("amount", JsonNull.INSTANCE);
                }
                o.addProperty("premium", f.premium);
                array.add(o);
            }
            return array;
        }

        /** 报价结果（客户端的 QuoteResult）。 */
        JsonObject resultJson(String webUrl) {
            JsonObject o = new JsonObject();
            o.addProperty("quoteRecordKey", key);
            o.add("insuranceCompany", company(webUrl));
            o.add("insurancePackage", insurancePackage.deepCopy());
            o.add("total", totalJson());
            o.addProperty("premium", money(baseTotal()));
            o.addProperty("paidAmount", money(total()));
            o.addProperty("totalPremium", money(total()));
            o.addProperty("quotedFieldsNum", String.valueOf(fields.size()));
            o.add("quoteFieldStatus", fieldStatus.size() == 0 ? JsonNull.INSTANCE : fieldStatus.deepCopy());
            JsonObject area = areaJson(city);
            area.addProperty("active", true);
            area.addProperty("cityCode", city.id);
            o.add("area", area);
            o.add("fields", fieldsJson());
            return o;
        }

        /** 报价记录（客户端的 QuoteRecord），订单里用。 */
        JsonObject recordJson(String webUrl) {
            JsonObject o = new JsonObject();
            o.addProperty("premium", money(baseTotal()));
            o.addProperty("discount", money(0));
            o.addProperty("compulsoryEffectiveDate", compulsoryStart.toString());
            o.addProperty("compulsoryExpireDate", compulsoryStart.plusYears(1).minusDays(1).toString());
            o.addProperty("expireDate", commercialStart.plusYears(1).minusDays(1).toString());
            o.addProperty("compulsoryPremium", money(premium("compulsoryPremium")));
            o.addProperty("autoTax", money(premium("autoTax")));
            for (String name : new String[]{"thirdParty", "damage", "theft", "engine", "driver", "passenger",
                    "spontaneousLoss", "glass", "scratch"}) {
                o.addProperty(name + "Premium", money(premium(name)));
                Field f = field(name);
                if (f != null && f.amountValue != null && !name.equals("glass")) {
                    o.addProperty(name + "Amount", f.amountValue);
                }
            }
            if (field("passenger") != null) {
                o.addProperty("passengerCount", String.valueOf(seats - 1));
            }
            double iopTotal = 0;
            for (Map.Entry<String, Double> iop : iops.entrySet()) {
                o.addProperty(iop.getKey() + "Iop", money(iop.getValue()));
                iopTotal += iop.getValue();
            }
            o.addProperty("iopTotal", money(iopTotal));
            o.addProperty("paidAmount", money(total()));
            o.addProperty("totalPremium", money(total()));
            o.addProperty("quotedFieldsNum", String.valueOf(fields.size()));
            o.add("insurancePackage", insurancePackage.deepCopy());
            o.add("insuranceCompany", company(webUrl));
            o.add("auto", auto.deepCopy());
            o.add("area", areaJson(city));
            o.add("fields", fieldsJson());
            o.add("quoteFieldStatus", fieldStatus.size() == 0 ? JsonNull.INSTANCE : fieldStatus.deepCopy());
            return o;
        }
    }

    /** 地区：{id, name, shortCode}。 */
    static JsonObject areaJson(Reference.City c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("shortCode", c.shortCode);
        return o;
    }

    static JsonObject companyJson(Reference.Insurer insurer, String webUrl) {
        JsonObject o = new JsonObject();
        o.addProperty("id", insurer.id);
        o.addProperty("name", insurer.name);
        o.addProperty("logoUrl", webUrl + "images/logo-" + insurer.id + ".png");
        return o;
    }

    /** 检查车辆信息并报价。 */
    static Outcome quote(JsonObject auto, JsonObject pkg, Reference.Insurer insurer, Reference.City city, LocalDate today) {
        Outcome out = new Outcome();

        JsonArray wrong = invalidFields(auto, today);
        if (wrong.size() > 0) {
            out.code = 2013;
            out.message = "车辆信息填写有误";
            out.supplementInfo = wrong;
            return out;
        }
        JsonArray missing = new JsonArray();
        List<String> required = new ArrayList<String>();
        for (String path : BASE_REQUIRED) {
            required.add(path);
        }
        required.addAll(insurer.required);
        StringBuilder labels = new StringBuilder();
        for (String path : required) {
            if (isEmpty(value(auto, path))) {
                missing.add(supplement(path, null, null));
                labels.append(labels.length() == 0 ? "" : "、").append(label(path));
            }
        }
        if (missing.size() > 0) {
            out.code = 2008;
            out.message = "请补充车辆信息：" + labels;
            out.supplementInfo = missing;
            return out;
        }
        LocalDate commercialStart = date(value(auto, "auto.autoType.supplementInfo.commercialStartDate"));
        if (commercialStart != null && commercialStart.isAfter(today.plusDays(DAYS_AHEAD))) {
            out.code = 2009;
            out.message = "商业险距起保日超过" + DAYS_AHEAD + "天，暂不能投保，已为您预约";
            return out;
        }
        LocalDate enroll = date(value(auto, "auto.enrollDate"));
        int ageYears = enroll == null ? 0 : Period.between(enroll, today).getYears();
        if (insurer.maxAgeYears > 0 && ageYears > insurer.maxAgeYears) {
            out.code = 2002;
            out.message = insurer.name + "暂不承保车龄超过" + insurer.maxAgeYears + "年的车辆";
            return out;
        }

        out.code = 200;
        out.quote = price(auto, pkg, insurer, city, today);
        return out;
    }

    /** 取值有误的车辆信息，附提示。 */
    static JsonArray invalidFields(JsonObject auto, LocalDate today) {
        JsonArray wrong = new JsonArray();
        String vin = value(auto, "auto.vinNo");
        if (!isEmpty(vin) && !vin.toUpperCase(Locale.ROOT).matches("[A-HJ-NPR-Z0-9]{17}")) {
            wrong.add(supplement("auto.vinNo", vin, "车架号应为17位字母或数字（不含I、O、Q）"));
        }
        String engine = value(auto, "auto.engineNo");
        if (!isEmpty(engine) && engine.trim().length() < 4) {
            wrong.add(supplement("auto.engineNo", engine, "发动机号不少于4位"));
        }
        String identity = value(auto, "auto.identity");
        if (!isEmpty(identity) && !identity.contains("*") && !validIdCard(identity)) {
            wrong.add(supplement("auto.identity", identity, "身份证号格式不正确"));
        }
        String enroll = value(auto, "auto.enrollDate");
        if (!isEmpty(enroll)) {
            LocalDate d = date(enroll);
            if (d == null || d.isAfter(today)) {
                wrong.add(supplement("auto.enrollDate", enroll, "初登日期应为年-月-日且不晚于今天"));
            }
        }
        return wrong;
    }

    /** 一条需补充/需修改的信息：客户端补充页用 fieldType/fieldPath/originalValue，续保页用 fieldLabel/hints。 */
    static JsonObject supplement(String path, String originalValue, String hint) {
        JsonObject o = new JsonObject();
        String type = "text";
        if (path.endsWith("Date")) {
            type = "date";
        } else if (path.endsWith("seats")) {
            type = "integer";
        }
        String label = label(path);
        o.addProperty("fieldType", type);
        o.addProperty("fieldPath", path);
        o.addProperty("originalValue", originalValue);
        o.add("options", JsonNull.INSTANCE);
        o.addProperty("fieldLabel", label);
        JsonArray hints = new JsonArray();
        hints.add(hint != null ? hint : "请填写" + label);
        o.add("hints", hints);
        return o;
    }

    static String label(String path) {
        switch (path) {
            case "auto.vinNo":
                return "车架号";
            case "auto.engineNo":
                return "发动机号";
            case "auto.enrollDate":
                return "初登日期";
            case "auto.identity":
                return "车主身份证号";
            case "auto.autoType.code":
                return "品牌型号";
            case "auto.autoType.seats":
                return "座位数";
            case "auto.autoType.supplementInfo.compulsoryStartDate":
                return "交强险起保日期";
            case "auto.autoType.supplementInfo.commercialStartDate":
                return "商业险起保日期";
            default:
                return path;
        }
    }

    /** 按规则给方案里的每个险种定价。 */
    static Quote price(JsonObject auto, JsonObject pkg, Reference.Insurer insurer, Reference.City city, LocalDate today) {
        Quote q = new Quote();
        q.insurer = insurer;
        q.city = city;
        q.auto = auto.deepCopy();
        q.insurancePackage = pkg.deepCopy();

        String seatsText = value(auto, "auto.autoType.seats");
        q.seats = isEmpty(seatsText) ? 5 : Math.max(2, (long) Double.parseDouble(seatsText));
        LocalDate enroll = date(value(auto, "auto.enrollDate"));
        int months = enroll == null ? 0 : Math.max(0, (int) Period.between(enroll, today).toTotalMonths());
        long newPrice = q.seats >= 7 ? 200000 : 150000;
        q.carValue = Math.round(newPrice * Math.max(0.2, 1 - 0.006 * months) / 1000) * 1000;

        LocalDate tomorrow = today.plusDays(1);
        LocalDate commercial = date(value(auto, "auto.autoType.supplementInfo.commercialStartDate"));
        LocalDate compulsory = date(value(auto, "auto.autoType.supplementInfo.compulsoryStartDate"));
        q.commercialStart = commercial != null && !commercial.isBefore(tomorrow) ? commercial : tomorrow;
        q.compulsoryStart = compulsory != null && !compulsory.isBefore(tomorrow) ? compulsory : q.commercialStart;

        // 商业险：各险种基础保费，附加险须有车损险
        double factor = city.factor * insurer.factor;
        boolean damage = bool(pkg, "damage");
        long thirdParty = number(pkg, "thirdPartyAmount");
        if (thirdParty > 0) {
            addBase(q, "thirdParty", "三者", "第三者责任险", thirdParty, text(thirdParty), thirdPartyRate(thirdParty), factor);
        }
        if (damage) {
            addBase(q, "damage", "车损", "机动车损失险", q.carValue, text(q.carValue), 459 + q.carValue * 0.01088, factor);
        }
        if (bool(pkg, "theft")) {
            addBase(q, "theft", "盗抢", "全车盗抢险", q.carValue, text(q.carValue), 120 + q.carValue * 0.0049, factor);
        }
        JsonElement glassType = pkg.get("glassType");
        boolean glass = bool(pkg, "glass") || (glassType != null && glassType.isJsonObject());
        if (glass) {
            int type = glassType != null && glassType.isJsonObject() && glassType.getAsJsonObject().has("id")
                    ? glassType.getAsJsonObject().get("id").getAsInt() : 1;
            if (damage) {
                addBase(q, "glass", "玻璃", "玻璃单独破碎险", type, type == 2 ? "进口" : "国产",
                        q.carValue * (type == 2 ? 0.0031 : 0.0019), factor);
            } else {
                notQuoted(q, "glass", "玻璃险须与车损险同时投保");
            }
        }
        long scratch = number(pkg, "scratchAmount");
        if (scratch > 0) {
            if (damage) {
                addBase(q, "scratch", "划痕", "车身划痕损失险", scratch, text(scratch), scratchRate(scratch), factor);
            } else {
                notQuoted(q, "scratch", "划痕险须与车损险同时投保");
            }
        }
        long driver = number(pkg, "driverAmount");
        if (driver > 0) {
            addBase(q, "driver", "司机", "车上人员责任险（司机）", driver, text(driver), driver * 0.0042, factor);
        }
        long passenger = number(pkg, "passengerAmount");
        if (passenger > 0) {
            addBase(q, "passenger", "乘客", "车上人员责任险（乘客）", passenger, text(passenger) + "/座",
                    passenger * 0.0027 * (q.seats - 1), factor);
        }
        if (bool(pkg, "spontaneousLoss")) {
            if (damage) {
                addBase(q, "spontaneousLoss", "自燃", "自燃损失险", q.carValue, text(q.carValue), q.carValue * 0.0015, factor);
            } else {
                notQuoted(q, "spontaneousLoss", "自燃险须与车损险同时投保");
            }
        }
        if (bool(pkg, "engine")) {
            if (damage) {
                addBase(q, "engine", "发动机", "发动机涉水损失险", 0, null, (459 + q.carValue * 0.01088) * 0.05, factor);
            } else {
                notQuoted(q, "engine", "发动机险须与车损险同时投保");
            }
        }
        // 不计免赔：按所附险种保费的比例，合为一项
        double iopSum = 0;
        String[][] iopRates = {{"thirdParty", "0.15"}, {"damage", "0.15"}, {"theft", "0.20"}, {"driver", "0.15"},
                {"passenger", "0.15"}, {"scratch", "0.15"}, {"engine", "0.15"}};
        for (String[] rate : iopRates) {
            if (bool(pkg, rate[0] + "Iop") && q.premium(rate[0]) > 0) {
                double iop = round(q.premium(rate[0]) * Double.parseDouble(rate[1]));
                q.iops.put(rate[0], iop);
                iopSum += iop;
            }
        }
        if (iopSum > 0) {
            addField(q, "iop", "base", "不计免赔", "不计免赔特约险", round(iopSum));
        }

        // 交强险与车船税：起保日超过期限时不可投保，车船税随交强险缴纳
        boolean compulsoryAsked = bool(pkg, "compulsory");
        boolean taxAsked = bool(pkg, "autoTax");
        if (compulsoryAsked && q.compulsoryStart.isAfter(today.plusDays(DAYS_AHEAD))) {
            notQuoted(q, "compulsory", "交强险距起保日超过" + DAYS_AHEAD + "天，暂不可投保");
            if (taxAsked) {
                notQuoted(q, "autoTax", "车船税随交强险缴纳，暂不可缴纳");
            }
        } else if (compulsoryAsked) {
            addField(q, "compulsoryPremium", "compulsory", "交强", "机动车交通事故责任强制保险", q.seats >= 6 ? 1100 : 950);
            if (taxAsked) {
                addField(q, "autoTax", "compulsory", "车船税", "车船税", q.seats >= 6 ? 660 : 480);
            }
        } else if (taxAsked) {
            notQuoted(q, "autoTax", "车船税须随交强险缴纳");
        }
        return q;
    }

    private static Field addField(Quote q, String name, String group, String shortName, String displayName, double premium) {
        Field f = new Field();
        f.name = name;
        f.group = group;
        f.shortName = shortName;
        f.displayName = displayName;
        f.premium = premium;
        q.fields.add(f);
        return f;
    }

    private static void addBase(Quote q, String name, String shortName, String displayName, long amount, String amountText,
                                double premium, double factor) {
        Field f = addField(q, name, "base", shortName, displayName, round(premium * factor));
        f.amountValue = amountText == null ? null : String.valueOf(amount);
        f.amountText = amountText;
    }

    private static void notQuoted(Quote q, String name, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("filedName", name);
        o.addProperty("originalAmount", "1");
        o.addProperty("enabled", false);
        o.addProperty("currentAmount", "0");
        o.addProperty("description", description);
        q.fieldStatus.add(o);
    }

    static double thirdPartyRate(long amount) {
        long[][] table = {{50000, 673}, {100000, 972}, {150000, 1110}, {200000, 1204}, {300000, 1359},
                {500000, 1631}, {1000000, 2124}, {1500000, 2400}, {2000000, 2600}, {2500000, 2800}, {3000000, 3000}};
        for (long[] row : table) {
            if (row[0] == amount) {
                return row[1];
            }
        }
        return 600 + amount * 0.0008;
    }

    static double scratchRate(long amount) {
        long[][] table = {{2000, 400}, {5000, 570}, {10000, 760}, {20000, 1140}};
        for (long[] row : table) {
            if (row[0] == amount) {
                return row[1];
            }
        }
        return amount * 0.08;
    }

    /** 金额文字：200000 为“20万”，123000 为“12.3万”，5000 为“5千”。 */
    static String text(long amount) {
        if (amount >= 10000) {
            String s = String.valueOf(amount / 10000.0);
            if (s.endsWith(".0")) {
                s = s.substring(0, s.length() - 2);
            }
            return s + "万";
        }
        if (amount % 1000 == 0) {
            return amount / 1000 + "千";
        }
        return amount + "元";
    }

    // ---- 读取车辆和方案的取值 ----

    /** 按 "auto.a.b" 路径取车辆的值（文字形式），没有为 null。 */
    static String value(JsonObject auto, String path) {
        JsonElement e = auto;
        String[] parts = path.split("\\.");
        for (int i = 1; i < parts.length; i++) {
            if (e == null || !e.isJsonObject()) {
                return null;
            }
            e = e.getAsJsonObject().get(parts[i]);
        }
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return null;
        }
        return e.getAsString();
    }

    /** 对象中一个键的文字值，没有为 null。 */
    static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static boolean bool(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() && e.getAsBoolean();
    }

    static long number(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || !e.isJsonPrimitive()) {
            return 0;
        }
        try {
            return (long) Double.parseDouble(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** 日期：接受 "2017-3-5"、"2017-03-05" 及带时间的写法，无法识别为 null。 */
    static LocalDate date(String s) {
        if (isEmpty(s)) {
            return null;
        }
        String[] parts = s.trim().split("[ T]")[0].split("[-/.]");
        if (parts.length != 3) {
            return null;
        }
        try {
            return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** 18 位身份证校验（含校验码）。 */
    static boolean validIdCard(String id) {
        if (id == null || !id.toUpperCase(Locale.ROOT).matches("\\d{17}[0-9X]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String checks = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if (checks.charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return false;
        }
        return date(id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14)) != null;
    }

    /** 身份证上的出生日期，无法识别为 null。 */
    static LocalDate birthday(String id) {
        if (id == null || id.length() != 18) {
            return null;
        }
        return date(id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14));
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }
}
