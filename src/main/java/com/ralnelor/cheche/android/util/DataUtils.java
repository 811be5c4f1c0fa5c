/*
 * Formats and parses times as "yyyy-MM-dd HH:mm:ss" in the Chinese locale, and measures the span
 * between two such strings in milliseconds. Each call builds its own SimpleDateFormat.
 */
package com.ralnelor.cheche.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类，时间格式与服务器一致：yyyy-MM-dd HH:mm:ss
 */
public class DataUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private DataUtils() {
    }

    /**
     * 当前时间
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date());
    }

    /**
     * 支付剩余时间（毫秒）：从 createTime 到 expireTime。
     * 任一时间无法解析时返回0。
     */
    public static long doPayDeadLine(String createTime, String expireTime) {
        // A new formatter per call, because SimpleDateFormat keeps parse state and is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
        try {
            // The result is expire minus create. For example, 10:00:00 to 10:15:00 on the same day
            // gives 900000. It is negative when expireTime is earlier.
            return format.parse(expireTime).getTime() - format.parse(createTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
