/*
 * Shows an insurance order's details in a fragment. The order comes from the static setdata call,
 * or, if none was given, it is fetched from the server by order number on resume. After findView
 * looks up the views in onActivityCreated, each resume runs setView, setAdapter and setListener in
 * that order, either at once or after the fetched order is parsed. The buttons lead to cancelling
 * (reasons are fetched first, then a DELETE request is sent), to PayActivity with the paid or
 * amended amount, or to a dialog comparing the new and original quote fields. The order, order
 * number and caller tag live in static fields shared by every instance, so setdata must be called
 * before this fragment resumes.
 */
package com.ralnelor.cheche.android.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.CheCheApplication;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.adapter.PayRecordAdapter;
import com.ralnelor.cheche.android.adapter.QuoteInfoAdapter;
import com.ralnelor.cheche.android.model.CancelReason;
import com.ralnelor.cheche.android.model.Coupon;
import com.ralnelor.cheche.android.model.DifQuote;
import com.ralnelor.cheche.android.model.Fields;
import com.ralnelor.cheche.android.model.PaymentsBean;
import com.ralnelor.cheche.android.model.UserOrder;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.DataUtils;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.util.OrderUtils;
import com.ralnelor.cheche.android.view.CancleOrderDialog;
import com.ralnelor.cheche.android.view.MyListView;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.ralnelor.cheche.android.view.QuoteShowDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：保险详情页
 */
public class TabOrderDetail extends Fragment {
    /**
     * Order number used to fetch the order when no order was passed in, and to request the
     * price-difference quote; it is static, so the last setdata call wins for every instance.
     */
    private static String OrderNo;
    /**
     * 订单详情Bean实例
     */
    private static UserOrder userOrder = null;
    /**
     * Caller tag from setdata; when it equals "PayActivity", the bottom button bar and the
     * amendment prompt stay hidden.
     */
    private static String TAG;
    private TextView tvOrderStatus;
    private TextView tvAutoOwner;
    private TextView tvAutoIdentify;
    private TextView tvAutoLicense;
    private TextView tvInsOwner;
    private TextView tvInsIdentify;
    private TextView tvOrderNo;
    private TextView tvOrderLayoutStatus;
    private TextView tvAdressName;
    private TextView tvAdressPhone;
    private TextView tvAdress;
    private TextView tv_show_quote;
    private ProcessLoading processLoading = null;
    private ImageView imgLogo;
    private TextView tvCompanyName;
    private TextView tvCompulsory;
    private TextView tvBoard;
    private TextView tvTotalNum;
    private TextView tvTotalPrice;
    private TextView tvNotes;
    private LinearLayout rlayoutInsForce;
    private LinearLayout llayoutJq;
    private LinearLayout llayoutCc;
    private MyListView mlistview;
    private TextView tvInsAutoName;
    private TextView tv_prompt;
    private TextView tvZhuShi;
    private TextView tvPriceFinal;
    //订单状态是保险公司返回报价时的按钮
    private Button btnCancle;
    private Button btnBuy;
    /**
     * Bottom bar holding the cancel and buy buttons; it is hidden for the PayActivity caller and
     * whenever the order has an amended amount.
     */
    private LinearLayout llbottom;
    private LinearLayout llayout_myorderdetail;
    private LinearLayout ll_payment;
    private View rootView;
    private MyListView mPayLv;
    /**
     * Payment records shown in mPayLv; setAdapter appends to it and onPause empties it, so each
     * resume starts from an empty list.
     */
    private List<PaymentsBean> mPayList = new ArrayList<>();
    private MyListView mGiftLv;
    private TextView tvForceStatus;    //投保，不可投保
    private TextView tvBoardStatus;
    private TextView tv_myorderdetail_pay;//设置要显示差价的价格
    private TextView tvTotalBusiness;//商险
    private TextView tvTotalNes;
    private TextView tv_refuse_done;//支付记录里面有已经退款的完成订单
    private DifQuote mDifQuote;
    /**
     * Sum of the premiums of fields in the "compulsory" group, rebuilt in setView and shown with
     * two decimals.
     */
    private double totalnes;
    private GiftAdapter mGiftAdapter;
    private Button btn_buy;
    /**
     * Set while a cancel-reason request is in flight, so repeated taps on the cancel button do not
     * queue another one; it is cleared on both response and error.
     */
    private boolean isCancleing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept, so when the fragment's view is recreated the same tree is
        // returned and the fields found in findView keep pointing at it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_orderdetail, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findView calls getView(), which only returns the tree after onCreateView has run, so the
        // lookups happen here rather than in onCreate.
        findView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With an order already supplied, the views are filled at once; otherwise getOrderDetail
        // fetches the order and runs the same three steps in its success callback.
        if (userOrder != null) {
            setView();
            setAdapter();
            setListener();
        } else {
            getOrderDetail(OrderNo);
        }
    }

    /**
     * Stores the order, order number and caller tag in static fields read by later resumes;
     * passing a null order makes onResume load the order from the server by orderNo.
     */
    public static void setdata(UserOrder order, String orderNo, String tag) {
        userOrder = order;
        OrderNo = orderNo;
        TAG = tag;
    }

    private void findView() {
        // Looks up every view once per activity creation; the three MyListView instances are
        // disabled, unfocusable and have no divider, so their rows only display data inside the
        // page.
        tvOrderStatus = (TextView) getView().findViewById(R.id.tv_myorderdetail_status);
        tvOrderNo = (TextView) getView().findViewById(R.id.tv_myorderdetail_orderno);
        tvOrderLayoutStatus = (TextView) getView().findViewById(R.id.tv_myorderdetail_orderstatus);

        tvAutoOwner = (TextView) getView().findViewById(R.id.tv_myorderdetail_autoowner);
        tvAutoIdentify = (TextView) getView().findViewById(R.id.tv_myorderdetail_identify);
        tvAutoLicense = (TextView) getView().findViewById(R.id.tv_myorderdetail_licenceno);
        tvInsOwner = (TextView) getView().findViewById(R.id.tv_myorderdetail_insowner);
        tvInsIdentify = (TextView) getView().findViewById(R.id.tv_myorderdetail_insidentify);
        tvAdressName = (TextView) getView().findViewById(R.id.tv_myorderdetail_addressowner);
        tvAdressPhone = (TextView) getView().findViewById(R.id.tv_myorderdetail_addressphone);
        tvAdress = (TextView) getView().findViewById(R.id.tv_myorderdetail_address);
        tv_show_quote = (TextView) getView().findViewById(R.id.tv_show_quote);
        // Loader shown by each network request in this fragment and dismissed in that request's
        // callbacks.
        processLoading = new ProcessLoading(getActivity(), "正在请求...");
        imgLogo = (ImageView) getView().findViewById(R.id.img_qutoinfo_logo);
        tvCompanyName = (TextView) getView().findViewById(R.id.tv_qutoinfo_name);
        tvCompulsory = (TextView) getView().findViewById(R.id.tv_quotoinfo_jiaoqiangprice);
        tvBoard = (TextView) getView().findViewById(R.id.tv_quotoinfo_chechuanprice);
        tvTotalNum = (TextView) getView().findViewById(R.id.tv_quotoinfo_totalnum);
        tvTotalPrice = (TextView) getView().findViewById(R.id.tv_quotoinfo_totalprice);
        tvNotes = (TextView) getView().findViewById(R.id.tv_quotoinfo_notes);
        rlayoutInsForce = (LinearLayout) getView().findViewById(R.id.rlayout_autoinfo_insforce);
        llayoutJq = (LinearLayout) getView().findViewById(R.id.llayot_myorder_detail_commercial);
        llayoutCc = (LinearLayout) getView().findViewById(R.id.llayot_myorder_detail_autotax);
        llbottom = (LinearLayout) getView().findViewById(R.id.llayout_myorderdetail_message);
        // Hidden when the caller is PayActivity; setView may hide it again when the order has an
        // amended amount.
        llbottom.setVisibility(TAG != null && TAG.equals("PayActivity")? View.GONE:View.VISIBLE);
        tvInsAutoName = (TextView) getView().findViewById(R.id.tv_quotoinfo_chechuan);
        tv_prompt = (TextView) getView().findViewById(R.id.tv_prompt);
        tvZhuShi = (TextView) getView().findViewById(R.id.tv_quotoinfo_zhu);
        llayout_myorderdetail = (LinearLayout) getView().findViewById(R.id.llayout_myorderdetail);
        ll_payment = (LinearLayout) getView().findViewById(R.id.ll_payment);
        tvForceStatus = (TextView) getView().findViewById(R.id.tv_orderdetail_jiaoqiang_status);
        tvBoardStatus = (TextView) getView().findViewById(R.id.tv_orderdetail_chechuan_status);
        tv_myorderdetail_pay = (TextView) getView().findViewById(R.id.tv_myorderdetail_pay);
        tvPriceFinal = (TextView) getView().findViewById(R.id.tv_myorderdetail_pricefinal);

        tvTotalBusiness = (TextView) getView().findViewById(R.id.totalbusiness);
        tvTotalNes = (TextView) getView().findViewById(R.id.totalnec);
        tv_refuse_done = (TextView) getView().findViewById(R.id.tv_refuse_done);

        btnCancle = (Button) getView().findViewById(R.id.btn_myorderdetail_cancle);
        btnBuy = (Button) getView().findViewById(R.id.btn_myorderdetail_buy);
        btn_buy = (Button) getView().findViewById(R.id.btn_buy);
        mlistview = (MyListView) getView().findViewById(R.id.lv_quotoinfo_info);
        mlistview.setDivider(null);
        mlistview.setEnabled(false);
        mlistview.setFocusable(false);
        mPayLv = (MyListView) getView().findViewById(R.id.lv_payment);
        mPayLv.setDivider(null);
        mPayLv.setEnabled(false);
        mPayLv.setFocusable(false);
        mGiftLv = (MyListView) getView().findViewById(R.id.lv_gift);
        mGiftLv.setDivider(null);
        mGiftLv.setEnabled(false);
        mGiftLv.setFocusable(false);

    }

    @SuppressLint("SetTextI18n")
    private void setView() {
        //基本信息设置
        tvAutoOwner.setText("姓　　名："+userOrder.getPurchaseOrder().getAuto().getOwner());
        tvAutoIdentify.setText("身份证号："+userOrder.getPurchaseOrder().getAuto().getIdentity());
        tvAutoLicense.setText("车 牌 号："+userOrder.getPurchaseOrder().getAuto().getLicensePlateNo());
        // The insured person comes from the commercial insurance when present, else from the
        // compulsory insurance; with neither, these two views keep their layout text.
        if (userOrder.getInsurance()!=null){
            tvInsOwner.setText("被保险人："+userOrder.getInsurance().getInsuredName());
            tvInsIdentify.setText("被保险人身份证："+userOrder.getInsurance().getInsuredIdNo());
        }else if(userOrder.getCompulsoryInsurance()!=null){
            tvInsOwner.setText("被保险人："+userOrder.getCompulsoryInsurance().getInsuredName());
            tvInsIdentify.setText("被保险人身份证："+userOrder.getCompulsoryInsurance().getInsuredIdNo());
        }
        // A non-null amended amount shows the amount-to-pay prompt and hides the bottom button
        // bar; the PayActivity caller never sees the prompt.
        if (userOrder.getPurchaseOrder().getAmendAmount() == null || TAG != null && TAG.equals("PayActivity")) {
            tv_prompt.setVisibility(View.GONE);
            llayout_myorderdetail.setVisibility(View.GONE);
        } else {
            tv_prompt.setVisibility(View.VISIBLE);
            llayout_myorderdetail.setVisibility(View.VISIBLE);
            tv_myorderdetail_pay.setText(userOrder.getPurchaseOrder().getAmendAmount() + "元");
            llbottom.setVisibility(View.GONE);
        }
        //收货地址信息
        tvAdressName.setText("收货人："+userOrder.getPurchaseOrder().getDeliveryAddress().getName());
        tvAdressPhone.setText(userOrder.getPurchaseOrder().getDeliveryAddress().getMobile());
        // Province, city and district are joined without separators and null parts are skipped.
        // For example, province null, city "A" and district "B" give "AB" before the street.
        String area = "";
        if (userOrder.getPurchaseOrder().getDeliveryAddress().getProvinceName() != null) {
            area = area + userOrder.getPurchaseOrder().getDeliveryAddress().getProvinceName();
        }
        if (userOrder.getPurchaseOrder().getDeliveryAddress().getCityName() != null) {
            area = area + userOrder.getPurchaseOrder().getDeliveryAddress().getCityName();
        }
        if (userOrder.getPurchaseOrder().getDeliveryAddress().getDistrictName() != null) {
            area = area + userOrder.getPurchaseOrder().getDeliveryAddress().getDistrictName();
        }
        tvAdress.setText("收货地址："+area + userOrder.getPurchaseOrder().getDeliveryAddress().getStreet());

        //保险详情信息
        ImageLoader.getInstance().displayImage(userOrder.getQuoteRecord().getInsuranceCompany().getLogoUrl(), imgLogo, Constants.optionsImageLoader);
        tvCompanyName.setText(userOrder.getQuoteRecord().getInsuranceCompany().getName());
        // Becomes true once a compulsory or vehicle-tax row is shown, whether insurable or not;
        // rlayoutInsForce is visible only then.
        boolean isCommercial = false;
        // Field statuses mark compulsory or autoTax as not insurable, with a zero price. This loop
        // runs before the fields loop, so a premium field of the same kind later overwrites the
        // row with "投保" and its price.
        if (userOrder.getQuoteRecord().getQuoteFieldStatus() != null) {
            for (int i = 0; i < userOrder.getQuoteRecord().getQuoteFieldStatus().size(); i++) {
                if (userOrder.getQuoteRecord().getQuoteFieldStatus().get(i).getFiledName().equals("compulsory")) {//交强不可投
                    tvForceStatus.setText("不可投保");
                    tvCompulsory.setText("0元");
                    llayoutJq.setVisibility(View.VISIBLE);
                    isCommercial = true;
                }
                if (userOrder.getQuoteRecord().getQuoteFieldStatus().get(i).getFiledName().equals("autoTax")) {//车船不可投
                    tvBoardStatus.setText("不可投保");
                    tvBoard.setText("0元");
                    llayoutCc.setVisibility(View.VISIBLE);
                    isCommercial = true;
                }
            }
        }

        // setView runs on every resume, so the sum starts over each time
        totalnes = 0;
        // Compulsory premium and vehicle tax get their own rows; fields whose group is
        // "compulsory" are also added to totalnes.
        for (Fields field : userOrder.getQuoteRecord().getFields()) {
            if (field.getName().equals("compulsoryPremium")) {//投保交强
                tvForceStatus.setText("投保");
                tvCompulsory.setText(field.getPremium() + "元");
                llayoutJq.setVisibility(View.VISIBLE);
                isCommercial = true;
            }
            if (field.getName().equals("autoTax")) {//车船
                tvBoardStatus.setText("投保");
                tvBoard.setText(field.getPremium() + "元");
                llayoutCc.setVisibility(View.VISIBLE);
                isCommercial = true;
            }
            // Only fields in group "compulsory" pass, since that group is never "base". For
            // example, premiums 950 and 300 in that group give totalnes 1250, shown as "1250.00元".
            if (!field.getGroup().equals("base") && field.getGroup().equals("compulsory")) {
                totalnes += field.getPremium();
            }
        }

        if (userOrder.getInsurance() != null) {
            tvTotalBusiness.setText(userOrder.getInsurance().getPremium() + "元");
        }
        rlayoutInsForce.setVisibility(isCommercial ? View.VISIBLE : View.GONE);
        tvTotalNes.setText(String.format("%.2f", totalnes) + "元");
        // The count covers all fields, including compulsory premium and vehicle tax, unlike the
        // list built in setAdapter.
        tvTotalNum.setText(userOrder.getQuoteRecord().getFields().size() + "");
        tvTotalPrice.setText("合计金额：" + userOrder.getQuoteRecord().getTotalPremium() + "元");
        tvPriceFinal.setText(userOrder.getPurchaseOrder().getPaidAmount() + "元");
        // A new GiftAdapter is built on each setView from the order's gift list; with no gifts,
        // the list is hidden.
        if (userOrder.getPurchaseOrder().getGifts() != null && userOrder.getPurchaseOrder().getGifts().size() > 0) {
            mGiftLv.setVisibility(View.VISIBLE);
            mGiftAdapter = new GiftAdapter(userOrder.getPurchaseOrder().getGifts());
            mGiftLv.setAdapter(mGiftAdapter);
        } else {
            mGiftLv.setVisibility(View.GONE);
        }
        tvOrderNo.setText(userOrder.getPurchaseOrder().getOrderNo());
        // Status text comes from OrderUtils, keyed by the purchase order's status id.
        tvOrderLayoutStatus.setText(OrderUtils.getOrderStatus(userOrder.getPurchaseOrder().getStatus().getId()));
        //只有状态为1或2时显示按钮
        if (userOrder.getPurchaseOrder().getStatus().getId() == 1 || userOrder.getPurchaseOrder().getStatus().getId() == 2) {
            btnCancle.setVisibility(View.VISIBLE);
            btnBuy.setVisibility(View.VISIBLE);
        } else {
            btnCancle.setVisibility(View.GONE);
            btnBuy.setVisibility(View.GONE);
        }

        // Channel 6 relabels the buy button; its click listener then skips opening PayActivity and
        // only logs the analytics event.
        if (userOrder.getPurchaseOrder().getChannel().getId() == 6) {
            btnBuy.setText("上门收款");
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setAdapter() {
        // Copies the quote fields, so removing the compulsory and vehicle-tax entries leaves
        // userOrder's own list intact; the rest feed QuoteInfoAdapter. When nothing is left, no
        // adapter is set, so any adapter from an earlier resume stays on the kept view.
        List<Fields> data = new ArrayList<>();
        data.addAll(userOrder.getQuoteRecord().getFields());
        // Matches are gathered first and removed after the loop, because removing from data inside
        // the for-each would throw ConcurrentModificationException.
        List<Fields> dataToDelete=new ArrayList<>();
        for (Fields field:data){//除去交强和车船的其余商险信息
            if (field.getName().equals("compulsoryPremium")) {
               dataToDelete.add(field);
            }
            if (field.getName().equals("autoTax")) {
                dataToDelete.add(field);
            }
        }
        data.removeAll(dataToDelete);
        if (data.size()>0)
        mlistview.setAdapter(new QuoteInfoAdapter(getContext(), data));
        //加入获取的支付记录信息
        if (userOrder.getPurchaseOrder().getPayments() != null) {
            // Refilled from the order on each resume, and onPause clears it so records are not
            // appended twice. The payment section shows only with two or more records.
            mPayList.addAll(userOrder.getPurchaseOrder().getPayments());
            if (mPayList.size() > 1) {
                ll_payment.setVisibility(View.VISIBLE);
                mPayLv.setAdapter(new PayRecordAdapter(getContext(), mPayList));
                for (int i = 0; i < mPayList.size(); i++) {
                    // The note appears if any record has payment type id 3 or 4 together with
                    // status id 2; nothing here hides it again.
                    if ((mPayList.get(i).getPaymentType().getId() == 3 || mPayList.get(i).getPaymentType().getId() == 4) && (mPayList.get(i).getStatus().getId() == 2)) {
                        tv_refuse_done.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                ll_payment.setVisibility(View.GONE);
            }
            // The compare-quote link depends on isOrderAmended, but it is only updated when the
            // payment list is non-null.
            if (userOrder.getPurchaseOrder().isOrderAmended()) {
                tv_show_quote.setVisibility(View.VISIBLE);
            } else {
                tv_show_quote.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        // Cleared here because the next resume's setAdapter appends the payment records again.
        mPayList.clear();
        super.onPause();
    }

    /*取消订单*/
    private void cancleOrder(String orderNo, String reasonId) {
        // Sends DELETE to orders/{orderNo} with the chosen reason id as a query parameter. A 200
        // code shows the server message, flags TabOrder to refresh and closes the hosting
        // activity; other codes only dismiss the loader, and network errors show Volley's message.
        processLoading.show();
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "orders/" + orderNo).buildUpon();
        builder.appendQueryParameter("reasonId", reasonId);
        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.DELETE, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                Toast.makeText(CheCheApplication.getContext(), response.getJSONObject("data").getString("message"), Toast.LENGTH_SHORT).show();
                                // Static flag read by TabOrder so its list reloads after the
                                // cancel.
                                TabOrder.isNeedRefresh = true;
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        processLoading.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                processLoading.dismiss();
                Toast.makeText(CheCheApplication.getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // When Constants.Agent is non-empty, the request carries only a User-Agent header
                // with that value; otherwise Volley's default headers are used. The other requests
                // here repeat this pattern.
                HashMap<String, String> params = new HashMap<String, String>();
                if (!Constants.Agent.equals("")) {
                    params.put("User-Agent", Constants.Agent);
                } else {
                    return super.getHeaders();
                }
                return params;
            }
        };
        // The tag groups this request with the other order-detail requests in the shared queue.
        objRequest.setTag("myorderdetail");
        AppRequestQueue.getInstance().getRequestQueue().add(objRequest);
    }

    /*取消原因*/
    private void getCancleReason() {
        // Fetches the cancel reasons and shows CancleOrderDialog only when the list parses
        // non-empty. The dialog's confirm callback passes the picked position, with -1 meaning
        // none was picked; a valid position triggers cancleOrder with that reason's id.
        if (!isCancleing) {
            isCancleing = true;
            Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "dictionary/cancelreasons").buildUpon();
            JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject responseObj) {
                            try {
                                if (responseObj.getInt("code") == 200) {
                                    JSONArray response = responseObj.getJSONArray("data");
                                    final List<CancelReason> list = JsonParser.parserCancelReason(response.toString());
                                    if (list != null && list.size() > 0) {
                                        CancleOrderDialog cancledlg = new CancleOrderDialog(getActivity(), list);
                                        cancledlg.show();
                                        cancledlg.setOnDialogClickRight(new CancleOrderDialog.OnDialogClickRight() {
                                            @Override
                                            public void onClick(View view, int positon) {
                                                if (positon == -1) {
                                                    Toast.makeText(getActivity(), "请选择取消原因", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // Reads userOrder at click time; the reason id is
                                                    // sent as text.
                                                    cancleOrder(userOrder.getPurchaseOrder().getOrderNo(), list.get(positon).getId() + "");
                                                }
                                            }
                                        });

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Cleared after any response, including a non-200 code or a parse
                            // failure, so the button works again.
                            isCancleing = false;
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isCancleing = false;
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if (!Constants.Agent.equals("")) {
                        params.put("User-Agent", Constants.Agent);
                    } else {
                        return super.getHeaders();
                    }
                    return params;
                }
            };
            objRequest.setTag("myorderdetail");
            AppRequestQueue.getInstance().getRequestQueue().add(objRequest);
        }
    }

    /*监听*/
    private void setListener() {
        // setListener runs on each resume; setOnClickListener replaces the previous listener, so
        // handlers do not pile up.
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also logs an analytics event tagged with the app's channel.
                getCancleReason();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Android-Channel", CheCheApplication.channel);
                MobclickAgent.onEvent(getContext(),"dingdan-quxiaodingdan",map);
            }
        });
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside channel 6, opens PayActivity for the order with its paid amount, the
                // first gift's id if any, the current date as creation time and the order's
                // expiry. The analytics event is sent in either case.
                if (userOrder.getPurchaseOrder().getChannel().getId() != 6) {
                    Intent intentPay = new Intent();
                    intentPay.setClass(getActivity(), PayActivity.class);
                    intentPay.putExtra("TAG", "MyOrderDetailActivity");
                    intentPay.putExtra("orderId", userOrder.getPurchaseOrder().getOrderNo());
                    intentPay.putExtra("companyLogo", userOrder.getQuoteRecord().getInsuranceCompany().getLogoUrl());
                    intentPay.putExtra("price", userOrder.getPurchaseOrder().getPaidAmount());
                    if (userOrder.getPurchaseOrder().getGifts() != null) {
                        // An empty gift list makes get(0) throw, which is caught, so the intent
                        // goes out without giftId.
                        try {
                            intentPay.putExtra("giftId", userOrder.getPurchaseOrder().getGifts().get(0).getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    intentPay.putExtra("createTime", DataUtils.getCurrentDate());
                    intentPay.putExtra("expireTime", userOrder.getPurchaseOrder().getExpireTime());
                    intentPay.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentPay);
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "dingdan-jixuzhifu");
                map.put("quantity", "0");
                map.put("Android-Channel", CheCheApplication.channel);
                MobclickAgent.onEvent(getContext(), "TabOrderDetail", map);
            }
        });
        // Same launch as btnBuy, except the price is the amended amount turned into text, the sum
        // setView shows in the amendment prompt.
        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userOrder.getPurchaseOrder().getChannel().getId() != 6) {
                    Intent intentPay = new Intent();
                    intentPay.setClass(getActivity(), PayActivity.class);
                    intentPay.putExtra("TAG", "MyOrderDetailActivity");
                    intentPay.putExtra("orderId", userOrder.getPurchaseOrder().getOrderNo());
                    intentPay.putExtra("companyLogo", userOrder.getQuoteRecord().getInsuranceCompany().getLogoUrl());
                    intentPay.putExtra("price", userOrder.getPurchaseOrder().getAmendAmount()+"");
                    if (userOrder.getPurchaseOrder().getGifts() != null) {
                        try {
                            intentPay.putExtra("giftId", userOrder.getPurchaseOrder().getGifts().get(0).getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    intentPay.putExtra("createTime", DataUtils.getCurrentDate());
                    intentPay.putExtra("expireTime", userOrder.getPurchaseOrder().getExpireTime());
                    intentPay.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentPay);
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Android-Channel", CheCheApplication.channel);
                MobclickAgent.onEvent(getContext(), "dingdan-jixuzhifu", map);
            }
        });
        tv_show_quote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the static order number from setdata rather than the loaded order's number.
                getQuote(OrderNo);
            }
        });
    }

    /**
     * 获取差价报价的方案
     */
    private void getQuote(final String orderNo) {
        // Requests orders/{orderNo}/diff, parses the new and original quote records and shows
        // QuoteShowDialog with the field-by-field comparison from getQuoteDiff. The loader is
        // dismissed on success and error alike, and errors also show a toast.
        processLoading.show();
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "orders/" + orderNo + "/diff").buildUpon();
        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                mDifQuote = JsonParser.parserDifQuote(response.get("data").toString());//获取差价报价的方案
                                QuoteShowDialog showDialog = new QuoteShowDialog(getContext(), getQuoteDiff(mDifQuote.getNewQuoteRecord().getFields(), mDifQuote.getOriginalQuoteRecord().getFields()));
                                showDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        processLoading.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                processLoading.dismiss();
                Toast.makeText(CheCheApplication.getContext(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                if (!Constants.Agent.equals("")) {
                    headers.put("User-Agent", Constants.Agent);
                } else {
                    return super.getHeaders();
                }
                return headers;
            }
        };
        objRequest.setTag("getQuote");
        AppRequestQueue.getInstance().getRequestQueue().add(objRequest);
    }


    /**
     * Marks every new field "add" and every original field "del", changing the parsed objects
     * themselves. It then merges entries sharing a name: the one at the outer index stays and the
     * other is removed. The kept one becomes "sam" if the premiums match, or "dif" with the
     * other's amount and premium stored as old values. For example, new {A 100, B 60} and old {A
     * 100, B 50} give [A add, B add, A del, B del]; A pairs to "sam" and B to "dif" with old
     * premium 50, leaving [A sam, B dif].
     */
    private List<Fields> getQuoteDiff(List<Fields> fields, List<Fields> oldfields) {
        List<Fields> diffList = new ArrayList<Fields>();
        for (Fields f1 : fields) {
            f1.setStatus("add");
            diffList.add(f1);
        }
        for (Fields f2 : oldfields) {
            f2.setStatus("del");
            diffList.add(f2);
        }
        for (int i = 0; i < diffList.size(); i++) {  //i表示数组中的第一个元素
            for (int j = 0; j < diffList.size(); j++) {  //j表示数组中的第二个元素
                // The reference check keeps an entry from pairing with itself; names are compared
                // with equals.
                if (diffList.get(i).getName().equals(diffList.get(j).getName()) && diffList.get(i) != diffList.get(j)) {
                    double d1 = diffList.get(i).getPremium();
                    double d2 = diffList.get(j).getPremium();
                    if (d1 == d2) {
                        diffList.get(i).setStatus("sam");
                        diffList.remove(j);
                    } else {
                        diffList.get(i).setStatus("dif");
                        diffList.get(i).setOldamount(diffList.get(j).getAmount());
                        diffList.get(i).setOldpremium(diffList.get(j).getPremium());
                        diffList.remove(j);
                    }
                }
            }
        }
        return diffList;
    }

    /*获取订单详情*/
    private void getOrderDetail(String orderId) {
        // Sends GET to orders/{orderId}. A 200 response replaces the static userOrder and runs
        // setView, setAdapter and setListener, the same sequence onResume uses for a supplied
        // order. Other codes, parse errors and network errors only dismiss the loader, leaving the
        // views unfilled.
        processLoading.show();
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "orders/" + orderId).buildUpon();
        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                // Because userOrder is static, the loaded order is reused by later
                                // resumes instead of being fetched again.
                                userOrder = JsonParser.parserUserOrder(response.get("data").toString());
                                setView();
                                setAdapter();
                                setListener();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        processLoading.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                processLoading.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                if (!Constants.Agent.equals("")) {
                    params.put("User-Agent", Constants.Agent);
                } else {
                    return super.getHeaders();
                }
                return params;
            }
        };
        objRequest.setTag("myorderdetail");
        AppRequestQueue.getInstance().getRequestQueue().add(objRequest);
    }

    /**
     * Lists the order's gifts: the count and items come from the list passed in, while getView
     * reads the same positions from userOrder's gift list, which is the list setView passes in.
     */
    class GiftAdapter extends BaseAdapter {
        private List<Coupon> mCouponList;

        public GiftAdapter(List<Coupon> gifts) {
            mCouponList = gifts;
        }

        @Override
        public int getCount() {
            return mCouponList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCouponList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                // Rows inflate with the application context and a null parent; Holder caches the
                // two text views, so recycled rows skip findViewById.
                convertView = LayoutInflater.from(CheCheApplication.getContext()).inflate(R.layout.item_gift, null);
                holder = new Holder();
                holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                holder.tv_youhui = (TextView) convertView.findViewById(R.id.tv_youhui);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if (userOrder.getPurchaseOrder().getGifts() != null) {
                try {
                    // Only the first row shows the tv_youhui label, so it acts as a heading for
                    // the list.
                    holder.tv_youhui.setVisibility(position > 0 ? View.INVISIBLE : View.VISIBLE);
                    // Prefers a non-zero gift amount, e.g. "20元". Otherwise, if the display value
                    // parses above zero, it shows the type name, an ideographic space and the
                    // value; failing both, only the type name. Any exception, such as a missing
                    // type, leaves the recycled row's old text.
                    if (userOrder.getPurchaseOrder().getGifts().get(position).getGiftAmount() != null && Constants.strToDouble(userOrder.getPurchaseOrder().getGifts().get(position).getGiftAmount()) != 0) {
                        holder.tv_count.setText(userOrder.getPurchaseOrder().getGifts().get(position).getGiftAmount() + "元");
                    } else {
                        if ((Constants.strToDouble(userOrder.getPurchaseOrder().getGifts().get(position).getGiftDisplay()) > 0)) {
                            holder.tv_count.setText(userOrder.getPurchaseOrder().getGifts().get(position).getGiftType().getName() + "\u3000" + userOrder.getPurchaseOrder().getGifts().get(position).getGiftDisplay() + "元");
                        } else {
                            holder.tv_count.setText(userOrder.getPurchaseOrder().getGifts().get(position).getGiftType().getName());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }
    }

    /**
     * View holder stored as each gift row's tag.
     */
    class Holder {
        TextView tv_count;
        TextView tv_youhui;
    }


}
