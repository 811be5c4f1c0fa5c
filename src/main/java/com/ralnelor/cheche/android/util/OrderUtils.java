/*
 * Maps a numeric order status code to its Chinese display label; codes 1 to 10 each have one.
 */
package com.ralnelor.cheche.android.util;

/**
 * 订单状态工具类
 */

public class OrderUtils {

    public static String getOrderStatus(int orderStatus) {
        String status = "";
        switch (orderStatus) {
            case 1:
                status = "等待付款";
                break;
            case 2:
                status = "创建";
                break;
            case 3:
                status = "出单中";
                break;
            case 4:
                status = "已配送";
                break;
            case 5:
                status = "订单完成";
                break;
            case 6:
                status = "订单取消";
                break;
            case 7:
                status = "核保失败";
                break;
            case 8:
                status = "订单过期";
                break;
            case 9:
                status = "退款成功";
                break;
            case 10:
                status = "退款中";
                break;
            // Zero, negatives and codes above 10 all land here, so callers that display the result
            // show blank text instead of failing.
            default:
                status = "";
                break;
        }
        return status;
    }

}
