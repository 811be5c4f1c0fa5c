/*
 * Stores one preformatted refresh time string in private shared preferences and reads it back;
 * each save overwrites the previous value.
 */
package com.ralnelor.cheche.android.view.pulltorefresh;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存和读取列表上次刷新的时间(已格式化的文字)
 */
public class RefreshTime {

    private static final String PREFS_NAME = "refresh_time";
    private static final String KEY_TIME = "refresh_time";

    /**
     * Empty until a time has been saved.
     */
    public static String getRefreshTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_TIME, "");
    }

    public static void setRefreshTime(Context context, String time) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored by the time the method returns.
        sp.edit().putString(KEY_TIME, time).commit();
    }
}
