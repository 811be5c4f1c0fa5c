/*
 * Turns a quote's type and price text into a double sort key: type "1" ranks by its parsed price,
 * while the other types get large fixed values that grow with the type.
 */
package com.ralnelor.cheche.android.util;

/**
 * 报价排序工具类
 */

public class QuoteStatusUtils {

    /**
     * Static and overwritten on every call; the method returns whatever this holds once the switch
     * ends.
     */
    private static double result = 99999999;
    private static int num = 99999999;

    // 类型"1"按价格排序（去掉末尾字符和"*"），其他类型按 num 的倍数排在后面
    public static double quoteSort(String quoteType, String quotePriceString) {

        switch (quoteType) {
            case "1":
                if (quotePriceString != null) {
                    // For example "3*56.5X" loses its last character and the star to give 356.5;
                    // an empty string makes substring throw, and non-numeric text throws
                    // NumberFormatException.
                    result = Double.parseDouble(quotePriceString.substring(0, quotePriceString.length() - 1).replace("*", ""));
                } else {
                    result = num;
                }
                break;
            case "2":
                result = num * 2;
                break;
            case "3":
                result = num * 3;
                break;
            case "4":
                result = num * 4;
                break;
            case "5":
                result = num * 5;
                break;
            case "6":
                result = num * 6;
                break;
            case "7":
                result = num * 7;
                break;
            default:
                // Computed in double, giving 9999999900.0; the int products above reach at most
                // num * 7 = 699999993, within int range.
                result = num * 100.0;
                break;
        }
        return result;
    }

}
