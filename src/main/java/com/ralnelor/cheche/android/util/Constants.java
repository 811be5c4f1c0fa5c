/*
 * App-wide mutable state and helpers kept in static fields: server URLs that JVM system properties
 * can override, screen-size defaults, the current user's agent string, phone, car, area, marketing
 * and coupon objects, image-loader options and an icon font. The font is loaded when the class
 * initializes, so CheCheApplication.getInstance() must already return the running application
 * before any member is first used. The price helpers parse numeric strings with Double.parseDouble
 * and format results to two decimals using the default locale. showInsPackageInfo uses
 * getCharPositions to find full-width parentheses and colors the text between each matched pair.
 */
package com.ralnelor.cheche.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.ralnelor.cheche.android.CheCheApplication;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.Auto;
import com.ralnelor.cheche.android.model.Coupon;
import com.ralnelor.cheche.android.model.Marketings;
import com.ralnelor.cheche.android.model.OpenArea;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 全局变量类
 *
 */

public class Constants {
    // 服务器地址，可由JVM系统属性改写（如指向本机的替身服务器）
    public static final String RootApiUrl = System.getProperty("RootApiUrl", "https://www.insurer.example/v1.3/");
    public static final String RootWebUrl = System.getProperty("RootWebUrl", "http://www.insurer.example/");
    public static final String WebSocketUri = System.getProperty("WebSocketUri", "www.insurer.example");

    /**
     * Starting values for the screen size in pixels.
     */
    public static int ScreenWidth = 480;
    public static int ScreenHeight = 852;

    /**
     * DeviceUuidUtils.getAgent(Context) treats null or "" here as not built yet and builds a fresh
     * agent string on every call until this field is filled.
     */
    public static String Agent = "";

    /**
     * Filled by DeviceUuidUtils.getAgent from the stored phone only when a device id is already
     * saved.
     */
    public static String UserPhone = "";

    public static String ServicePhoneNum = "4000000000";

    public static Auto userAuto = null;
    public static Auto cacheAuto = null;

    public static OpenArea openArea = null;
    public static Marketings marketing = null;

    public static Coupon gift = null;

    public static boolean isFromBuy = false;

    public static int pushTag = 0;

    public static boolean isSpecialOrder = false;

    //    SD卡上的应用目录
    public static String sdPath = Environment.getExternalStorageDirectory() + "/cheche/";

    /**
     * 配置ImageLoader
     */
    public static DisplayImageOptions optionsImageLoader = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_image)
            .showImageForEmptyUri(R.drawable.default_image)
            .showImageOnFail(R.drawable.default_image)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();
    /**
     * Same placeholders as optionsImageLoader, but nothing is cached in memory or on disk, so each
     * display loads the image again.
     */
    public static DisplayImageOptions optionsImageLoaderNoCash = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_image)
            .showImageForEmptyUri(R.drawable.default_image)
            .showImageOnFail(R.drawable.default_image)
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .considerExifParams(true)
            .build();

    //图标字体
    public static Typeface iconfont = Typeface.createFromAsset(CheCheApplication.getInstance().getAssets(), "iconfont/iconfont.ttf");

    /**
     * 屏幕适配
     */
    public static int dip2px(float dpValue, Context mContext) {
        // density is the pixel-per-dp factor, for example 1.5 on a 240-dpi screen.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, so 5px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕适配
     */
    public static int dip2px(Double dpValue, Context mContext) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // A null Double throws on unboxing.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 报价
     */
    @SuppressLint("DefaultLocale")
    public static String doQuotePrice(String rawPremium, String autoTax) {
        String quotePremium;

        // A null or non-numeric string throws here; nothing is caught.
        Double raw = Double.parseDouble(rawPremium);
        Double tax = Double.parseDouble(autoTax);

        // The tax part is kept as is and only the rest is marked up by 15%: raw 1000 and tax 300
        // give 300 + 700 × 1.15 = 1105.00.
        quotePremium = String.format("%.2f", tax + (raw - tax) * 1.15);

        return quotePremium;
    }

    /**
     * 折扣
     */
    @SuppressLint("DefaultLocale")
    public static String doDiscountPrice(String acPremium, String autoTax) {
        String discountPrice;

        Double ac = Double.parseDouble(acPremium);
        Double tax = Double.parseDouble(autoTax);

        // The difference between the marked-up price and the actual premium: ac 1000 and tax 300
        // give 700 × 1.15 + 300 − 1000 = 105.00.
        discountPrice = String.format("%.2f", (ac - tax) * 1.15 + tax - ac);

        return discountPrice;
    }

    /**
     * 优惠后价格
     */
    @SuppressLint("DefaultLocale")
    public static String doFinalPrice(String rawPremium, String coupon) {
        String finalPremium = rawPremium;
        // A null coupon returns rawPremium unchanged and unformatted; otherwise "1105.00" with
        // coupon "50" gives "1055.00".
        if (coupon != null) {
            finalPremium = String.format("%.2f", Double.parseDouble(rawPremium) - Double.parseDouble(coupon));
        }
        return finalPremium;
    }

    /**
     * 计算IOP总价
     */
    @SuppressLint("DefaultLocale")
    public static String doCalculationIopTotal(String iopBcf, String iopBzx, String iopBdj, String iopHc, String iopJs, String iopSj, String iopFd) {
        String totalPrice;

        Double tongCheSun = Double.parseDouble(iopBcf);
        Double sanZhe = Double.parseDouble(iopBzx);
        Double daoQiang = Double.parseDouble(iopBdj);
        Double heTong = Double.parseDouble(iopHc);
        Double siJi = Double.parseDouble(iopJs);
        Double chengKe = Double.parseDouble(iopSj);
        Double huaHen = Double.parseDouble(iopFd);

        // A failed parse of any one of the seven inputs throws before this sum is computed.
        totalPrice = String.format("%.2f", tongCheSun + sanZhe + daoQiang + heTong + siJi + chengKe + huaHen);

        return totalPrice;
    }

    /**
     * Same sum as the String overload for values that are already numeric; a null argument throws
     * on unboxing.
     */
    @SuppressLint("DefaultLocale")
    public static String doCalculationIopTotal(Double iopBcf, Double iopBzx, Double iopBdj, Double iopHc, Double iopJs, Double iopSj, Double iopFd) {
        String totalPrice;

        Double tongCheSun = iopBcf;
        Double sanZhe = iopBzx;
        Double daoQiang = iopBdj;
        Double heTong = iopHc;
        Double siJi = iopJs;
        Double chengKe = iopSj;
        Double huaHen = iopFd;

        totalPrice = String.format("%.2f", tongCheSun + sanZhe + daoQiang + heTong + siJi + chengKe + huaHen);

        return totalPrice;
    }

    /**
     * 验证金额是否大于0
     */
    public static boolean isAmountEffective(String commercialAmount) {
        // A non-numeric string throws; zero and negative amounts return false.
        Double amount = Double.parseDouble(commercialAmount);

        return amount > 0;
    }

    public static boolean isAmountEffective(Double commercialAmount) {
        Double amount = commercialAmount;

        return amount > 0;
    }

    /**
     * 格式化保额
     */
    public static String formatPremium(String premium) {
        // An empty string returns null; a null argument throws.
        if (premium.equals(""))
            return null;

        // The two origin labels are only wrapped in full-width parentheses, not parsed as numbers.
        if ((premium.equals("国产")) || premium.equals("进口"))
            return "（" + premium + "）";

        Double premiumInt = Double.parseDouble(premium);
        return formatPremium(premiumInt);
    }

    private static String formatPremium(Double premium) {
        double i;
        // Amounts of 10000 or more are shown in 万 units, smaller ones in 千 units, printed as a
        // double: 500000 gives "（50.0万）" and 500 gives "（0.5千）".
        if (premium >= 10000) {
            i = premium / 10000;
            return "（" + i + "万）";
        } else {
            i = premium / 1000;
            return "（" + i + "千）";
        }
    }

    /*
     * 保留两位小数
     */
    public static Double formatDouble(Double value) {
        // Math.round returns a long, which is cast back to double before dividing: 3.14159 gives
        // 314.159, then 314, then 3.14.
        return (double) Math.round(value * 100) / 100;
    }

    /*
     * 将String转为Double，为空或解析失败时返回0
     */
    public static Double strToDouble(String string) {
        // A null input gives 0.0 without logging; an unparseable string gives 0.0 after printing
        // the stack trace.
        if (string == null)
            return (double) (0);

        Double d = null;

        try {
            d = Double.parseDouble(string);
        } catch (Exception e) {
            e.printStackTrace();
            d = (double) (0);
        }

        return d;
    }

    /**
     * 将全角括号内的文字颜色设置为橙色
     */
    public static SpannableString showInsPackageInfo(String info) {
        SpannableString packageInfo = new SpannableString(info);
        // Opening and closing brackets are paired by order of appearance: the i-th '（' goes with
        // the i-th '）'.
        int[] start = Constants.getCharPositions(info, '（');
        int[] end = Constants.getCharPositions(info, '）');
        for (int i = 0; i < start.length; i++) {
            // Zero marks an unused slot in the positions array, so a '（' at index 0 is also
            // skipped.
            if (start[i] != 0) {
                // The span starts after the '（' and ends before the '）'; in "套餐（推荐）" it covers
                // index 3 to 5, coloring "推荐".
                packageInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9f00")), start[i] + 1, end[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return packageInfo;
    }

    private static int[] getCharPositions(String info, char myChar) {
        // The array is as long as the string and filled with zeros; matches fill it from the front
        // in order, and the rest stay 0.
        int[] positions = new int[info.length()];
        int start = 0;
        for (int i = 0; i < info.length(); i++) {
            if (info.charAt(i) == myChar) {
                positions[start++] = i;
            }
        }
        return positions;
    }


}
