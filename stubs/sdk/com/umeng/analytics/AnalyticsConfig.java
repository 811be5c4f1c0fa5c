/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.AnalyticsConfig). Only the channel
 * lookup is kept: the channel id is the application's manifest meta-data "UMENG_CHANNEL", and
 * null when the manifest does not declare it.
 */
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AnalyticsConfig {

    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    private AnalyticsConfig() {
    }

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(CHANNEL_KEY) == null) {
                return null;
            }
            return String.valueOf(metaData.get(CHANNEL_KEY));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
