/*
 * Lists insurance companies for the user's car and fills each row with a live quote for the chosen
 * InsurancePackage. On first creation it fetches the company list for the car's area over HTTP and
 * opens a WebSocket. When the socket opens, it posts one quote request for all listed companies.
 * Results, progress stages and status codes then arrive as socket messages. Each message updates
 * one InsuranceCompany row, re-sorts the list and refreshes QuoteAdapter. listCompany and
 * listQuoteResult are the shared state: the adapter draws the same list object, and row clicks,
 * discount requests and child activities find quote results in listQuoteResult by company id.
 * Changing the package or the car resets every row before quoting again.
 */
package com.ralnelor.cheche.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.ralnelor.cheche.android.model.Auto;
import com.ralnelor.cheche.android.model.InsuranceCompany;
import com.ralnelor.cheche.android.model.InsurancePackage;
import com.ralnelor.cheche.android.model.Marketings;
import com.ralnelor.cheche.android.model.QuoteResult;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.util.QuoteStatusUtils;
import com.ralnelor.cheche.android.util.SharedPreferencesUtils;
import com.ralnelor.cheche.android.view.CallServiceDialog;
import com.ralnelor.cheche.android.view.MarketingDialog;
import com.ralnelor.cheche.android.view.MyListView;
import com.ralnelor.cheche.android.view.OrderTipDialog;
import com.ralnelor.cheche.android.view.QuoteTipDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects setInsurancePackage to be called before onActivityCreated, because changeInsPackage and
 * doDefaultQuotes read insurancePackage without checking it for null.
 */
public class TabQuote extends Fragment {
    /**
     * Inflated once and kept across view destruction, so coming back to this tab reuses the same
     * view tree with its filled list.
     */
    private View rootView;

    private TextView tvAutoIcon;
    private TextView tvLicensePlateNo;
    private TextView tvAutoName;
    private TextView tvInsInfo;
    private TextView tvSelect;
    private Button btnChange;
    private Button btnService;
    private MyListView lvQuote;
    /**
     * Stays null until setAdapter runs, after the first company request answers or fails;
     * changeInsPackage checks it for null for that reason.
     */
    private QuoteAdapter lvAdapter;
    private RelativeLayout rlayoutAutos;

    /**
     *自定义车险的险种组合
     */
    private InsurancePackage insurancePackage;

    /**
     *查询报价的WebSocket连接
     */
    private WebSocketClient mWebSocketClient;
    /**
     * Makes the set-up in onActivityCreated run once per fragment instance, so a new activity view
     * does not fetch companies again.
     */
    private boolean isFirst = true;
    /**
     * Company rows in display order. sortList reorders this list in place, so a row's position
     * changes whenever a message or discount arrives.
     */
    private List<InsuranceCompany> listCompany = new ArrayList<InsuranceCompany>();
    /**
     * Every quote result received since the last reset. It is always searched by company id, never
     * by position, and changeInsPackage clears it.
     */
    private List<QuoteResult> listQuoteResult = new ArrayList<QuoteResult>();
    /**
     * Refreshed from Constants.userAuto on first creation, on refreshByAuto and after
     * CompleteInfoActivity returns.
     */
    private Auto userAuto;
    /**
     * 是否重连websocket，以重新发送之前的报价请求
     */
    private int isReConnected = -1;
    /**
     * Company ids of a quote that had to wait for the socket. isReConnected is -1 before the first
     * open, 1 while a quote waits here, and 0 once onOpen has sent it.
     */
    private String quoteParam = "";//查询报价参数
    /**
     * Set in onOpen and cleared in onClose. doDefaultQuotes reads it to choose between posting now
     * and connecting first.
     */
    private boolean isSocketConnected = false;
    /**
     * Area id the current company list was fetched for, set only on a 200 answer. It is 0 until
     * then, so refreshByAuto refetches unless the new car's area id matches it.
     */
    private int autoAreaId = 0;//车险保费对应的区域id

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Later calls return the cached root. inflate gets no parent, so the container attaches
        // the view and onDestroyView detaches it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_autoinfo, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first call copies the current car and builds views and listeners. It shows the
        // package labels while the list is still empty, then starts the company request that leads
        // to the socket and the first quotes.
        if (isFirst) {
            isFirst = false;
            userAuto = Constants.userAuto;
            // Lets saveAuto store the car once for this fragment instance.
            isHasSaved = false;
            findViews();
            setListener();

            // listCompany is still empty and lvAdapter still null here, so only the package
            // summary and the selection label change.
            changeInsPackage();
            getCompanise();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 1) {
            InsurancePackage ins = (InsurancePackage)data.getSerializableExtra("insurancePackage");
            quoteFromCustomPackage(ins);
        } else if (resultCode == 4) {
            if (data.getStringExtra("complete").equals("done")) {
                // Re-reads Constants.userAuto before posting, so the request carries the car as it
                // is now.
                userAuto = Constants.userAuto;
                modifyCompany.setConnectStatus("连接官网中...");
                modifyCompany.setRank("6");
                // Only modifyCompany is quoted again, with its row back in the connecting state
                // and rank 6. Example: company id 12 gives companyIds "12", which becomes [12] in
                // the request.
                doDefaultQuotes(modifyCompany.getId() + "");
                sortList();
                lvAdapter.notifyDataSetChanged();
            }
        }
    }

    private void sortList() {
        // Sorts in place, smallest first, by the double that QuoteStatusUtils.quoteSort gives for
        // each row's rank string and price. Collections.sort is stable, so rows with equal keys
        // keep their earlier relative order.
        Collections.sort(listCompany, new Comparator<InsuranceCompany>() {
            @Override
            public int compare(InsuranceCompany lhs, InsuranceCompany rhs) {
                double a = QuoteStatusUtils.quoteSort(lhs.getRank(),lhs.getQuetePrice());
                double b = QuoteStatusUtils.quoteSort(rhs.getRank(),rhs.getQuetePrice());
                return  a>b?1:(a==b?0:-1);
            }
        });
    }

    /**
     * Swaps in the new package, resets all rows, then quotes every listed company with it. The new
     * package's generateUniqueCode becomes the quoteFlag that onMessage checks, so late messages
     * tagged with another package's code are dropped.
     */
    public void quoteFromCustomPackage(InsurancePackage ins) {
        insurancePackage = ins;
        changeInsPackage();
        doDefaultQuotes(collectCompanyIds());
    }

    private void findViews() {
        // Needs getView(), so it runs from onActivityCreated after onCreateView has returned
        // rootView. The two tip dialogs are made here once and reused for every row.
        orderTipDialog = new OrderTipDialog(getContext());
        quoteTipDialog = new QuoteTipDialog(getContext());
        rlayoutAutos = (RelativeLayout) getView().findViewById(R.id.rlayout_autoinfo_autos);
        tvAutoIcon = (TextView) getView().findViewById(R.id.tv_autoinfo_car);
        tvLicensePlateNo = (TextView) getView().findViewById(R.id.tv_autoinfo_autono);
        tvAutoName = (TextView) getView().findViewById(R.id.tv_autoinfo_name);
        tvInsInfo = (TextView) getView().findViewById(R.id.tv_autoinfo_message);
        tvSelect = (TextView) getView().findViewById(R.id.tv_tabautoinfo_select);
        btnChange = (Button) getView().findViewById(R.id.btn_autoinfo_change);
        btnService = (Button) getView().findViewById(R.id.btn_autoinfo_service);


        // The car may be null when no car is set; the labels then stay as laid out.
        if (userAuto != null) {
            tvAutoName.setText(userAuto.getOwner());
            tvLicensePlateNo.setText(userAuto.getLicensePlateNo());
        }

        tvAutoIcon.setTypeface(Constants.iconfont);

        lvQuote = (MyListView) getView().findViewById(R.id.lv_autoinfo_quote);
        lvQuote.setFocusable(false);
    }

    /**
     * 动态生成保险公司列表
     */
    private void setAdapter() {
        // Sorts before binding, so the first drawing is already in rank order. The adapter gets
        // listCompany itself, so later changes to that list appear after notifyDataSetChanged.
        sortList();
        lvAdapter = new QuoteAdapter(getContext(), listCompany);
        lvQuote.setAdapter(lvAdapter);
    }

    /**
     * Runs from onActivityCreated and again after the companies load. Each setter replaces the
     * earlier listener, so no handler is registered twice.
     */
    private void setListener() {
        rlayoutAutos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Goes back to MyAutoActivity when this screen was opened from there, otherwise to
                // BuyAutoInsActivity. CLEAR_TOP with SINGLE_TOP reuses an instance already in the
                // task instead of stacking a new one.
                if (activityTag != null && activityTag.equals("MyAutoActivity")) {
                    intent.setClass(getActivity(), MyAutoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    intent.setClass(getActivity(), BuyAutoInsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Sends the current package to the form. The edited package comes back with
                // resultCode 1 and is handled in onActivityResult.
                intent.setClass(getContext(), CustomAutoInsFormActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("insurancePackage", insurancePackage);
                intent.putExtras(mBundle);
                startActivityForResult(intent, 1);
            }
        });

        lvQuote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows with a finished quote open details. The QuoteResult is matched by
                // company id because the row positions move after every sort. The row's gift, if a
                // discount was applied, goes along with it.
                if (listCompany.get(position).isDone()) {
                    for (int i = 0; i < listQuoteResult.size(); i++) {
                        if (listQuoteResult.get(i).getInsuranceCompany() != null && listQuoteResult.get(i).getInsuranceCompany().getId() == listCompany.get(position).getId()) {
                            if (listQuoteResult.get(i) != null) {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), QuoteInfoActivity.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("quoteResult", listQuoteResult.get(i));
                                mBundle.putSerializable("insurancePackage", insurancePackage);
                                mBundle.putSerializable("gift", listCompany.get(position).getGift());
                                intent.putExtras(mBundle);
                                intent.putExtra("isFromQuote", true);
                                startActivity(intent);
                            }
                        }
                    }
                    // Reports the tap to analytics with the install channel, only for finished
                    // rows.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Android-Channel", CheCheApplication.channel);
                    MobclickAgent.onEvent(getContext(), "bijia-baoxiangongsi",
                            map);
                }
            }
        });

        btnService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button opens the dialer with the service number filled in. ACTION_DIAL
                // does not place the call by itself.
                final CallServiceDialog dialog = new CallServiceDialog(getContext());
                dialog.show();
                dialog.setOnDialogClickRight(new CallServiceDialog.OnDialogClickRight() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        /* 开启Pandroid.Intent.ACTION_DIAL 界面Activity */
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + Constants.ServicePhoneNum));
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Static, so the value is shared by every instance of this fragment and outlives any single
     * instance.
     */
    private static String activityTag;

    /**
     * Only stores the values and does not redraw or re-quote. quoteFromCustomPackage is the call
     * that also refreshes the rows.
     */
    public void setInsurancePackage(InsurancePackage ins, String fromactivity) {
        insurancePackage = ins;
        activityTag = fromactivity;
    }

    public void refreshByAuto() {
        // Shows the newly chosen car, then picks a path by area. Example: with autoAreaId 5, a car
        // in area 5 keeps the company list and quotes it again; a car in area 8 goes to
        // getCompaniseByAuto, which quotes once the new list arrives.
        userAuto = Constants.userAuto;
        tvAutoName.setText(Constants.userAuto.getOwner());
        tvLicensePlateNo.setText(Constants.userAuto.getLicensePlateNo());
        if (userAuto.getArea() != null && userAuto.getArea().getId() == autoAreaId) {
            changeInsPackage();
            doDefaultQuotes(collectCompanyIds());
        } else {
            getCompaniseByAuto();
        }
    }

    private void getCompaniseByAuto() {
        // Stops quietly when the car has no area. The catch also covers a null userAuto, since
        // getArea would then throw.
        try {
            if (userAuto.getArea() == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Empties the rows first, so the list shows nothing while the new area's companies load.
        // The socket from the first load stays in use.
        listCompany.clear();
        sortList();
        lvAdapter.notifyDataSetChanged();

        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "companies").buildUpon();
        builder.appendQueryParameter("area", "" + userAuto.getArea().getId());
        JsonObjectRequest qutesRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                // The area is recorded only on a 200 answer, so after a failed
                                // fetch refreshByAuto keeps refetching.
                                autoAreaId = userAuto.getArea().getId();
                                List<InsuranceCompany> listCash = JsonParser.parserInsuranceCompany(response.getString("data"));
                                // With no companies for the area the list stays empty and nothing
                                // is quoted.
                                if (listCash == null || listCash.size() <= 0) {
                                    return;
                                }
                                listCompany.addAll(listCash);
                                sortList();
                                lvAdapter.notifyDataSetChanged();
                                // changeInsPackage puts the fresh rows into a clean state and
                                // updates the package labels. collectCompanyIds then marks them as
                                // connecting before they are quoted.
                                changeInsPackage();
                                doDefaultQuotes(collectCompanyIds());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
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
        // The shared tag lets the request queue cancel these calls as one group.
        qutesRequest.setTag("defaultquotes");
        AppRequestQueue.getInstance().getRequestQueue().add(qutesRequest);
    }

    private void changeInsPackage() {
        // Clears every quote-related field on each row and drops all stored QuoteResults, so
        // nothing from an earlier package or car can be shown or used for a discount. Rank is not
        // reset here. Each caller that quotes afterwards goes through collectCompanyIds, which
        // sets rank 6.
        for (int i = 0; i < listCompany.size(); i++) {
            listCompany.get(i).setConnectStatus("连接官网中...");
            listCompany.get(i).setQuetePrice(null);
            listCompany.get(i).setCustomPrice(null);
            listCompany.get(i).setIsDone(false);
            listCompany.get(i).setSupplementInfo(null);
            listCompany.get(i).setMarketingList(null);
            listCompany.get(i).setDiscountPrice("");
            listCompany.get(i).setMarketDiscountOpend(false);
            listCompany.get(i).setGift(null);
        }
        listQuoteResult.clear();
        // Null on the call from onActivityCreated, before any company has loaded.
        if (lvAdapter != null) {
            lvAdapter.setDatas(listCompany);
            lvAdapter.notifyDataSetChanged();
        }

        // When showInsPackageInfo returns null the summary line is left blank.
        tvInsInfo.setText(insurancePackage.showInsPackageInfo() != null ? Constants.showInsPackageInfo(insurancePackage.showInsPackageInfo()) : "");
        // Example: with 3 insurance kinds the text is "选择险种（3）", seven characters long. The span
        // runs from index 4 to 7, so "（3）" is colored.
        tvSelect.setText(setTvStyle("选择险种（" + insurancePackage.getInsCount() + "）", 4, ("选择险种（" + insurancePackage.getInsCount() + "）").length()));
    }

    private SpannableString setTvStyle(String msg, int start, int end) {
        // Colors characters from start up to end, exclusive, in orange. SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge uncolored.
        SpannableString ssdisanzhe = new SpannableString(msg);
        ssdisanzhe.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9600")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssdisanzhe;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Casts the host to QuoteActivity, so this fragment must live in that activity. Re-quoting
        // happens only when the activity reports a car change.
        super.setUserVisibleHint(isVisibleToUser);

        //分页首次把本页设为当前页时，本页还未附加到 Activity
        if (isVisibleToUser && getActivity() != null && ((QuoteActivity) getActivity()).isAutoChange()) {
            ((QuoteActivity) getActivity()).setIsAutoChange(false);
            // The change flag was cleared just before, so switching back to this tab without a new
            // car does not quote again.
            refreshByAuto();
        }
    }


    /**
     * 获取保险公司列表
     */
    private void getCompanise() {
        // First load of the area's companies. On success it opens the socket and binds the
        // adapter. On failure it binds an empty adapter, so lvAdapter exists for later calls.
        try {
            if (userAuto.getArea() == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "companies").buildUpon();
        builder.appendQueryParameter("area", "" + userAuto.getArea().getId());
        JsonObjectRequest qutesRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                // Remembered so refreshByAuto can tell whether a newly chosen car
                                // is in the same area.
                                autoAreaId = userAuto.getArea().getId();
                                List<InsuranceCompany> listCash = JsonParser.parserInsuranceCompany(response.getString("data"));
                                if(listCash == null || listCash.size() <= 0){
                                    return;
                                }
                                listCompany.addAll(listCash);
                                // The socket is opened only once companies exist. Its onOpen finds
                                // isReConnected at -1 and quotes every company in this list.
                                connectWebSocket(false);
                                setAdapter();
                                // Registers the listeners again; each setter replaces the one set
                                // in onActivityCreated.
                                setListener();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setAdapter();//空列表，之后换车时可重新获取
                Toast.makeText(CheCheApplication.getContext(), "网络连接失败,请重试!", Toast.LENGTH_SHORT).show();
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
        qutesRequest.setTag("defaultquotes");
        AppRequestQueue.getInstance().getRequestQueue().add(qutesRequest);
    }

    /**
     * 连接WebSocket接受查询报价内容
     */
    private void connectWebSocket(final boolean isReconnected) {
        // Builds a new client on every call and stores it in mWebSocketClient, replacing the
        // earlier one. Both calls in this class pass false, so onOpen always checks isReConnected.
        URI uri;
        try {
            uri = new URI("ws://" + Constants.WebSocketUri + "/sp/subscribe");
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        // Sent as HTTP headers with the WebSocket handshake.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", Constants.Agent);
        headers.put("contentType", "application/json");
        headers.put("transport", "websocket");
        headers.put("trackMessageLength", "true");
        headers.put("withCredentials", "true");
        headers.put("reconnectInterval", "10000");
        headers.put("enableXDR", "true");

        // Draft_17 is the RFC 6455 handshake, and 9000 is the connect timeout in milliseconds. The
        // callbacks below run on the client's own thread, not on the UI thread.
        mWebSocketClient = new WebSocketClient(uri, new Draft_17(), headers, 9000) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                // Marked connected before sending, so the doDefaultQuotes calls below post at once
                // instead of connecting again.
                isSocketConnected = true;
                if (!isReconnected) {
                    // -1 means first open, so all companies are quoted. 1 means a quote was parked
                    // in quoteParam. 0 sends nothing. Example: doDefaultQuotes("12") while
                    // disconnected stores "12" and sets 1; this callback posts "12" and sets 0.
                    if (isReConnected == -1) {
                        isReConnected = 0;
                        doDefaultQuotes(collectCompanyIds());
                    } else if (isReConnected == 1) {
                        isReConnected = 0;
                        doDefaultQuotes(quoteParam);
                    }
                }
            }

            @Override
            public void onMessage(final String s) {
                // Moves to the UI thread because the rows and the adapter are changed below.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The JSON starts after the first '|'. For "57|{...}" indexOf gives 2
                            // and parsing starts at index 3. With no '|', indexOf gives -1, so the
                            // whole string is parsed.
                            final JSONObject jsonObject = new JSONObject(s.substring(s.indexOf("|") + 1, s.length()));
                            // Drops messages whose quoteFlag differs from the current package's
                            // code, such as late answers to a request made before the package
                            // changed. When insurancePackage is null every message passes.
                            if (insurancePackage != null && !insurancePackage.generateUniqueCode().equals(jsonObject.getString("quoteFlag"))) {
                                return;
                            }
                            // Each message names one company by id. The loop scans for the row
                            // with that id because positions change after every sort.
                            for (int i = 0; i < listCompany.size(); i++) {
                                if (listCompany.get(i).getId() == jsonObject.getJSONObject("data").getJSONObject("insuranceCompany").getInt("id")) {
                                    // A success message has one of three channels: quote.result
                                    // with the premium, quote.marketing with offers, or any other
                                    // channel with a progress stage.
                                    if (jsonObject.getString("status").equals("success")) {
                                        //查询车辆报价结果
                                        if (jsonObject.getString("channel").equals("quote.result")) {
                                            // Each result is appended. The row click, the discount
                                            // requests and the offer dialog find it again by
                                            // company id.
                                            QuoteResult quoteResult = JsonParser.parserQuoteResult(jsonObject.getJSONObject("data").toString());

                                            listQuoteResult.add(quoteResult);
                                            // A non-null quoteFieldStatus puts an asterisk before
                                            // the price; otherwise the premium is shown plain.
                                            // Example: totalPremium 3200.50 shows "3200.50元" or
                                            // "*3200.50元", both with rank 1.
                                            if (jsonObject.getJSONObject("data").isNull("quoteFieldStatus")) {
                                                listCompany.get(i).setQuetePrice(jsonObject.getJSONObject("data").getString("totalPremium") + "元");
                                                // The original price is kept separately so a
                                                // discount can be undone in the offer dialog.
                                                listCompany.get(i).setQueteOriginalPrice(jsonObject.getJSONObject("data").getString("totalPremium") + "元");
                                                listCompany.get(i).setRank("1");
                                            } else {
                                                listCompany.get(i).setQuetePrice("*" + jsonObject.getJSONObject("data").getString("totalPremium") + "元");
                                                listCompany.get(i).setQueteOriginalPrice("*" + jsonObject.getJSONObject("data").getString("totalPremium") + "元");
                                                listCompany.get(i).setRank("1");
                                            }
                                            // Stores the car on the first successful quote of this
                                            // fragment instance.
                                            saveAuto();
                                            listCompany.get(i).setIsDone(true);
                                        } else if (jsonObject.getString("channel").equals("quote.marketing")) {
                                            //查询车辆报价结果后，开始查询营销信息
                                            if (listCompany.get(i).getId() == jsonObject.getJSONObject("data").getJSONObject("insuranceCompany").getInt("id")) {
                                                if (!jsonObject.getJSONObject("data").isNull("marketingList")) {
                                                    // Stored offers make the adapter show the red-bag
                                                    // icon and request a discount with the first code
                                                    // when the row is drawn.
                                                    listCompany.get(i).setMarketingList(JsonParser.parserMarketingList(jsonObject.getJSONObject("data").getJSONArray("marketingList").toString()));
                                                    // When a marketing code is set globally and this
                                                    // company offers it, that discount is requested
                                                    // right away for each stored result of this company.
                                                    if (Constants.marketing != null && Constants.marketing.getCode() != null && !Constants.marketing.getCode().equals("")) {
                                                        for (int market = 0; market < listCompany.get(i).getMarketingList().size(); market++) {
                                                            if (listCompany.get(i).getMarketingList().get(market).getCode().equals(Constants.marketing.getCode())) {
                                                                for (int quotecount = 0; quotecount < listQuoteResult.size(); quotecount++) {
                                                                    if (listQuoteResult.get(quotecount).getInsuranceCompany().getId() == listCompany.get(i).getId()) {
                                                                        if (listQuoteResult.get(quotecount) != null) {
                                                                            doDiscountQuotes(listQuoteResult.get(quotecount).getQuoteRecordKey(), Constants.marketing.getCode(), listCompany.get(i));
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {//查询连接官网中
                                            // Shows the server's stage text while quoting goes on,
                                            // with rank 6, the same rank as the connecting state.
                                            if (!jsonObject.getJSONObject("data").isNull("stage")) {
                                                listCompany.get(i).setConnectStatus(jsonObject.getJSONObject("data").getString("stage"));
                                                listCompany.get(i).setRank("6");
                                            }
                                        }
                                    } else if (jsonObject.getString("status").equals("2008")) {
                                        // Statuses 2008 and 2013 are handled alike: rank 4, and
                                        // the supplement fields are kept so the status click can
                                        // pass them to CompleteInfoActivity.
                                        listCompany.get(i).setConnectStatus("请完善信息");
                                        listCompany.get(i).setRank("4");
                                        listCompany.get(i).setSupplementInfo(JsonParser.parserQuoteSupplementInfo(jsonObject.getJSONObject("data").getJSONArray("supplementInfo").toString()));
                                        listCompany.get(i).setIsDone(false);
                                    } else if (jsonObject.getString("status").equals("2009")) {
                                        // Rank 3. The status click for this text offers an
                                        // appointment through orderTipDialog.
                                        listCompany.get(i).setConnectStatus("未到期预约");
                                        listCompany.get(i).setIsDone(false);
                                        listCompany.get(i).setRank("3");
                                    } else if (jsonObject.getString("status").equals("2013")) {
                                        listCompany.get(i).setConnectStatus("请完善信息");
                                        listCompany.get(i).setRank("4");
                                        listCompany.get(i).setSupplementInfo(JsonParser.parserQuoteSupplementInfo(jsonObject.getJSONObject("data").getJSONArray("supplementInfo").toString()));
                                        listCompany.get(i).setIsDone(false);
                                    } else if (jsonObject.getString("status").equals("2015")) {//查无此车
                                        // The rank is left as it was, and clicking this status
                                        // does nothing.
                                        listCompany.get(i).setConnectStatus("查无此车");
                                        listCompany.get(i).setIsDone(false);
                                    } else {
                                        // Any other status, "fail" or not, becomes "人工报价" with
                                        // rank 9. The status click then offers the service call.
                                        if (jsonObject.getString("status").equals("fail")) {
                                            listCompany.get(i).setConnectStatus("人工报价");
                                            listCompany.get(i).setRank("9");
                                        } else {
                                            listCompany.get(i).setConnectStatus("人工报价");
                                            listCompany.get(i).setRank("9");
                                        }
                                        listCompany.get(i).setIsDone(false);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after every message, even one that failed to parse, so the list
                        // always reflects the current rows.
                        sortList();
                        lvAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onClose(int i, String s, boolean b) {
                // The next doDefaultQuotes sees false and opens a new socket before sending.
                isSocketConnected = false;
            }

            @Override
            public void onError(Exception e) {
            }
        };
        // connect() returns at once. The handshake runs on the client's thread and ends in onOpen.
        mWebSocketClient.connect();
    }

    private void saveAuto() {
        // Writes Constants.userAuto to the "cachAuto" preferences under "auto" and to
        // Constants.cacheAuto. isHasSaved limits this to once per fragment instance.
        if (!isHasSaved) {
            SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(getContext(), "cachAuto");
            Auto auto = Constants.userAuto;
            preferencesUtils.setObject("auto", auto);
            Constants.cacheAuto = auto;
            isHasSaved = true;
        }
    }

    private boolean isHasSaved = false;

    private InsuranceCompany modifyCompany;//去完善信息的保险公司（列表随消息重排，不能记位置）


    /**
     * 收集整理默认报价的保险公司id，用逗号隔开
     */
    private String collectCompanyIds() {
        // Besides building the id string, puts every row into the connecting state with rank 6, so
        // the list shows progress before the request goes out. An empty list returns "", which
        // becomes an empty companyIds array.
        String companyIds = "";
        if (listCompany != null && listCompany.size() > 0) {
            for (int i = 0; i < listCompany.size(); i++) {
                listCompany.get(i).setConnectStatus("连接官网中...");
                listCompany.get(i).setRank("6");
                companyIds += listCompany.get(i).getId() + ",";
            }
            // Example: ids 3, 7 and 12 give "3,7,12,", and the last comma is cut to give "3,7,12".
            // The list is known to be non-empty here, so the string has at least one character to
            // cut.
            companyIds = companyIds.substring(0, companyIds.length() - 1);
        }
        return companyIds;
    }

    /**
     * 发起查询默认报价请求
     *
     * @param companyIds
     */
    private void doDefaultQuotes(String companyIds) {
        // Quote results arrive only through the socket. Without an open socket the ids are parked
        // in quoteParam and sent from onOpen instead.
        if (!isSocketConnected) {
            //连上后由 onOpen 发出本次报价请求
            quoteParam = companyIds;
            isReConnected = 1;
            connectWebSocket(false);
            return;
        }


        // Posts the package and the car as Gson JSON plus a pref object. The quotes come back
        // through the socket, so the HTTP reply is only checked for errors.
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "quotes/default").buildUpon();
        JSONObject jsonRequest = new JSONObject();
        try {
            JSONObject insPackageObj = new JSONObject(new Gson().toJson(insurancePackage));
            JSONObject autoObj = new JSONObject(new Gson().toJson(userAuto));
            // pref is built by joining strings, so companyIds must be a comma-separated list of
            // numbers. Example: "3,7" gives "companyIds":[3,7]. The car must have an area at this
            // point.
            JSONObject pref = new JSONObject("{\"companyIds\":[" + companyIds + "],\"serverPush\":1,\"flowType\":1,\"areaId\":" + userAuto.getArea().getId() + "}");
            jsonRequest.put("insurancePackage", insPackageObj);
            jsonRequest.put("auto", autoObj);
            jsonRequest.put("pref", pref);
            // This is the code that onMessage compares with each message's quoteFlag.
            jsonRequest.put("quoteFlag", insurancePackage.generateUniqueCode());
        } catch (JSONException e) {
            // On a JSONException the request still goes out with only the fields added before the
            // failure.
            e.printStackTrace();
        }
        JsonObjectRequest qutesRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), jsonRequest,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A non-200 reply shows the server's message as a toast; a 200 reply
                            // needs no action here.
                            if (response.getInt("code") != 200) {
                                Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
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
        qutesRequest.setTag("defaultquotes");
        AppRequestQueue.getInstance().getRequestQueue().add(qutesRequest);
    }

    private void doDiscountQuotes(String quoteRecordHashKey, String marketingcode, final InsuranceCompany company) {

        // Asks the server to apply one marketing code to a stored quote record, then writes the
        // outcome onto the given company object. Holding the object keeps the update on the right
        // row after sorting.
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "quotes/" + quoteRecordHashKey + "/discount/" + marketingcode).buildUpon();
        JsonObjectRequest qutesRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                // The gift is kept on the company so the row click can pass it to
                                // QuoteInfoActivity.
                                company.setGift(JsonParser.parserCoupon(response.getJSONObject("data").getJSONObject("gift").toString()));
                                // A gift amount other than "0.00" counts as money off. Example:
                                // original "3200.00元", giftAmount "200.00" and paidAmount
                                // "3000.00" show the price "3000.00元", a struck-through "3200.00元"
                                // and "-200.00元".
                                if (!response.getJSONObject("data").getJSONObject("gift").getString("giftAmount").equals("0.00") && !response.getJSONObject("data").getJSONObject("gift").isNull("giftAmount")) {
                                    company.setMarketDiscountOpend(true);
                                    company.setCustomPrice(company.getQueteOriginalPrice());
                                    company.setQuetePrice(response.getJSONObject("data").getString("paidAmount") + "元");
                                    company.setDiscountPrice("-" + response.getJSONObject("data").getJSONObject("gift").getString("giftAmount") + "元");
                                } else {
                                    // A zero amount means a non-money gift. The price goes back to
                                    // the original, nothing is struck through, and the red-bag
                                    // text names the gift type after "送".
                                    company.setMarketDiscountOpend(true);
                                    company.setCustomPrice("");
                                    company.setQuetePrice(company.getQueteOriginalPrice());
                                    company.setDiscountPrice("送" + response.getJSONObject("data").getJSONObject("gift").getJSONObject("giftType").getString("name"));
                                }
                                // A new price can change the sort key, so the list is sorted again
                                // before redrawing.
                                sortList();
                                lvAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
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
        qutesRequest.setTag("defaultquotes");
        AppRequestQueue.getInstance().getRequestQueue().add(qutesRequest);
    }

    /**
     * 报价列表适配器
     */
    class QuoteAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Same object as listCompany, so getView reads list and listCompany by the same position.
         */
        private List<InsuranceCompany> list;

        public QuoteAdapter(Context context, List<InsuranceCompany> items) {
            this.mContext = context;
            if (items != null) {
                this.list = items;
            }
        }

        /**
         * Ignores null and rebinds. changeInsPackage passes listCompany, the list the adapter
         * already holds.
         */
        public void setDatas(List<InsuranceCompany> items) {
            if (items != null) {
                this.list = items;
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids; they are not stable because the list is re-sorted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycles rows through Holder, so the code below sets visibility and text again for
            // each row it draws.
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_quote, null);
                holder = new Holder();
                holder.quoteLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_item_quote);
                holder.imgLogo = (ImageView) convertView.findViewById(R.id.img_item_quote_logo);
                holder.imgRedBags = (ImageView) convertView.findViewById(R.id.img_item_quote_redbags);
                holder.tvRedBags = (TextView) convertView.findViewById(R.id.tv_item_quote_redbags);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_item_quote_price);
                holder.tvOriginalPrice = (TextView) convertView.findViewById(R.id.tv_item_quote_originalprice);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_item_quote_status);
                holder.pbar = (ProgressBar) convertView.findViewById(R.id.pbar_item_quote);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            //营销头像是否显示关闭
            if (list.get(position).getMarketingList() == null) {
                holder.imgRedBags.setVisibility(View.GONE);
                holder.tvOriginalPrice.setVisibility(View.GONE);
                holder.tvRedBags.setText("");
            } else {
                // The first time a finished row with offers is drawn, a discount is requested with
                // the row's first marketing code. setOpenRedBag(true) keeps later redraws from
                // asking again.
                if (listCompany.get(position).isDone() && !listCompany.get(position).isOpenRedBag()) {
                    for (int i = 0; i < listQuoteResult.size(); i++) {
                        if (listQuoteResult.get(i).getInsuranceCompany().getId() == listCompany.get(position).getId()) {
                            if (listQuoteResult.get(i) != null) {
                                doDiscountQuotes(listQuoteResult.get(i).getQuoteRecordKey(), list.get(position).getMarketingList().get(0).getCode(), listCompany.get(position));
                                listCompany.get(position).setOpenRedBag(true);
                            }
                        }
                    }
                }

                holder.imgRedBags.setVisibility(View.VISIBLE);
                // Once a discount is applied the open icon shows. The original price is struck
                // through only when customPrice holds it, which is the money-off case.
                if (list.get(position).isMarketDiscountOpend()) {
                    holder.imgRedBags.setImageResource(R.drawable.redbags_open);
                    if (list.get(position).getCustomPrice() != null && !list.get(position).getCustomPrice().equals("")) {
                        holder.tvOriginalPrice.setVisibility(View.VISIBLE);
                        holder.tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线
                        holder.tvOriginalPrice.setText(list.get(position).getCustomPrice());
                    } else {
                        holder.tvOriginalPrice.setVisibility(View.GONE);
                    }
                    holder.tvRedBags.setText(list.get(position).getDiscountPrice());
                } else {
                    holder.tvOriginalPrice.setVisibility(View.GONE);
                    holder.imgRedBags.setImageResource(R.drawable.redbags);
                    holder.tvRedBags.setText("");
                }
            }

            // Opens the offer list for this row. Picking a code requests that discount for the
            // row's stored quote; cancel restores the undiscounted price.
            holder.imgRedBags.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final InsuranceCompany company = list.get(position);//对话框打开期间列表可能重排
                    final MarketingDialog dialog = new MarketingDialog(getContext(), company.getMarketingList());
                    dialog.show();
                    dialog.setOnItemClickListener(new MarketingDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(String code) {
                            // Only a finished quote has a record to apply the code to, so taps
                            // before that leave the dialog open.
                            if (company.isDone()) {
                                for (int i = 0; i < listQuoteResult.size(); i++) {
                                    if (listQuoteResult.get(i).getInsuranceCompany().getId() == company.getId()) {
                                        if (listQuoteResult.get(i) != null) {
                                            doDiscountQuotes(listQuoteResult.get(i).getQuoteRecordKey(), code, company);
                                            dialog.dismiss();
                                        }
                                    }
                                }
                            }
                        }
                    });
                    dialog.setOnClickCancleListener(new MarketingDialog.ClickCancleListener() {
                        @Override
                        public void onItemClick() {
                            // Undoes a discount: the original price comes back and the offer text
                            // and gift are cleared, then the rows are re-sorted.
                            company.setMarketDiscountOpend(false);
                            company.setCustomPrice("");
                            company.setQuetePrice(company.getQueteOriginalPrice());
                            company.setMarketDiscountOpend(false);
                            company.setDiscountPrice("");
                            company.setGift(null);
                            sortList();
                            lvAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                    // Reports the red-bag tap to analytics with the install channel.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Android-Channel", CheCheApplication.channel);
                    MobclickAgent.onEvent(getContext(), "bijia-hongbao",
                            map);
                }
            });

            // Loads the logo asynchronously into the recycled image view with the app's shared
            // display options.
            ImageLoader.getInstance().displayImage(list.get(position).getLogoUrl(), holder.imgLogo, Constants.optionsImageLoader);
            // A finished row shows only its price. Any other row shows its status text instead of
            // the price block.
            if (list.get(position).isDone()) {
                holder.tvStatus.setVisibility(View.GONE);
                holder.pbar.setVisibility(View.GONE);
                holder.quoteLayout.setVisibility(View.VISIBLE);
                holder.tvPrice.setText(list.get(position).getQuetePrice());
            } else {
                holder.tvStatus.setVisibility(View.VISIBLE);
                holder.quoteLayout.setVisibility(View.GONE);
                holder.tvStatus.setText(list.get(position).getConnectStatus());
                if (list.get(position).getConnectStatus() != null) {
                    // The two in-progress texts show the spinner in green; every other status is
                    // orange without a spinner.
                    if ("连接官网中...".equals(list.get(position).getConnectStatus())) {
                        holder.pbar.setVisibility(View.VISIBLE);
                        holder.tvStatus.setTextColor(Color.parseColor("#48ba63"));
                    } else if ("报价中...".equals(list.get(position).getConnectStatus())) {
                        holder.pbar.setVisibility(View.VISIBLE);
                        holder.tvStatus.setTextColor(Color.parseColor("#48ba63"));
                    } else if ("人工报价".equals(list.get(position).getConnectStatus())) {
                        holder.pbar.setVisibility(View.GONE);
                        holder.tvStatus.setTextColor(Color.parseColor("#ff9f00"));
                    } else {
                        holder.pbar.setVisibility(View.GONE);
                        holder.tvStatus.setTextColor(Color.parseColor("#ff9f00"));
                    }
                }
            }

            holder.tvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatches on the status text that onMessage set for this row.
                    if (!list.get(position).getConnectStatus().equals("")) {
                        if (list.get(position).getConnectStatus().equals("人工报价")) {
                            final CallServiceDialog dialog = new CallServiceDialog(getContext());
                            dialog.show();
                            dialog.setOnDialogClickRight(new CallServiceDialog.OnDialogClickRight() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    /* 开启Pandroid.Intent.ACTION_DIAL 界面Activity */
                                    intent.setAction(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + Constants.ServicePhoneNum));
                                    startActivity(intent);
                                }
                            });
                        } else if (list.get(position).getConnectStatus().equals("未到期预约")) {
                            // The dialog's right button goes to login when no phone number is
                            // stored; otherwise it opens the order screen marked as coming from a
                            // quote.
                            orderTipDialog.show();
                            orderTipDialog.setOnDialogClickRight(new OrderTipDialog.OnDialogClickRight() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    if (Constants.UserPhone.equals("")) {
                                        intent.setClass(getContext(), LoginActivity.class);
                                    } else {
                                        intent.putExtra("isfromquote", true);
                                        intent.setClass(getContext(), OrderActivity.class);
                                    }
                                    startActivity(intent);
                                }
                            });
                        } else if (list.get(position).getConnectStatus().equals("请完善信息")) {
                            // Keeps the company object for onActivityResult and opens
                            // CompleteInfoActivity with the stored supplement fields; that
                            // activity answers with resultCode 4.
                            modifyCompany = listCompany.get(position);
                            Intent intent = new Intent();
                            intent.setClass(getContext(), CompleteInfoActivity.class);
                            intent.putExtra("supplementinfo", listCompany.get(position).getSupplementInfo());
                            startActivityForResult(intent, 4);
                        } else if (list.get(position).getConnectStatus().equals("查无此车")) {
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * Cached on each row through setTag, so findViewById runs only when a row is first
         * inflated.
         */
        class Holder {
            ImageView imgLogo;
            ImageView imgRedBags;
            TextView tvRedBags;
            ProgressBar pbar;
            TextView tvPrice;
            TextView tvOriginalPrice;
            TextView tvStatus;
            RelativeLayout quoteLayout;
        }
    }

    /**
     * Both are created once in findViews. The adapter reuses orderTipDialog for every row.
     */
    private OrderTipDialog orderTipDialog;
    private QuoteTipDialog quoteTipDialog;

    @Override
    public void onResume() {
        super.onResume();
        // Page time for analytics is reported under "TabAutoInfo", started here and ended in
        // onPause.
        MobclickAgent.onPageStart("TabAutoInfo");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TabAutoInfo");
    }

    @Override
    public void onDestroyView() {
        // Detaches the cached root from its container so the next onCreateView can hand the same
        // view to a new parent, since a View may have only one parent.
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the socket together with the fragment; onClose then clears isSocketConnected.
        if (mWebSocketClient != null) {
            mWebSocketClient.close();
        }
    }
}
