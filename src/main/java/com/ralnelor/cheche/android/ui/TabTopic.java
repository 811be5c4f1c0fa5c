/*
 * Drives the home tab of a car-insurance app: it shows the chosen city's marketing events, a top
 * banner, image rows, FAQ entries, a promotion gallery and an unpaid-order reminder, and turns a
 * typed licence plate into the purchase flow. On the first onActivityCreated it binds views and
 * settles the current area from a vehicle cached in shared preferences or from a fixed default. It
 * then issues Volley GET requests whose listeners fill views when the reply's code is 200. The
 * field openArea is the shared state: setAreas, setLocation and doneSelectCity set it, and
 * getEventsDatas checks it on reply so events for a city left meanwhile are discarded and fetched
 * again. Requests carry tags that onDestroy cancels, and the root view is kept across view
 * recreation.
 */
package com.ralnelor.cheche.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.CheCheApplication;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.adapter.GalleryAdapter;
import com.ralnelor.cheche.android.adapter.MarketingAdapter;
import com.ralnelor.cheche.android.model.Auto;
import com.ralnelor.cheche.android.model.Marketings;
import com.ralnelor.cheche.android.model.MindOrder;
import com.ralnelor.cheche.android.model.OpenArea;
import com.ralnelor.cheche.android.model.SupplementInfo;
import com.ralnelor.cheche.android.model.TopicInfoDetail;
import com.ralnelor.cheche.android.model.TopicInformation;
import com.ralnelor.cheche.android.util.AllCapTransformationMethod;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.CheckoutUtils;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.util.L;
import com.ralnelor.cheche.android.util.SharedPreferencesUtils;
import com.ralnelor.cheche.android.view.CheCheServiceDialog;
import com.ralnelor.cheche.android.view.MyGallery;
import com.ralnelor.cheche.android.view.MyListView;
import com.ralnelor.cheche.android.view.PagerIndicatorView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TabTopic extends Fragment {

    /**
     * Inflated once and returned by every later onCreateView, so the views bound in findViews and
     * the listeners from setListener stay valid after the fragment's view is torn down and
     * rebuilt.
     */
    private View rootView;
    /**
     * True until the first onActivityCreated has bound views and started the loads. It stops that
     * setup from running twice on the reused root view and keeps setUserVisibleHint from touching
     * views before they exist.
     */
    private boolean isInit = true;
    private MyGallery mGallery;
    private PagerIndicatorView pageView;
    private Handler mHandler;
    /**
     * Set to true on ACTION_DOWN and to false on ACTION_UP by the gallery's touch listener.
     */
    private boolean mOnTouch = false;
    private TextView tvBuy, tvOrder, tvManager, tvCoupons, tvCount, tvCityName, tvCityChoice, tvDialog, tvCityPlateNo;
    private LinearLayout layoutOrder, layoutManager, layoutCoupons, llayoutDialog, llayoutCompany, llayoutService, llayoutAnswer;
    private RelativeLayout rlayoutService;
    private ImageView imgDialog, imgBanner;
    private GalleryAdapter adapterUserRecommend;
    private Button btnBuy;
    private EditText etPlateNo;
    /**
     * Set by the buy button after a valid plate; doneSelectCity reads it to decide whether to put
     * the saved plate back, then resets it to false.
     */
    private boolean isClick = false;
    /**
     * Only the key true is ever used; it holds the trimmed plate text from the last valid buy
     * click, without the region prefix.
     */
    private HashMap<Boolean, String> etCode = new HashMap<Boolean, String>();
    private TextView tvRecordOne, tvRecordTwo, tvRecordThree;
    /**
     * Unpaid orders from getOrder; the head entry is the one shown in the reminder bar, and the
     * dialog click handlers remove it to move on to the next.
     */
    private List<MindOrder> listOrder;
    /**
     * Tick counter for the gallery runnable; the gallery advances on even values, so once every
     * two ticks.
     */
    private int recLen = 0;

    private int position = 0;
    /**
     * In-flight guards for getInfomations and getEventsDatas, cleared on both the success path and
     * the error path. Volley delivers responses on the main thread, so reads and writes here do
     * not race with the click and lifecycle code.
     */
    private boolean isInfomationLoading = false, isEventsLoading = false;
    /**
     * Area currently in use for the plate prefix, the city label and the events request.
     * setDefaultArea writes into this same object, while doneSelectCity and setAreas may swap in a
     * different object.
     */
    private OpenArea openArea = new OpenArea();
    /**
     * Only the key true is used: it holds the area that matched the located city in setLocation,
     * and it is passed to SelectCityActivity as "getLocation". Until such a match happens the map
     * is empty and get(true) gives null.
     */
    private HashMap<Boolean, OpenArea> mCity = new HashMap<Boolean, OpenArea>();
    /**
     * Receives every area list parsed by setLocation's responses; setLocation scans it for the
     * located city's name.
     */
    private List<OpenArea> listOpenArea = new ArrayList<OpenArea>();
    /**
     * Events for the current area, and also the list behind lvEvent's adapter, so item positions
     * in the click handler index into it directly.
     */
    private List<Marketings> listMarketings;
    private MyListView lvEvent;
    /**
     * Drives the gallery runnable's one-second reposting.
     */
    private Handler handler = new Handler();
    private String currentCity;

    /**
     * Returns the same root view on each call; the first call inflates it without a parent so it
     * can be attached wherever the fragment is placed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_topic, null);
        }
        return rootView;
    }

    /**
     * Runs the one-time setup on the first call only. findViews must come first because setAreas,
     * through doneSelectCity, writes into the city labels and the plate field, and every request
     * listener writes into bound views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isInit) {
            findViews();
            setAreas();
            // Usually a no-op: setAreas has already started the events request through
            // doneSelectCity, so isEventsLoading is set and this call returns without sending a
            // second request.
            getEventsDatas();
            getInfomations();
            // The user count is fetched once here; setUserVisibleHint does not retry it.
            getCount();
            setListener();
            isInit = false;
        }
    }

    /**
     * Called when the tab becomes visible or hidden, possibly before onActivityCreated. After
     * setup it retries the sections whose first load left nothing on screen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            if (!isInit) {
                // An empty service row is taken as a sign that getInfomations has not filled the
                // page yet, for example after a failed request. A reply with an empty service list
                // also leaves the row empty, so the request then repeats each time the tab is
                // shown.
                if (llayoutService.getChildCount() == 0) {
                    getInfomations();
                }
                // Covers both a failed events request, where the list is still null, and a reply
                // that parsed to an empty list.
                if (listMarketings == null || listMarketings.size() == 0) {
                    getEventsDatas();
                }
            }
        }
    }


    /**
     * Receives the located city name, fetches the full area list and, when no vehicle is cached,
     * makes the area whose name equals that city the current one. A null or empty name is ignored
     * before anything changes.
     */
    public void setLocation(final String city) {
        if (city == null || city.equals("")) {
            return;
        }
        currentCity = city;
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "areas/list").buildUpon();
        builder.appendQueryParameter("versionMillis", "0");

        JsonObjectRequest qutesRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        L.e("222222222", response.toString());
                        try {
                            // Only a reply whose code is 200 is used; any other code, or a missing
                            // key that throws JSONException, leaves the areas and views unchanged.
                            if (response.getInt("code") == 200) {
                                List<OpenArea> listCach = JsonParser.parserOpenArea(response.getJSONObject("data").getString("areaList"));
                                listOpenArea.addAll(listCach);
                                // The loop variable shadows the field openArea, which is why the
                                // field is reached below as TabTopic.this.openArea.
                                for (OpenArea openArea : listOpenArea) {
                                    // A cached vehicle takes precedence over location: while
                                    // Constants.cacheAuto is set, the located city never replaces
                                    // the area that setAreas chose.
                                    if (openArea.getName().equals(city) && Constants.cacheAuto == null) {
                                        // Copies the matched area's fields into the current area
                                        // object instead of replacing it; mCity keeps the matched
                                        // object itself for the city picker.
                                        setDefaultArea(openArea);
                                        mCity.put(true, openArea);
                                        // Passes the current area to itself. With no cached
                                        // vehicle, doneSelectCity takes its else branch, clears
                                        // the plate field, shows the new prefix and name, and asks
                                        // getEventsDatas for the new area.
                                        doneSelectCity(TabTopic.this.openArea);
                                    }
                                }
                                // Debug builds only: a long toast reports which city the location
                                // produced.
                                if (L.isDebug) {
                                    Toast.makeText(getContext(), city == null ? "未获取到定位" : "当前城市为：" + city, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // When Constants.Agent is non-empty, the request sends a map holding only a User-Agent
            // header with that value; otherwise it keeps Volley's default headers for the request.
            // Most requests in this class use the same override.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;
                if (!Constants.Agent.equals("")) {
                    headers = new HashMap<>();
                    headers.put("User-Agent", Constants.Agent);
                } else {
                    headers = super.getHeaders();
                }
                return headers;
            }
        };
        // Tagged apart from the other requests so onDestroy can cancel it by its own tag.
        qutesRequest.setTag("setLocation");
        AppRequestQueue.getInstance().getRequestQueue().add(qutesRequest);

    }

    /**
     * Settles the starting area from the vehicle saved in the "cachAuto" preferences under the key
     * "auto", then applies it to the views and starts the events load.
     */
    public void setAreas() {
        //没有缓存的车辆时默认北京，否则使用缓存车辆的城市
        SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(getContext(), "cachAuto");
        // Stores the cached vehicle in the shared Constants.cacheAuto; setLocation and
        // doneSelectCity read it later to decide whether the location or the vehicle's area wins.
        Constants.cacheAuto = preferencesUtils.getObject("auto", Auto.class);
        if (Constants.cacheAuto == null) {
            setDefaultArea(null);
        } else {
            // Builds a fresh area object from the cached vehicle's area id, name and short code,
            // replacing the default object.
            openArea = new OpenArea(Constants.cacheAuto.getArea().getId(), Constants.cacheAuto.getArea().getName(), Constants.cacheAuto.getArea().getShortCode());
        }


        // Passing openArea to doneSelectCity makes the ids match, so with a cached vehicle the
        // plate field is filled from that vehicle. Example: plate "京A12345" with short code "京"
        // appears as "A12345" beside a prefix label "京".
        doneSelectCity(openArea);
    }

    /**
     * Writes into the existing openArea object rather than assigning a new one. A non-null area
     * has its id, pinyin, name, simple pinyin and short code copied; null loads the fixed default
     * values written below.
     */
    private void setDefaultArea(OpenArea area) {

        if (area != null) {
            openArea.setId(area.getId());
            openArea.setPinyin(area.getPinyin());
            openArea.setName(area.getName());
            openArea.setSimplePinyin(area.getSimplePinyin());
            openArea.setShortCode(area.getShortCode());
        } else {
            openArea.setId(110000);
            openArea.setPinyin("beijing");
            openArea.setName("北京市");
            openArea.setSimplePinyin("bj");
            openArea.setShortCode("京");
        }

    }

    /**
     * Loads marketing events for the current area into lvEvent. Only one request runs at a time: a
     * call made while one is pending returns at once, and the pending reply refetches if the area
     * has moved on in between.
     */
    private void getEventsDatas() {
        if (!isEventsLoading) {
            isEventsLoading = true;
            // The area id is captured at send time so that the reply can be compared with whatever
            // area is current when it arrives.
            final int areaId = openArea.getId();
            Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "marketings/" + areaId + "/marketing").buildUpon();
            JsonObjectRequest activityRequest = new JsonObjectRequest(
                    Request.Method.GET, builder.toString(), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A reply for an area the user has already left is not shown.
                                // Example: the request is sent for area 110000 and the city
                                // changes to another id meanwhile; the ids differ, so the list and
                                // adapter are left alone and the refetch below runs.
                                if (response.getInt("code") == 200 && areaId == openArea.getId()) {
                                    listMarketings = JsonParser.parserMarketings(response.getString("data"));
                                    if (listMarketings != null) {
                                        // A new adapter is set on each accepted reply, replacing
                                        // the rows for the previous area.
                                        MarketingAdapter marketingAdapter = new MarketingAdapter(getContext(), listMarketings);
                                        lvEvent.setAdapter(marketingAdapter);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The flag is cleared before the refetch check below; otherwise the
                            // recursive getEventsDatas call would see a load in progress and
                            // return without sending anything.
                            isEventsLoading = false;
                            // 加载期间换了城市：这次的活动作废，按现在的城市重新获取
                            if (areaId != openArea.getId()) {
                                getEventsDatas();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clearing the flag lets a later visibility change or city change try again;
                    // no retry is made from here.
                    isEventsLoading = false;
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers;
                    if (!Constants.Agent.equals("")) {
                        headers = new HashMap<>();
                        headers.put("User-Agent", Constants.Agent);
                    } else {
                        headers = super.getHeaders();
                    }
                    return headers;
                }
            };
            activityRequest.setTag("tabtopic");
            AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
        }
    }

    /**
     * Binds every view field from getView(), so it needs onCreateView to have returned the root.
     * It also styles the icon text views and sizes the banner.
     */
    private void findViews() {
        mGallery = (MyGallery) getView().findViewById(R.id.gallery);
        pageView = (PagerIndicatorView) getView().findViewById(R.id.pageView);
        // Starts with four indicator pages; setUserRecommendView replaces this with the promotion
        // count once data arrives.
        pageView.setTotalPage(4);
        rlayoutService = (RelativeLayout) getView().findViewById(R.id.rlayout_topic_service);

        layoutOrder = (LinearLayout) getView().findViewById(R.id.llayout_topic_order);
        layoutManager = (LinearLayout) getView().findViewById(R.id.llayout_topic_manager);
        layoutCoupons = (LinearLayout) getView().findViewById(R.id.llayout_topic_conpons);

        tvBuy = (TextView) getView().findViewById(R.id.tv_topic_buy);
        tvOrder = (TextView) getView().findViewById(R.id.tv_topic_order);
        tvManager = (TextView) getView().findViewById(R.id.tv_topic_manager);
        tvCoupons = (TextView) getView().findViewById(R.id.tv_topic_conpons);
        // These four text views render glyphs from the shared Constants.iconfont typeface.
        tvBuy.setTypeface(Constants.iconfont);
        tvOrder.setTypeface(Constants.iconfont);
        tvManager.setTypeface(Constants.iconfont);
        tvCoupons.setTypeface(Constants.iconfont);

        tvCount = (TextView) getView().findViewById(R.id.tv_topic_count);
        tvCityName = (TextView) getView().findViewById(R.id.tv_topic_cityname);
        tvCityChoice = (TextView) getView().findViewById(R.id.tv_topic_citychoice);
        tvDialog = (TextView) getView().findViewById(R.id.tv_topic_dialog);
        imgDialog = (ImageView) getView().findViewById(R.id.img_topic_dialog);
        llayoutDialog = (LinearLayout) getView().findViewById(R.id.llayout_topic_dialog);
        llayoutCompany = (LinearLayout) getView().findViewById(R.id.llayout_topic_company);
        llayoutService = (LinearLayout) getView().findViewById(R.id.llayout_topic_service);
        llayoutAnswer = (LinearLayout) getView().findViewById(R.id.llayout_topic_answer);
        lvEvent = (MyListView) getView().findViewById(R.id.lv_topic_events);
        btnBuy = (Button) getView().findViewById(R.id.btn_topic_buy);
        etPlateNo = (EditText) getView().findViewById(R.id.et_topic_licenseplateno);
        etPlateNo.setTransformationMethod(new AllCapTransformationMethod());
        tvCityPlateNo = (TextView) getView().findViewById(R.id.tv_topic_cityplateno);
        imgBanner = (ImageView) getView().findViewById(R.id.img_tabtopic_banner);
        // The banner fills the width and keeps a 75:49 width-to-height ratio, computed in whole
        // pixels.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imgBanner.getLayoutParams();
        param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        WindowManager mWm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Integer arithmetic truncates: a 1080-pixel-wide display gives 1080 * 49 / 75 = 52920 /
        // 75 = 705 pixels of height.
        param.height = mWm.getDefaultDisplay().getWidth() * 49 / 75;
        imgBanner.setLayoutParams(param);
        tvRecordOne = (TextView) getView().findViewById(R.id.tv_tabtopic_recordone);
        tvRecordTwo = (TextView) getView().findViewById(R.id.tv_tabtopic_recordtwo);
        tvRecordThree = (TextView) getView().findViewById(R.id.tv_tabtopic_recordthree);
    }

    /**
     * Attaches all click, touch and selection handlers; it is called once, from the first
     * onActivityCreated, after findViews.
     */
    private void setListener() {


        btnBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check runs on the prefix label joined with the typed rest, so for prefix "京"
                // and text "A12345" the string "京A12345" is validated.
                if (!CheckoutUtils.validateLicenseNo(tvCityPlateNo.getText().toString() + etPlateNo.getText().toString())) {
                    Toast.makeText(getContext(), "请检查车牌号格式", Toast.LENGTH_SHORT).show();
                } else {
                    Constants.marketing=null;//用户点击直接购买按钮，清除营销活动
                    // Records the click and the trimmed plate so that a later doneSelectCity for
                    // the same area can put this text back into the field.
                    isClick = true;
                    etCode.put(isClick, etPlateNo.getText().toString().trim());
                    Intent intent = new Intent();
                    intent.setClass(getContext(), BuyAutoInsActivity.class);
                    Bundle bundle = new Bundle();
                    // The purchase screen receives the current area under "areas" and the plate as
                    // typed, without the prefix, under "plateNo".
                    bundle.putSerializable("areas", openArea);
                    intent.putExtras(bundle);
                    intent.putExtra("plateNo", etPlateNo.getText().toString());
                    startActivity(intent);
                }
                // The analytics event is sent after the if/else, so it fires on every click,
                // including clicks with an invalid plate.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Android-Channel", CheCheApplication.channel);
                MobclickAgent.onEvent(getContext(), "shouye-baojia", map);
            }


        });

        // Opens the city picker with request code 1 and hands it the located area from mCity,
        // which is null until setLocation has matched a city.
        tvCityChoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                intent.setClass(getActivity(), SelectCityActivity.class);
                b.putSerializable("getLocation", mCity.get(true));
                intent.putExtras(b);
                startActivityForResult(intent, 1);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Android-Channel", CheCheApplication.channel);
                MobclickAgent.onEvent(getContext(), "shouye-chengshi", map);
            }
        });
        // Tapping the plate prefix opens the same city picker; unlike the city label, it sends no
        // analytics event.
        tvCityPlateNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                intent.setClass(getActivity(), SelectCityActivity.class);
                b.putSerializable("getLocation", mCity.get(true));
                intent.putExtras(b);
                startActivityForResult(intent, 1);

            }
        });


        // Acts only once getOrder has loaded a list. It opens the login screen when
        // Constants.UserPhone is empty and otherwise opens MainActivity with extra tab 1. It then
        // drops the order just shown and either shows the next one or hides the bar.
        tvDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listOrder != null) {
                    Intent intent = new Intent();
                    if (Constants.UserPhone.equals("")) {
                        intent.setClass(getContext(), LoginActivity.class);
                    } else {
                        intent.putExtra("tab", 1);
                        intent.setClass(getContext(), MainActivity.class);
                    }
                    startActivity(intent);
                    // The bar appears only while the list has entries, so a click normally finds a
                    // head to remove; the next order's plate then replaces the text.
                    listOrder.remove(0);
                    if (listOrder.size() > 0) {
                        llayoutDialog.setVisibility(View.VISIBLE);
                        tvDialog.setText("您的爱车" + listOrder.get(0).getQuoteRecord().getAuto().getLicensePlateNo() + "有一笔车险订单未支付，请查看");
                    } else {
                        llayoutDialog.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Dismisses the current reminder without navigating, moving on to the next unpaid order or
        // hiding the bar when none remain.
        imgDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listOrder != null) {
                    listOrder.remove(0);
                    if (listOrder.size() > 0) {
                        llayoutDialog.setVisibility(View.VISIBLE);
                        tvDialog.setText("您的爱车" + listOrder.get(0).getQuoteRecord().getAuto().getLicensePlateNo() + "有一笔车险订单未支付，请查看");
                    } else {
                        llayoutDialog.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Shows the customer service dialog and logs the tap.
        rlayoutService.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheCheServiceDialog dialog = new CheCheServiceDialog(getActivity());
                dialog.show();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Android-Channel", CheCheApplication.channel);
                MobclickAgent.onEvent(getContext(), "shouye-kefu", map);
            }
        });

        // The order list requires a logged-in user: with Constants.UserPhone empty, the login
        // screen opens instead. The analytics event is logged either way.
        layoutOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (Constants.UserPhone.equals("")) {
                    intent.setClass(getContext(), LoginActivity.class);
                } else {
                    intent.setClass(getContext(), OrderActivity.class);
                }
                startActivity(intent);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Android-Channel", CheCheApplication.channel);
                MobclickAgent.onEvent(getContext(), "shouye-xubaotixing", map);
            }
        });
        // Opens ReinsuranceActivity directly, without the login check that the neighbouring
        // entries apply.
        layoutManager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(getContext(), ReinsuranceActivity.class);
                startActivity(in);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Android-Channel", CheCheApplication.channel);
                MobclickAgent.onEvent(getContext(), "shouye-lipei", map);
            }
        });
        // Coupons follow the same login rule as orders: an empty Constants.UserPhone sends the
        // user to LoginActivity.
        layoutCoupons.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (Constants.UserPhone.equals("")) {
                    intent.setClass(getContext(), LoginActivity.class);
                } else {
                    intent.setClass(getContext(), MyCouponActivity.class);
                }
                startActivity(intent);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Android-Channel", CheCheApplication.channel);
                MobclickAgent.onEvent(getContext(), "shouye-youhuiquan", map);
            }
        });
        mGallery.setHorizontalFadingEdgeEnabled(false);
        // Returning false leaves the event unconsumed, so the gallery still scrolls and flings;
        // the listener only tracks whether a finger is down.
        mGallery.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    mOnTouch = true;
                } else if (action == MotionEvent.ACTION_UP) {
                    mOnTouch = false;
                }
                return false;
            }
        });
        // Keeps the page indicator on the gallery's selected position.
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                pageView.setCurrentPage(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Every tap stores the tapped marketing in Constants.marketing for the next screen. Type
        // id 3 goes straight to the purchase screen with the current area and plate; other types
        // open their URL in EventActivity.
        lvEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listMarketings.get(position).getActivityTypeId() == 3) {//直通车营销活动
                    Constants.marketing = listMarketings.get(position);
                    Intent intent = new Intent();
                    intent.setClass(getContext(), BuyAutoInsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("areas", openArea);
                    intent.putExtras(bundle);
                    intent.putExtra("plateNo", etPlateNo.getText().toString());
                    startActivity(intent);
                    HashMap<String, String> map = new HashMap<String, String>();
                    // The conditional yields the URL or null either way, so the analytics map
                    // always gets the raw URL value.
                    map.put("url", listMarketings.get(position).getUrl() != null ? listMarketings.get(position).getUrl() : null);
                    map.put("Android-Channel", CheCheApplication.channel);
                    MobclickAgent.onEvent(getContext(), "shouye-zhitongche", map);
                } else {
                    Constants.marketing = listMarketings.get(position);
                    // An event with a null or empty URL opens nothing, even though
                    // Constants.marketing has already been set to it.
                    if (listMarketings.get(position).getUrl() != null && !listMarketings.get(position).getUrl().equals("")) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), EventActivity.class);
                        intent.putExtra("title", listMarketings.get(position).getName());
                        intent.putExtra("event", listMarketings.get(position).getUrl());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("areas", openArea);
                        intent.putExtras(bundle);
                        intent.putExtra("plateNo", etPlateNo.getText().toString());
                        startActivity(intent);
                    }
                }
            }
        });
        // Each of the three record entries opens a fixed page in EventActivity with a fixed title;
        // none of them passes the area or the plate.
        tvRecordOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), EventActivity.class);
                intent.putExtra("title", "中国保监会互联网保险资格备案");
                intent.putExtra("event", "http://www.circ.gov.cn/web/site0/tab4491/info3969753.htm");
                startActivity(intent);
            }
        });
        tvRecordTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), EventActivity.class);
                intent.putExtra("title", "中国保险行业协会互联网保险信息披露备案");
                intent.putExtra("event", "http://icid.iachina.cn/");
                startActivity(intent);
            }
        });
        tvRecordThree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), EventActivity.class);
                intent.putExtra("title", "京公网安备 11010502030904号");
                intent.putExtra("event", "http://www.beian.gov.cn/portal/registerSystemInfo?recordcode=11010502030904");
                startActivity(intent);
            }
        });
    }

    /**
     * 选择城市
     *
     * @param cacheArea 选择的城市
     */
    public void doneSelectCity(OpenArea cacheArea) {
        // Applies an area chosen by the caller, updating the prefix label, the city label and the
        // plate field, then reloads events. cacheArea is dereferenced on every path, so it must
        // not be null. With a cached vehicle, the vehicle's plate wins whenever the resulting area
        // is the vehicle's own area.
        OpenArea openAreaOraginal = openArea;
        // Runs only when a vehicle is cached. The same area keeps the current object and may
        // restore the plate saved by the buy button, while a different area replaces openArea and
        // empties the plate field.
        if (Constants.cacheAuto != null) {
            if (openArea.getId() == cacheArea.getId()) {
                tvCityPlateNo.setText(openArea.getShortCode());
                tvCityName.setText(openArea.getName() + "专区");
                // Restores only after a buy click and only if the field is not blank, putting back
                // the trimmed text saved in etCode.
                if (!etPlateNo.getText().toString().trim().equals("") && isClick) {
                    etPlateNo.setText(etCode.get(true).equals("") ? "" : etCode.get(true));
                    isClick = false;
                }
            } else {
                openArea = cacheArea;
                tvCityPlateNo.setText(openArea.getShortCode());
                tvCityName.setText(openArea.getName() + "专区");
                etPlateNo.setText("");
            }
        }
        // Checked after the first block, so openArea may already be the newly chosen area. When
        // its id equals the cached vehicle's area id, the plate field is refilled from the
        // vehicle, overriding any text left by the first block.
        if (Constants.cacheAuto != null && Constants.cacheAuto.getArea() != null) {
            if (openArea.getId() == Constants.cacheAuto.getArea().getId()) {
                tvCityPlateNo.setText(openArea.getShortCode());
                // replaceAll treats the short code as a regular expression and removes every
                // occurrence. Example: plate "京A12345" with short code "京" gives "A12345".
                etPlateNo.setText(Constants.cacheAuto.getLicensePlateNo().replaceAll(openArea.getShortCode(), ""));
                if (etPlateNo.getText().toString().equals("")) {
                    if (openAreaOraginal.getId() == openArea.getId())
                        etPlateNo.setText(Constants.cacheAuto.getLicensePlateNo().replaceAll(openArea.getShortCode(), ""));
                } else {
                    if(openAreaOraginal.getId() != openArea.getId())
                        etPlateNo.setText(Constants.cacheAuto.getLicensePlateNo().replaceAll(openArea.getShortCode(), ""));
                }
            }
        } else {
            // Without a cached vehicle, or with one lacking an area, the chosen area replaces the
            // current one and the plate field is cleared.
            openArea = cacheArea;
            etPlateNo.setText("");
            tvCityPlateNo.setText(cacheArea.getShortCode());
            tvCityName.setText(cacheArea.getName() + "专区");
        }
        // If an events request is still pending, this call returns at once; the pending reply then
        // sees the changed area id and refetches for it.
        getEventsDatas();
    }


    /**
     * Fetches the home-page resources in one request and fills the banner, the image rows, the FAQ
     * list and the promotion gallery. It is guarded like getEventsDatas, so only one request runs
     * at a time.
     */
    private void getInfomations() {
        if (!isInfomationLoading) {
            isInfomationLoading = true;
            Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "module/resource").buildUpon();
            // The five keys map to TopicInformation's getters: COMPANY feeds the company row, CO
            // the service row, FAQ the answers, PROMOTION the gallery and HOMETOPIMAGE the banner.
            builder.appendQueryParameter("keys", "COMPANY,FAQ,PROMOTION,CO,HOMETOPIMAGE");
            JsonObjectRequest activityRequest = new JsonObjectRequest(
                    Request.Method.GET, builder.toString(), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            L.e("1111111", response.toString());
                            try {
                                if (response.getInt("code") == 200) {
                                    TopicInformation topicInformation = JsonParser.parserTopicInformation(response.getJSONObject("data").toString());
                                    // The bundled banner drawable is shown while loading, for an
                                    // empty URI and on failure; the loaded image is cached both in
                                    // memory and on disk.
                                    DisplayImageOptions optionsImageLoader = new DisplayImageOptions.Builder()
                                            .showImageOnLoading(R.drawable.topic_top_banner)
                                            .showImageForEmptyUri(R.drawable.topic_top_banner)
                                            .showImageOnFail(R.drawable.topic_top_banner)
                                            .cacheInMemory(true)
                                            .cacheOnDisk(true)
                                            .considerExifParams(true)
                                            .build();
                                    // Only the first HOMETOPIMAGE entry is used; when there is
                                    // none, the banner view is left as it is.
                                    if (topicInformation.getHOMETOPIMAGE() != null && topicInformation.getHOMETOPIMAGE().size() != 0) {
                                        ImageLoader.getInstance().displayImage(topicInformation.getHOMETOPIMAGE().get(0).getIconUrl(), imgBanner, optionsImageLoader);
                                    }
                                    // These helpers append child views without removing earlier
                                    // ones; setUserVisibleHint's empty-row check is what limits
                                    // repeat loads.
                                    setCompanyView(topicInformation.getCOMPANY());
                                    setServiceView(topicInformation.getCO());
                                    setAnswerView(topicInformation.getFAQ());
                                    setUserRecommendView(topicInformation.getPROMOTION());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Placed after the catch, so a JSONException still clears the flag and
                            // a later visibility change can retry.
                            isInfomationLoading = false;
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isInfomationLoading = false;
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers;
                    if (!Constants.Agent.equals("")) {
                        headers = new HashMap<>();
                        headers.put("User-Agent", Constants.Agent);
                    } else {
                        headers = super.getHeaders();
                    }
                    return headers;
                }
            };
            activityRequest.setTag("tabtopic");
            AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
        }
    }

    /**
     * Adds one inflated image row per entry to the company layout, loading each icon URL with the
     * shared Constants.optionsImageLoader; a null list adds nothing.
     */
    private void setCompanyView(List<TopicInfoDetail> list) {
        if (list != null) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            int count = list.size();
            for (int i = 0; i < count; i++) {
                View view = mInflater.inflate(R.layout.item_indexcompany, llayoutCompany, false);

                ImageView img = (ImageView) view.findViewById(R.id.img_item_indexcompany);
                ImageLoader.getInstance().displayImage(list.get(i).getIconUrl(), img, Constants.optionsImageLoader);

                llayoutCompany.addView(view);
            }
        }
    }

    /**
     * Same pattern for the service layout; its child count is what setUserVisibleHint uses to
     * decide whether to reload the resources.
     */
    private void setServiceView(List<TopicInfoDetail> list) {
        if (list != null) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            int count = list.size();
            for (int i = 0; i < count; i++) {
                View view = mInflater.inflate(R.layout.item_indexcompany, llayoutService, false);
                ImageView img = (ImageView) view.findViewById(R.id.img_item_indexcompany);
                ImageLoader.getInstance().displayImage(list.get(i).getIconUrl(), img, Constants.optionsImageLoader);

                llayoutService.addView(view);
            }
        }
    }

    /**
     * A null or empty list leaves the gallery and the initial page count untouched; otherwise the
     * indicator's page count matches the number of promotions.
     */
    private void setUserRecommendView(List<TopicInfoDetail> list) {
        if (list != null && !list.isEmpty()) {
            pageView.setTotalPage(list.size());
            adapterUserRecommend = new GalleryAdapter(getContext(), list);
            mGallery.setAdapter(adapterUserRecommend);
        }
    }

    /**
     * Adds one question-and-answer row per entry, using the title as the question and the content
     * as the answer.
     */
    private void setAnswerView(List<TopicInfoDetail> list) {
        if (list != null) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            int count = list.size();
            for (int i = 0; i < count; i++) {
                View view = mInflater.inflate(R.layout.item_index_answer, llayoutAnswer, false);
                TextView tvQ = (TextView) view.findViewById(R.id.tv_item_indexq);
                TextView tvA = (TextView) view.findViewById(R.id.tv_item_indexa);

                tvQ.setText(list.get(i).getTitle());
                tvA.setText(list.get(i).getContent());
                llayoutAnswer.addView(view);
            }
        }
    }

    /**
     * Loads unpaid orders for the reminder bar. With no logged-in user, meaning an empty
     * Constants.UserPhone, it hides the bar and sends nothing.
     */
    private void getOrder() {
        if (Constants.UserPhone.equals("")) {
            llayoutDialog.setVisibility(View.GONE);
        } else {
            Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "orders").buildUpon();
            // Requests orders with status 1 or 2, on the first page, up to 100 items.
            builder.appendQueryParameter("status", "1,2");
            builder.appendQueryParameter("page", "0");
            builder.appendQueryParameter("size", "100");
            JsonObjectRequest activityRequest = new JsonObjectRequest(
                    Request.Method.GET, builder.toString(), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getInt("code") == 200) {
                                    // The orders come from data.content; the first one's vehicle
                                    // plate is placed in the reminder text.
                                    listOrder = JsonParser.parserMindOrder(response.getJSONObject("data").getJSONArray("content").toString());
                                    if (listOrder != null && listOrder.size() > 0) {
                                        llayoutDialog.setVisibility(View.VISIBLE);
                                        tvDialog.setText("您的爱车" + listOrder.get(0).getQuoteRecord().getAuto().getLicensePlateNo() + "有一笔车险订单未支付，请查看");
                                    } else {
                                        llayoutDialog.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers;
                    if (!Constants.Agent.equals("")) {
                        headers = new HashMap<>();
                        headers.put("User-Agent", Constants.Agent);
                    } else {
                        headers = super.getHeaders();
                    }
                    return headers;
                }
            };
            activityRequest.setTag("tabtopic");
            AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
        }
    }

    /**
     * Fetches a count from system/count and shows it in tvCount with the number highlighted; it is
     * called once, during setup.
     */
    private void getCount() {
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "system/count").buildUpon();
        JsonObjectRequest activityRequest = new JsonObjectRequest(
                Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                String msg = "已有 " + response.getJSONObject("data").getInt("insured") + " 位用户在安途进行投保";
                                SpannableString ssdisanzhe = new SpannableString(msg);
                                // The span starts at index 2, the space before the number, and
                                // ends after the last digit. Example: insured = 12345 has 5
                                // digits, so the span is [2, 8) and covers " 12345".
                                ssdisanzhe.setSpan(new ForegroundColorSpan(Color.parseColor("#ffa63c")), 2, (response.getJSONObject("data").getInt("insured")+"").length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tvCount.setText(ssdisanzhe);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            // Unlike the other requests here, this one never adds the User-Agent header and keeps
            // the default headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        activityRequest.setTag("tabtopic");
        AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
    }


    /**
     * Routes a vehicle by its getAutoElements value: 1 checks supplementary fields before quoting,
     * 2 opens the purchase screen, and 3 fetches the area's supplementary fields and opens
     * AutoElementsActivity. Any other value does nothing.
     */
    private void checkAuto(Auto auto) {
        if (auto.getAutoElements() == 1) {
            OpenArea openArea = new OpenArea(auto.getArea().getId(), auto.getArea().getName(), auto.getArea().getShortCode());
            checkSupplementInfo(auto, auto.getArea().getId() + "", openArea);
        } else if (auto.getAutoElements() == 2) {
            Intent intent = new Intent();
            intent.setClass(getContext(), BuyAutoInsActivity.class);
            startActivity(intent);
        } else if (auto.getAutoElements() == 3) {
            OpenArea openArea = new OpenArea(auto.getArea().getId(), auto.getArea().getName(), auto.getArea().getShortCode());
            getAreaSupplementInfo(auto, auto.getArea().getId() + "", openArea);
        }
    }

    /**
     * Fetches the supplementary field list for the vehicle's city code and opens
     * AutoElementsActivity with the plate, the owner and the area. A reply with a code other than
     * 200, or an error, opens nothing.
     */
    private void getAreaSupplementInfo(final Auto auto, String cityCode, final OpenArea openArea) {
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "autos/supplementInfo").buildUpon();
        builder.appendQueryParameter("cityCode", cityCode);

        JsonObjectRequest activityRequest = new JsonObjectRequest(
                Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                // Here data is a JSON array, unlike the object-shaped replies
                                // elsewhere in this class.
                                List<SupplementInfo> list = JsonParser.parserSupplementInfo(response.getJSONArray("data").toString());
                                if (list != null && list.size() > 0) {
                                    // An empty or null parse result is stored as null rather than
                                    // as an empty list.
                                    openArea.setSupplementInfo(list);
                                } else {
                                    openArea.setSupplementInfo(null);
                                }
                                Intent intent = new Intent();
                                intent.putExtra("plateNumber", auto.getLicensePlateNo());
                                intent.putExtra("userName", auto.getOwner());
                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("openArea", openArea);
                                intent.putExtras(mBundle);
                                intent.setClass(getContext(), AutoElementsActivity.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;
                if (!Constants.Agent.equals("")) {
                    headers = new HashMap<>();
                    headers.put("User-Agent", Constants.Agent);
                } else {
                    headers = super.getHeaders();
                }
                return headers;
            }
        };
        activityRequest.setTag("tabtopic");
        AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
    }


    /**
     * Decides between quoting and the purchase screen for a vehicle by fetching the city's
     * supplementary fields. If one of them names a field the vehicle lacks, the user goes to
     * BuyAutoInsActivity; otherwise the vehicle is stored in Constants.userAuto and QuoteActivity
     * opens.
     */
    private void checkSupplementInfo(final Auto auto, String cityCode, final OpenArea openArea) {
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "autos/supplementInfo").buildUpon();
        builder.appendQueryParameter("cityCode", cityCode);

        JsonObjectRequest activityRequest = new JsonObjectRequest(
                Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                List<SupplementInfo> list = JsonParser.parserSupplementInfo(response.getJSONArray("data").toString());
                                if (list != null && list.size() > 0) {
                                    openArea.setSupplementInfo(list);
                                    // Scans the returned field paths; the first missing value
                                    // found returns from the listener at once, so QuoteActivity is
                                    // not started as well.
                                    for (int i = 0; i < openArea.getSupplementInfo().size(); i++) {
                                        if (openArea.getSupplementInfo().get(i).getFieldPath().equals("auto.autoType.code")) {
                                            // "auto.autoType.code" counts as missing when the
                                            // vehicle has no auto type or the type's code is null.
                                            if (auto.getAutoType() == null) {
                                                gotoAutoBuyIns();
                                                return;
                                            } else {
                                                if (auto.getAutoType().getCode() == null) {
                                                    gotoAutoBuyIns();
                                                    return;
                                                }
                                            }
                                        }

                                        // "auto.enrollDate" counts as missing when the vehicle's
                                        // enroll date is null; field paths other than these two
                                        // are not checked.
                                        if (openArea.getSupplementInfo().get(i).getFieldPath().equals("auto.enrollDate")) {
                                            if (auto.getEnrollDate() == null) {
                                                gotoAutoBuyIns();
                                                return;
                                            }
                                        }
                                    }
                                    // Reached only when no listed field was missing; the vehicle
                                    // is passed through the shared Constants.userAuto rather than
                                    // through the intent.
                                    Constants.userAuto = auto;
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), QuoteActivity.class);
                                    startActivity(intent);


                                } else {
                                    // When the city has no supplementary fields, quoting proceeds
                                    // straight away.
                                    Constants.userAuto = auto;
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), QuoteActivity.class);
                                    startActivity(intent);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // A network or server error also falls back to the purchase screen.
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent intent = new Intent();
                intent.setClass(getContext(), BuyAutoInsActivity.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;
                if (!Constants.Agent.equals("")) {
                    headers = new HashMap<>();
                    headers.put("User-Agent", Constants.Agent);
                } else {
                    headers = super.getHeaders();
                }
                return headers;
            }
        };
        activityRequest.setTag("tabtopic");
        AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
    }

    /**
     * Opens BuyAutoInsActivity with no extras, so neither the area nor the plate is passed.
     */
    private void gotoAutoBuyIns() {
        Intent intent = new Intent();
        intent.setClass(getContext(), BuyAutoInsActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the same AutoElementsActivity intent as getAreaSupplementInfo's reply does, with the
     * plate, the owner and the area.
     */
    private void gotoAutoElements(Auto auto, OpenArea openArea) {
        Intent intent = new Intent();
        intent.putExtra("plateNumber", auto.getLicensePlateNo());
        intent.putExtra("userName", auto.getOwner());
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("openArea", openArea);
        intent.putExtras(mBundle);
        intent.setClass(getContext(), AutoElementsActivity.class);
        startActivity(intent);
    }

    /**
     * Fetches the user's vehicles and hands the first one to checkAuto; an empty list or a request
     * error opens the purchase screen instead.
     */
    private void getMyAuto() {
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "users/auto").buildUpon();
        builder.appendQueryParameter("page", "0");
        // Page 0 with size 1, so at most one vehicle is returned.
        builder.appendQueryParameter("size", "1");

        JsonObjectRequest activityRequest = new JsonObjectRequest(
                Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                List<Auto> listCash = JsonParser.parserAutolist(response.getJSONObject("data").getJSONArray("content").toString());
                                if (listCash != null && listCash.size() > 0) {
                                    checkAuto(listCash.get(0));
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), BuyAutoInsActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent intent = new Intent();
                intent.setClass(getContext(), BuyAutoInsActivity.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;
                if (!Constants.Agent.equals("")) {
                    headers = new HashMap<>();
                    headers.put("User-Agent", Constants.Agent);
                } else {
                    headers = super.getHeaders();
                }
                return headers;
            }
        };
        activityRequest.setTag("tabtopic");
        AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
    }

    /**
     * Sends a GET to users/login and reads only the code of the reply; nothing on screen changes.
     */
    private void getTopBanner() {
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "users/login").buildUpon();
        JsonObjectRequest bannerRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            response.getInt("code");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This override always sets User-Agent, even when Constants.Agent is empty, unlike
                // the conditional version used by the other requests.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", Constants.Agent);
                return headers;
            }
        };
        bannerRequest.setTag("tabtopic");
        AppRequestQueue.getInstance().getRequestQueue().add(bannerRequest);
    }

    /**
     * Page start and page end are reported as a pair, in onResume and onPause, so the analytics
     * page time covers only the span in which the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TabTopic");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TabTopic");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The kept rootView must leave its old parent before onCreateView hands it out again,
        // because a view that is already attached to a parent cannot be added to another.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        parent.removeView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 首页还在等的请求随首页取消：答复要用 getContext()，那时已是 null
        AppRequestQueue.getInstance().getRequestQueue().cancelAll("tabtopic");
        // setLocation's request uses its own tag, so it needs a separate cancelAll.
        AppRequestQueue.getInstance().getRequestQueue().cancelAll("setLocation");
        if (mHandler != null) {
            handler.removeCallbacks(runnable);
            mHandler = null;
        }
    }

    // 每两秒将轮播图切换到下一张
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Counts one-second ticks; with the even check below, the selection moves on every
            // second tick.
            recLen++;
            if (recLen > 0) {
                if (recLen % 2 == 0) {
                    // Advances by one from the currently selected item.
                    position = mGallery.getSelectedItemPosition() + 1;
                    mGallery.setSelection(position);
                }
            }
            // Each run reposts itself on handler one second later, so it keeps going until its
            // callbacks are removed from handler.
            handler.postDelayed(this, 1000);
        }
    };
}
