/*
 * Turns JSON strings from the server into the app's model objects and lists, with one static
 * method per target type, all going through the single shared Gson instance. List parsers build a
 * generic Type with a TypeToken and pass it to Gson; single-object parsers pass the model class.
 * Parse errors are caught inside each method and never reach the caller, so callers must check
 * what comes back: most methods give null, while a few give an empty object or list. Null or empty
 * input makes Gson return null without throwing, so even the methods with a fallback can return
 * null.
 */
package com.ralnelor.cheche.android.util;

import com.ralnelor.cheche.android.model.Address;
import com.ralnelor.cheche.android.model.Appointment;
import com.ralnelor.cheche.android.model.Areas;
import com.ralnelor.cheche.android.model.Auto;
import com.ralnelor.cheche.android.model.Banner;
import com.ralnelor.cheche.android.model.CancelReason;
import com.ralnelor.cheche.android.model.City;
import com.ralnelor.cheche.android.model.County;
import com.ralnelor.cheche.android.model.Coupon;
import com.ralnelor.cheche.android.model.DeliveryAddress;
import com.ralnelor.cheche.android.model.DifQuote;
import com.ralnelor.cheche.android.model.Event;
import com.ralnelor.cheche.android.model.HotEvent;
import com.ralnelor.cheche.android.model.IndexBanner;
import com.ralnelor.cheche.android.model.InsuranceCompany;
import com.ralnelor.cheche.android.model.InsurancePackage;
import com.ralnelor.cheche.android.model.Marketings;
import com.ralnelor.cheche.android.model.MindOrder;
import com.ralnelor.cheche.android.model.OpenArea;
import com.ralnelor.cheche.android.model.Order;
import com.ralnelor.cheche.android.model.OrderUploadImg;
import com.ralnelor.cheche.android.model.PaymentChannel;
import com.ralnelor.cheche.android.model.Policy;
import com.ralnelor.cheche.android.model.Province;
import com.ralnelor.cheche.android.model.Provincial;
import com.ralnelor.cheche.android.model.PurchaseOrder;
import com.ralnelor.cheche.android.model.QuoteResult;
import com.ralnelor.cheche.android.model.QuoteSupplementInfo;
import com.ralnelor.cheche.android.model.SupplementInfo;
import com.ralnelor.cheche.android.model.TopicInformation;
import com.ralnelor.cheche.android.model.UpdateInfo;
import com.ralnelor.cheche.android.model.UserOrder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析json工具类
 *
 */
public class JsonParser {

    /**
     * Default Gson, used by every parser below; with no naming policy set, JSON keys are matched
     * to model fields by their names as declared.
     */
    private static Gson gson = new Gson();

    public static GsonBuilder gsonBuilder = new GsonBuilder();

    /**
     * This and every other list parser here returns null for malformed JSON, for a top-level
     * object where an array is expected, and for null or empty input, because the exception is
     * swallowed and Gson itself yields null for empty input.
     */
    public static List<IndexBanner> parserIndexBanner(String result) {
        List<IndexBanner> mIndexBanner = null;
        try {
            // The anonymous TypeToken subclass keeps the full List<IndexBanner> type at runtime,
            // which erasure would otherwise drop; with a raw List, Gson would fill the list with
            // generic maps instead of IndexBanner objects.
            Type type = new TypeToken<List<IndexBanner>>() {
            }.getType();
            mIndexBanner = gson.fromJson(result, type);
        } catch (Exception e) {
        }
        return mIndexBanner;
    }

    /**
     * 解析首页活动数据
     */
    public static List<Event> parserEvents(String result) {
        // Nothing is logged on failure here, so a broken response and a missing body both reach
        // the caller as the same null.
        List<Event> mEvents = null;
        try {
            Type type = new TypeToken<List<Event>>() {
            }.getType();
            mEvents = gson.fromJson(result, type);
        } catch (Exception e) {
        }
        return mEvents;
    }

    public static List<HotEvent> parserHotEvents(String result) {
        List<HotEvent> mHotEvent = null;
        try {
            Type type = new TypeToken<List<HotEvent>>() {
            }.getType();
            mHotEvent = gson.fromJson(result, type);
        } catch (Exception e) {
        }
        return mHotEvent;
    }

    /**
     * 解析保险套餐列表
     */
    public static List<InsurancePackage> parserInsurancePackages(String result) {
        List<InsurancePackage> mPackages = null;
        try {
            Type type = new TypeToken<List<InsurancePackage>>() {
            }.getType();
            mPackages = gson.fromJson(result, type);
        } catch (Exception e) {
        }
        return mPackages;
    }

    /**
     * 解析保险套餐
     */
    public static InsurancePackage parserInsurancePackage(String result) {
        // Unlike the list parsers, a parse failure gives a fresh InsurancePackage from its no-arg
        // constructor, so callers get a non-null object with default field values; null or empty
        // input still returns null, because Gson does not throw for it.
        InsurancePackage mPackage;
        try {
            mPackage = gson.fromJson(result, InsurancePackage.class);
        } catch (Exception e) {
            mPackage = new InsurancePackage();
        }
        return mPackage;
    }

    /**
     * 解析首页广告数据
     */
    public static Banner parserBanner(String result) {
        Banner mBanner;
        try {

            mBanner = gson.fromJson(result, Banner.class);
        } catch (Exception e) {
            // Same fallback as parserInsurancePackage: malformed JSON gives an empty Banner, but
            // null or empty input still gives null.
            mBanner = new Banner();
        }
        return mBanner;
    }

    /**
     * 解析车辆数据
     */
    public static Auto parserAuto(String result) {
        Auto mAuto;
        try {
            mAuto = gson.fromJson(result, Auto.class);
        } catch (Exception e) {
            // The trace is printed before falling back to an empty Auto; printing does not change
            // what the method returns.
            e.printStackTrace();
            mAuto = new Auto();
        }
        return mAuto;
    }

    /**
     * 解析车辆列表数据
     */
    public static List<Auto> parserAutolist(String result) {
        List<Auto> autoList = null;
        try {
            Type type = new TypeToken<List<Auto>>() {
            }.getType();
            autoList = gson.fromJson(result, type);
        } catch (Exception e) {
        }
        return autoList;
    }

    /**
     * 解析报价结果
     */
    public static QuoteResult parserQuoteResult(String result) {
        // No fallback object here: a malformed quote prints its trace and the initial null is
        // returned.
        QuoteResult mQuoteResult = null;
        try {
            mQuoteResult = gson.fromJson(result, QuoteResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mQuoteResult;
    }

    /**
     * 解析车辆到店地址
     */
    public static List<Address> parserAddress(String result) {
        List<Address> mAddresses = null;
        try {
            Type type = new TypeToken<List<Address>>() {
            }.getType();
            mAddresses = gson.fromJson(result, type);
        } catch (Exception e) {
        }
        return mAddresses;
    }

    /**
     * 解析预约信息
     */
    public static List<Appointment> parserAppointment(String result) {
        List<Appointment> mAppointment = null;
        try {
            Type type = new TypeToken<List<Appointment>>() {
            }.getType();
            mAppointment = gson.fromJson(result, type);
        } catch (Exception e) {
        }
        return mAppointment;
    }

    /**
     * 解析红包（优惠券）
     */
    public static List<Coupon> parserCoupons(String result) {
        // Each element is built by Gson from the matching JSON object; a null entry in the array
        // stays null in the list.
        List<Coupon> mCoupons = null;
        try {
            Type type = new TypeToken<List<Coupon>>() {
            }.getType();
            mCoupons = gson.fromJson(result, type);
        } catch (Exception e) {
        }
        return mCoupons;
    }

    /**
     * 解析单个红包（优惠券）
     */
    public static Coupon parserCoupon(String result) {
        // Expects one coupon object; a JSON array here fails with a syntax exception and returns
        // null.
        Coupon mCoupons = null;
        try {
            mCoupons = gson.fromJson(result, Coupon.class);
        } catch (Exception e) {
        }
        return mCoupons;
    }


    /**
     * 解析商城
     */
    public static List<Marketings> parserMarketings(String result) {
        List<Marketings> mMarketingsList = null;
        try {
            Type type = new TypeToken<List<Marketings>>() {
            }.getType();
            mMarketingsList = gson.fromJson(result, type);
        } catch (Exception e) {
        }
        return mMarketingsList;
    }

    /**
     * 解析默认收货地址
     */
    public static DeliveryAddress parserDeliveryAddress(String result) {
        // A single object, not a list; any parse failure returns null with nothing logged.
        DeliveryAddress mAddress = null;
        try {
            mAddress = gson.fromJson(result, DeliveryAddress.class);
        } catch (Exception e) {
        }
        return mAddress;
    }

    //解析业务信息
    public static TopicInformation parserTopicInformation(String result) {
        TopicInformation mTopicInformation = null;
        try {
            mTopicInformation = gson.fromJson(result, TopicInformation.class);

        } catch (Exception e) {
        }
        return mTopicInformation;

    }


    // 保险公司
    public static List<InsuranceCompany> parserInsuranceCompany(String result) {
        List<InsuranceCompany> insuranceCompanies = null;
        try {
            Type type = new TypeToken<List<InsuranceCompany>>() {
            }.getType();
            insuranceCompanies = gson.fromJson(result, type);
        } catch (Exception e) {
        }
        return insuranceCompanies;
    }

    /**
     * 解析可开城市
     */
    public static List<OpenArea> parserOpenArea(String result) {
        // The empty list is kept only when Gson throws, for example for "{}" where an array is
        // expected; null or empty input makes fromJson return null, which overwrites it, so
        // callers can still receive null.
        List<OpenArea> openAreas = new ArrayList<OpenArea>();
        try {
            Type type = new TypeToken<List<OpenArea>>() {
            }.getType();
            openAreas = gson.fromJson(result, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return openAreas;
    }

    /**
     * 解析进行选定选区数据
     * list - city - provincial
     */

    public static List<Province> parserProvince(String resutl) {
        // Province, Provincial, City, County and Areas lists are parsed independently from
        // separate strings; nothing here links one level to the next, so each call needs that
        // level's own JSON array.
        List<Province> mProvinces = null;
        try {
            Type type = new TypeToken<List<Province>>() {
            }.getType();

            mProvinces = gson.fromJson(resutl, type);

        } catch (Exception e) {
        }
        return mProvinces;

    }

    public static List<Provincial> parserProvincial(String resutl) {
        List<Provincial> mProvincials = null;
        try {
            Type type = new TypeToken<List<Provincial>>() {
            }.getType();

            mProvincials = gson.fromJson(resutl, type);

        } catch (Exception e) {
        }
        return mProvincials;

    }

    public static List<City> parserCity(String resutl) {
        List<City> mCity = null;
        try {
            Type type = new TypeToken<List<City>>() {
            }.getType();

            mCity = gson.fromJson(resutl, type);

        } catch (Exception e) {
        }
        return mCity;

    }
    /**
     * 区县
     */
    public static List<County> parserCounty(String result){
        List<County> mCounty = null;
        try {
            Type type = new TypeToken<List<County>>() {
            }.getType();

            mCounty = gson.fromJson(result, type);

        } catch (Exception e) {
        }
        return mCounty;
    }


    public static List<Areas> parserAreas(String result){
        List<Areas> mAreas =  null;
        try{
            Type type = new TypeToken<List<Areas>>(){}.getType();
            mAreas = gson.fromJson(result,type);
        }catch (Exception e){
        }
        return mAreas;
    }




    // 支付渠道
    public static List<PaymentChannel> parserPaymentChannel(String result) {
        // Channels come back in the JSON array's order; null when parsing fails.
        List<PaymentChannel> mPaymentChannels = null;
        try {
            Type type = new TypeToken<List<PaymentChannel>>() {
            }.getType();
            mPaymentChannels = gson.fromJson(result, type);
        } catch (Exception e) {
        }
        return mPaymentChannels;
    }

    // 订单状态类型
    public static List<Order> parserOrder(String result) {
        // Each element is one Order as the server sent it; no filtering or sorting is done, so the
        // list keeps the JSON array's order.
        List<Order> orders = null;
        try {
            Type type = new TypeToken<List<Order>>() {
            }.getType();
            orders = gson.fromJson(result, type);
        } catch (Exception e) {
        }
        return orders;
    }

    // 报价补充信息
    public static ArrayList<QuoteSupplementInfo> parserQuoteSupplementInfo(String result) {

        // The TypeToken asks for a List, and Gson builds an ArrayList for List targets, which is
        // what lets the result be held in this ArrayList variable; null on failure, as elsewhere.
        ArrayList<QuoteSupplementInfo> mQuoteSupplementInfo = null;
        try {
            Type type = new TypeToken<List<QuoteSupplementInfo>>() {
            }.getType();
            mQuoteSupplementInfo = gson.fromJson(result, type);
        } catch (Exception e) {
        }

        return mQuoteSupplementInfo;
    }

    /**
     * 商品解析
     */
    public static ArrayList<Marketings> parserMarketingList(String result) {

        // Parses the same element type as parserMarketings but hands it back typed as an
        // ArrayList.
        ArrayList<Marketings> mMarketingList = null;
        try {
            Type type = new TypeToken<List<Marketings>>() {
            }.getType();
            mMarketingList = gson.fromJson(result, type);
        } catch (Exception e) {
        }

        return mMarketingList;
    }

    /**
     * 解析下单事需要补充信息
     */
    public static ArrayList<SupplementInfo> parserSupplementInfo(String result) {
        // Same ArrayList arrangement as parserQuoteSupplementInfo; null when parsing fails.
        ArrayList<SupplementInfo> mSupplementInfo = null;

        try {
            Type type = new TypeToken<List<SupplementInfo>>() {
            }.getType();
            mSupplementInfo = gson.fromJson(result, type);
        } catch (Exception e) {
        }
        return mSupplementInfo;
    }

    public static List<MindOrder> parserMindOrder(String result) {
        List<MindOrder> mindOrders = null;

        try {
            Type type = new TypeToken<List<MindOrder>>() {
            }.getType();
            mindOrders = gson.fromJson(result, type);
        } catch (Exception e) {
        }
        return mindOrders;
    }

    /**
     * 解析用户订单
     */
    public static List<UserOrder> parserUserOrders(String result) {

        // Unlike most list parsers, this one prints the stack trace on failure, but it still
        // returns null rather than an empty list.
        List<UserOrder> UserOrders = null;

        try {
            Type type = new TypeToken<List<UserOrder>>() {
            }.getType();
            UserOrders = gson.fromJson(result, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UserOrders;
    }


    /**
     * 解析用户单个订单
     */
    public static UserOrder parserUserOrder(String result) {
        // Expects a lone order object; passing the array meant for parserUserOrders fails and
        // returns null.
        UserOrder UserOrders = null;
        try {
            UserOrders = gson.fromJson(result, UserOrder.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UserOrders;
    }

    /**
     * 解析退款原因列表
     */
    public static List<CancelReason> parserCancelReason(String result) {

        List<CancelReason> CancelReasons = null;
        try {
            Type type = new TypeToken<List<CancelReason>>() {
            }.getType();
            CancelReasons = gson.fromJson(result, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CancelReasons;
    }

    /**
     * 解析保单列表
     */
    public static List<Policy> parserPolicylist(String result) {

        List<Policy> Policys = null;
        try {
            Type type = new TypeToken<List<Policy>>() {
            }.getType();
            Policys = gson.fromJson(result, type);
        } catch (Exception e) {
        }
        return Policys;
    }


    /**
     * 解析单个保单信息
     */
    public static Policy parserPolicy(String result) {

        Policy policy = null;
        try {
            policy = gson.fromJson(result, Policy.class);
        } catch (Exception e) {
        }
        return policy;
    }


    /**
     * 解析更新信息
     */
    public static UpdateInfo.DataBean parserUpdate(String result) {

        // Parses straight into the nested DataBean, so the string passed in must be the inner data
        // object's own JSON; a wrapped response would have its outer keys skipped by Gson, which
        // ignores keys it has no field for.
        UpdateInfo.DataBean dataBean = null;
        try {
            dataBean = gson.fromJson(result, UpdateInfo.DataBean.class);
        } catch (Exception e) {
        }
        return dataBean;
    }


    /**
     * 解析支付信息
     */
    public static PurchaseOrder parserPayTime(String result) {

        // Parses one PurchaseOrder object; null when the JSON is malformed or empty.
        PurchaseOrder payTime = null;
        try {
            payTime = gson.fromJson(result, PurchaseOrder.class);
        } catch (Exception e) {
        }
        return payTime;
    }


    /**
     * 我的订单上传行驶证
     */
    public static OrderUploadImg.DataBean parserOrderUpload(String result) {

        // Same arrangement as parserUpdate: the string must be the DataBean's own JSON, since Gson
        // skips keys it has no field for.
        OrderUploadImg.DataBean dataBean = null;
        try {
            dataBean = gson.fromJson(result, OrderUploadImg.DataBean.class);
        } catch (Exception e) {
        }
        return dataBean;
    }



    /**
     * Null on failure with nothing logged, matching the other single-object parsers that have no
     * fallback.
     */
    public static DifQuote parserDifQuote(String result) {

        DifQuote difQuote = null;
        try {
            difQuote = gson.fromJson(result, DifQuote.class);
        } catch (Exception e) {
        }
        return difQuote;
    }


}
