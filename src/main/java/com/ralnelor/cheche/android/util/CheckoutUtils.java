/*
 * Static checks for form input, each testing the whole string. Only IDCardValidate returns a
 * message instead of a boolean, with "true" meaning valid. The plate and VIN checks uppercase with
 * Locale.US first. The ID check runs length, digits, area code, birth date and, for 18 characters,
 * the check code in that order, returning the first failure.
 */
package com.ralnelor.cheche.android.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * 输入校验工具类：姓名、手机号、车牌号、发动机号、车辆识别代号、身份证号。
 */
public class CheckoutUtils {

    // 车牌号开头的省份简称
    private static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";

    // 身份证前两位：省级行政区划代码
    private static final String[] ID_AREA_CODES = {"11", "12", "13", "14", "15", "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51",
            "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91"};

    // 18位身份证前17位的加权因子（GB 11643，ISO 7064 MOD 11-2）
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    // 加权和模11的余数0~10对应的校验码
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private CheckoutUtils() {
    }

    /**
     * 中文姓名：2到15个汉字，少数民族姓名可用间隔号“·”分隔
     */
    public static boolean validateName(String name) {
        // The length includes the separator dot, so two characters joined by a dot count as 3.
        return name.length() >= 2 && name.length() <= 15
                && name.matches("[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*");
    }

    /**
     * 大陆手机号：1开头，第二位3~9，共11位数字
     */
    public static boolean isMobile(String mobile) {
        // matches needs the whole string, so a leading +86 or surrounding spaces fail.
        return mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * 车牌号：省份简称 + 发牌机关字母 + 5位字母数字（末位可为挂、学、警、港、澳），
     * 或新能源车牌：省份简称 + 字母 + 6位（小型车 D/F 开头，大型车 D/F 结尾）。
     * 字母不分大小写（输入框只是显示成大写），不含 I 和 O。
     */
    public static boolean validateLicenseNo(String licenseNo) {
        String plate = licenseNo.toUpperCase(Locale.US);
        // Shorter input is rejected before charAt(0) and substring, so at least 7 characters are
        // present.
        if (plate.length() < 7 || PROVINCES.indexOf(plate.charAt(0)) < 0) {
            return false;
        }
        String rest = plate.substring(1);
        // 普通车牌
        if (rest.matches("[A-HJ-NP-Z][A-HJ-NP-Z0-9]{4}[A-HJ-NP-Z0-9挂学警港澳]")) {
            return true;
        }
        // 新能源小型车
        if (rest.matches("[A-HJ-NP-Z][DF][A-HJ-NP-Z0-9]\\d{4}")) {
            return true;
        }
        // 新能源大型车
        return rest.matches("[A-HJ-NP-Z]\\d{5}[DF]");
    }

    /**
     * 发动机号：4到20位字母数字，中间可带连字符“-”
     */
    public static boolean validateEngineNo(String engineNo) {
        // One leading and one trailing alphanumeric around 2 to 18 middle characters gives 4 to 20
        // in total, and a hyphen can never be first or last.
        return engineNo.matches("[A-Za-z0-9][A-Za-z0-9-]{2,18}[A-Za-z0-9]");
    }

    /**
     * 车辆识别代号（VIN）：17位字母数字，不含 I、O、Q
     */
    public static boolean validateVinNo(String vinNo) {
        return vinNo.toUpperCase(Locale.US).matches("[A-HJ-NPR-Z0-9]{17}");
    }

    /**
     * 身份证校验：15位（老证，全数字）或18位（前17位数字，末位为校验码，X 不分大小写）。
     * 校验地区码、出生日期，18位还校验校验码。
     *
     * @return 有效时返回 "true"，否则返回错误提示
     */
    public static String IDCardValidate(String idCard) {
        if (idCard.length() != 15 && idCard.length() != 18) {
            return "身份证号码长度应该为15位或18位";
        }
        String digits = idCard.length() == 18 ? idCard.substring(0, 17) : idCard;
        if (!digits.matches("\\d+")) {
            return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字";
        }
        boolean areaOk = false;
        for (String code : ID_AREA_CODES) {
            if (code.equals(digits.substring(0, 2))) {
                areaOk = true;
                break;
            }
        }
        if (!areaOk) {
            return "身份证地区编码错误";
        }
        // 15位老证的出生年份只有后两位，均为19xx年
        String birthday = idCard.length() == 18 ? digits.substring(6, 14) : "19" + digits.substring(6, 12);
        if (!isBirthdayValid(birthday)) {
            return "身份证出生日期无效";
        }
        if (idCard.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (digits.charAt(i) - '0') * ID_WEIGHTS[i];
            }
            // Example: a weighted sum of 189 leaves 189 % 11 = 2, so the last character must be
            // 'X' or, through toUpperCase, 'x'.
            char check = ID_CHECK_CODES[sum % 11];
            if (Character.toUpperCase(idCard.charAt(17)) != check) {
                return "身份证无效，不是合法的身份证号码";
            }
        }
        return "true";
    }

    /**
     * yyyyMMdd 必须是真实存在的日期，不早于1900年，不晚于今天
     */
    private static boolean isBirthdayValid(String birthday) {
        // parseInt cannot fail here because the caller has already checked that these eight
        // characters are digits.
        int year = Integer.parseInt(birthday.substring(0, 4));
        int month = Integer.parseInt(birthday.substring(4, 6));
        int day = Integer.parseInt(birthday.substring(6, 8));
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the time fields, so the final comparison uses midnight at the start of the
        // birthday.
        calendar.clear();
        // Anchoring to day 1 first lets getActualMaximum report the month's real length, e.g. 28
        // for February 2001 and 29 for February 2000, so 20010229 is rejected.
        calendar.set(year, month - 1, 1);
        if (day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // Compares against the current moment; since the birthday is taken at midnight, a date of
        // today passes and tomorrow fails.
        return !calendar.after(Calendar.getInstance());
    }
}
