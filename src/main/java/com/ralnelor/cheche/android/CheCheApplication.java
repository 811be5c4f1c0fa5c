/*
 * Sets up process-wide services once in onCreate (location service, vibrator, image loader, log
 * switch and analytics channel) and exposes the application object and its context through static
 * getters for code that has no Context of its own.
 */
package com.ralnelor.cheche.android;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import com.ralnelor.cheche.android.baidu.LocationService;
import com.ralnelor.cheche.android.util.L;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.AnalyticsConfig;

public class CheCheApplication extends Application {

    /**
     * Public and set in onCreate, so other code reaches it as getInstance().locationService once
     * the application has started.
     */
    public LocationService locationService;
    private Vibrator mVibrator;
    @SuppressLint("StaticFieldLeak")
    private static CheCheApplication instance;
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    /**
     * 友盟渠道id
     */
    public static String channel;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before any other setup step, so getInstance returns this object from here on;
        // both static getters return null until onCreate has run.
        instance = this;
        /***
         * 初始化定位sdk
         */
        locationService = new LocationService(getApplicationContext());
        //获取系统震动服务
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        //-----------ImageLoader配置---------------
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        // The loader must be initialised here, before any list adapter calls displayImage on
        // ImageLoader.getInstance().
        ImageLoader.getInstance().init(config);
        //-----------设置是否为调试模式---------------
        L.isDebug = BuildConfig.LOG_DEBUG;
        //-----------获取CheCheApplication的context环境---------------
        context = getApplicationContext();
        //-----------在这里获取全局友盟渠道id---------------
        channel = (AnalyticsConfig.getChannel(this) != null) ? AnalyticsConfig.getChannel(this) : "";

    }

    public static CheCheApplication getInstance() {
        return instance;
    }

    /**
     * 获取全局的context
     */
    public static Context getContext() {
        return context;
    }
}
