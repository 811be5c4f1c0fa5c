/*
 * Runs the checkout screen for one insurance order. It reads the order number, logo, price and
 * deadline from the launching intent, runs a countdown for ordinary orders, asks the server which
 * payment channels the order allows and reveals only those buttons. When the agreement toggle is
 * on, tapping a channel posts the channel id to the order's payment endpoint. The returned data
 * goes to the Alipay, WeChat or UnionPay SDK; the offline channel goes straight to the result
 * screen. Alipay results return through mHandler and UnionPay results through onActivityResult,
 * and each successful path opens UnderwritingResultActivity with its own payresultflag. The 订单更新
 * dialog appears when a payment starts, and each path must dismiss it.
 */
package com.ralnelor.cheche.android.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.CheCheApplication;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.alipay.PayResult;
import com.ralnelor.cheche.android.model.PaymentChannel;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.DataUtils;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.util.L;
import com.ralnelor.cheche.android.view.PayDialog;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付模块
 */
public class PayActivity extends Activity {
    /**
     * Message code whose handler branch shows msg.obj in a toast; the code here only ever sends
     * SDK_PAY_FLAG.
     */
    private static final int SDK_CHECK_FLAG = 2;
    private static final String TAG = "微信Pay";
    /**
     * WeChat API handle; it is registered in onCreate and again, with the server's appId, before
     * each WeChat payment request.
     */
    private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Static, so the current order number is shared by every instance and readable as
     * PayActivity.orderId. In dopay a parameter of the same name shadows it, which is why the
     * offline branch qualifies it.
     */
    public static String orderId;
    TextView show;
    private String giftId;
    private StringBuffer sb;
    /**
     * One PayReq reused for every WeChat payment; doWeiXinPay overwrites its fields each time.
     */
    private PayReq req;
    private List<PaymentChannel> listChannel;
    /**
     * ActivityTag holds the name of the screen that opened this one; quitPay uses it to choose
     * where to return.
     */
    private String companyLogoUrl, price, ActivityTag, createTime, expireTime;
    private ImageView imgCompanyLogo;
    private TextView tvAgreement, tvOrderId, tvOrderPrice, tvOrderDetial,
            tvPayAgreement;
    private RelativeLayout rlayoutOrder;
    private LinearLayout layoutPayTimer, layoutAlipay, layoutUPPay,
            layoutWeiXin, llayoutUnderLine;
    private TextView tvTimer;
    /**
     * Id of the last channel tapped: 1 Alipay, 3 UnionPay, 4 WeChat, 6 offline. The dopay callback
     * branches on this field rather than on its payid argument, so the field must be set before
     * dopay is called.
     */
    private int channel;
    /**
     * processLoading covers the channel query. processRefreshOrder covers a payment from the dopay
     * call until the chosen SDK path ends.
     */
    private ProcessLoading processLoading, processRefreshOrder;
    /**
     * Stays null for special orders, which get no countdown.
     */
    private MyCountDownTimer myCountDownTimer;
    private boolean isSpecial = false;
    private boolean isPermissionAsked = false;// 本页只申请一次，拒绝后不再反复弹出

    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created on the UI thread during construction, so handleMessage runs there even though the
     * Alipay result is posted from a worker thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // Every message ends the payment wait, so the order-update dialog closes before the
            // result is examined.
            processRefreshOrder.dismiss();
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw result string returned by PayTask.pay in doAliPay.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {

                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(),
                                UnderwritingResultActivity.class);
                        // Flag 1 marks the Alipay path; the UnionPay path sends 3 and the offline
                        // path sends 6.
                        intent.putExtra("payresultflag", 1);
                        intent.putExtra("orderId", orderId);
                        startActivity(intent);

                    } else {
                        // “8000” 代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayActivity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG:
                    Toast.makeText(PayActivity.this, "检查结果为：" + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /****************************************
     * 银联
     ***************************************************/
    private final String mMode = "00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // findView must run first, because setView, the timer, getPayChannels and setListener all
        // use the views it looks up.
        findView();
        req = new PayReq();
        sb = new StringBuffer();
        msgApi.registerApp("YOUR_WX_APP_ID");
        Bundle bundle = getIntent().getExtras();
        // Extras are read without a null check, so this screen must be started with a bundle that
        // carries at least orderId.
        orderId = bundle.getString("orderId");
        companyLogoUrl = bundle.getString("companyLogo");
        price = bundle.getString("price");
        ActivityTag = bundle.getString("TAG");
        isSpecial = bundle.getBoolean("isSpecial", false);
        // Copies the special-order state into the shared Constants.isSpecialOrder flag.
        Constants.isSpecialOrder = isSpecial;
        // Only ordinary orders read a gift id and a payment deadline; special orders hide the
        // timer row instead.
        if (!isSpecial) {
            try {
                giftId = bundle.getString("giftId");
            } catch (Exception e) {
                e.printStackTrace();
            }
            createTime = bundle.getString("createTime");
            expireTime = bundle.getString("expireTime");

            // The value derived from the creation and expiry times becomes the countdown's total
            // duration in milliseconds, and the timer ticks every 1000 ms.
            long second = DataUtils.doPayDeadLine(createTime, expireTime);
            myCountDownTimer = new MyCountDownTimer(second, 1000);
            myCountDownTimer.start();

        } else {
            layoutPayTimer.setVisibility(View.GONE);
        }

        // Order info and listeners are set at once, but the channel buttons change only when the
        // getPayChannels response arrives.
        setView();
        getPayChannels(orderId);
        setListener();

    }

    /**
     * 增加控件
     */
    private void findView() {
        // 返回按钮
        ImageView imgBack = (ImageView) findViewById(R.id.img_titlecommon_back);
        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quitPay();
            }
        });

        imgCompanyLogo = (ImageView) findViewById(R.id.img_pay_companylogo);
        tvOrderId = (TextView) findViewById(R.id.tv_pay_order);
        tvOrderPrice = (TextView) findViewById(R.id.tv_pay_price);
        tvAgreement = (TextView) findViewById(R.id.tv_pay_zhu);
        tvOrderDetial = (TextView) findViewById(R.id.tv_titlecommon_forward);

        // The tag holds the agreement state as a Boolean and starts as agreed; every pay button
        // reads it before paying.
        tvAgreement.setTag(true);

        processLoading = new ProcessLoading(PayActivity.this, "支付渠道...");
        processRefreshOrder = new ProcessLoading(PayActivity.this, "订单更新...");

        layoutPayTimer = (LinearLayout) findViewById(R.id.layout_pay_timer);
        tvTimer = (TextView) findViewById(R.id.tv_pay_timer);

        layoutAlipay = (LinearLayout) findViewById(R.id.llayout_pay_zhifubao);
        layoutWeiXin = (LinearLayout) findViewById(R.id.llayout_pay_weixin);
        layoutUPPay = (LinearLayout) findViewById(R.id.llayout_pay_uppay);
        llayoutUnderLine = (LinearLayout) findViewById(R.id.llayout_pay_xianxiazhifu);
        tvPayAgreement = (TextView) findViewById(R.id.tv_pay_xieyi);

        rlayoutOrder = (RelativeLayout) findViewById(R.id.rlayout_pay_orderinfo);

    }

    private void setView() {
        // Without a logo URL the whole order block is hidden, so the order number and price are
        // shown only when a logo is present.
        if (companyLogoUrl != null && !companyLogoUrl.equals("")) {
            ImageLoader.getInstance().displayImage(companyLogoUrl,
                    imgCompanyLogo, Constants.optionsImageLoader);
            tvOrderId.setText("订单编号：" + orderId);
            // Colours from index 5, just past the five-character 支付金额： prefix, to the end. For
            // price 1200 the text is 支付金额：1200元 (length 10), and 1200元 is coloured.
            tvOrderPrice.setText(setTvStyle("支付金额：" + price + "元", 5,
                    ("支付金额：" + price + "元").length()));
        } else {
            rlayoutOrder.setVisibility(View.GONE);
        }

    }

    private void setListener() {
        // 选中协议
        tvAgreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The icon is chosen from the old state before the tag flips: true shows the
                // unchecked icon and stores false, and false shows the checked icon and stores
                // true.
                tvAgreement
                        .setBackgroundResource(tvAgreement.getTag().equals(true) ? R.drawable.icon_pay_agreement_no
                                : R.drawable.icon_pay_agreement);
                tvAgreement.setTag(!tvAgreement.getTag().equals(true));

            }
        });

        // 支付协议
        tvPayAgreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PayActivity.this,
                        PaymentAgreementActivity.class);
                startActivity(intent);
            }
        });

        // 支付宝
        layoutAlipay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvAgreement.getTag().equals(false)) {
                    Toast.makeText(getApplicationContext(), "请阅读并同意支付协议！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Each channel button sets channel first, because the response handler in
                    // dopay reads the field and not the argument.
                    channel = 1;
                    dopay(orderId, channel);
                }

            }
        });

        // 微信
        layoutWeiXin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvAgreement.getTag().equals(false)) {
                    Toast.makeText(getApplicationContext(), "请阅读并同意支付协议！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    channel = 4;
                    dopay(orderId, channel);

                }
            }
        });

        // 银联
        layoutUPPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvAgreement.getTag().equals(false)) {
                    Toast.makeText(getApplicationContext(), "请阅读并同意支付协议！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    channel = 3;
                    dopay(orderId, channel);

                }
            }
        });

        // 线下支付
        llayoutUnderLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvAgreement.getTag().equals(false)) {
                    Toast.makeText(getApplicationContext(), "请阅读并同意支付协议！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Offline payment needs a second confirmation. Only the right-hand 确认线下 button
                    // calls dopay with channel 6; cancelling sends no request.
                    PayDialog dialog = new PayDialog(PayActivity.this);
                    dialog.show();
                    dialog.findViewById(R.id.tv_dialogpay_title).setVisibility(
                            View.GONE);
                    dialog.setTipInfo(
                            null,
                            "选择“线下支付”方式，将不直接抵扣订单优惠金额。优惠将以等额礼品（如京东购物卡）的形式随保单邮寄。",
                            "取消", "确认线下");
                    dialog.setOnDialogClickRight(new PayDialog.OnDialogClickRight() {
                        @Override
                        public void onClick(View v) {
                            channel = 6;
                            dopay(orderId, channel);
                        }
                    });
                }
            }
        });

        // 查看订单详情
        tvOrderDetial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayActivity.this,
                        MyOrderDetailActivity.class);
                // Passes an empty string when orderId is null.
                intent.putExtra("orderNo", orderId != null ? orderId : "");
                intent.putExtra("activityTAG", "PayActivity");
                startActivity(intent);
            }
        });

    }

    /**
     * Shared by the title back arrow and the hardware back key; the screen leaves only after the
     * user confirms.
     */
    private void quitPay() {
        PayDialog dialog = new PayDialog(PayActivity.this);
        dialog.show();
        dialog.setTipInfo("您要退出支付吗？",
                "点击“确定”将退出支付过程。保险订单将保留在“订单”中查看。", "取消", "确定");
        dialog.setOnDialogClickRight(new PayDialog.OnDialogClickRight() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // Coming from the order detail screen reopens MainActivity on tab 1. Otherwise
                // MainActivity is brought forward with CLEAR_TOP, which drops the activities above
                // it, and it receives action order.
                if (ActivityTag != null
                        && ActivityTag.equals("MyOrderDetailActivity")) {
                    intent.putExtra("tab", 1);
                    intent.setClass(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("action", "order");
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Colours the characters from start up to, but not including, end of msg in orange; the
     * indices are character offsets.
     */
    private SpannableString setTvStyle(String msg, int start, int end) {

        SpannableString ssdisanzhe = new SpannableString(msg);
        ssdisanzhe.setSpan(
                new ForegroundColorSpan(Color.parseColor("#ff9600")), start,
                end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssdisanzhe;
    }

    /**
     * 获取可用的支付渠道
     */
    private void getPayChannels(String orderNo) {
        processLoading.show();
        // Builds a GET request to payments/channels with the order number as the orderNo query
        // parameter.
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "payments/channels").buildUpon();
        builder.appendQueryParameter("orderNo", orderNo + "");
        JsonObjectRequest qutesRequest = new JsonObjectRequest(Request.Method.GET,
                builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only code 200 parses data; any other code shows the server's message
                    // instead.
                    if (response.getInt("code") == 200) {
                        listChannel = JsonParser
                                .parserPaymentChannel(response
                                        .getJSONArray("data").toString());
                        // Each listed channel id reveals its button: 1 Alipay, 3 UnionPay, 4
                        // WeChat, 6 offline. Other ids are ignored, and buttons for unlisted
                        // channels are left as they are.
                        for (int j = 0; j < listChannel.size(); j++) {
                            if (listChannel.get(j).getId() == 1) {
                                layoutAlipay.setVisibility(View.VISIBLE);
                            }
                            if (listChannel.get(j).getId() == 3) {
                                layoutUPPay.setVisibility(View.VISIBLE);
                            }
                            if (listChannel.get(j).getId() == 4) {
                                layoutWeiXin.setVisibility(View.VISIBLE);
                            }
                            if (listChannel.get(j).getId() == 6) {
                                llayoutUnderLine.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                response.getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dismissed after the try block, so a parsing failure also ends the loading
                // dialog.
                processLoading.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CheCheApplication.getContext(),
                        error.getMessage(), Toast.LENGTH_SHORT).show();
                processLoading.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header;
                // With a non-empty Constants.Agent the request sends only the User-Agent header;
                // otherwise Volley's default headers are used.
                if (!Constants.Agent.equals("")) {
                    header = new HashMap<>();
                    header.put("User-Agent", Constants.Agent);
                } else {
                    header = super.getHeaders();
                }
                return header;
            }
        };
        // Timeout is 10000*50 = 500000 ms (500 s) with one retry. A backoff multiplier of 1 keeps
        // the retry's timeout the same.
        qutesRequest.setRetryPolicy(new DefaultRetryPolicy(10000 * 50, 1, 1f));
        // The pay tag lets onDestroy cancel this request if the screen closes first.
        qutesRequest.setTag("pay");
        AppRequestQueue.getInstance().getRequestQueue().add(qutesRequest);
    }

    /**
     * 请求支付
     */
    private void dopay(String orderId, final int payid) {
        processRefreshOrder.show();
        RequestParams params = new RequestParams();
        params.setContentType("application/json");
        // The body names the channel; for example, payid 4 gives {"id":4}.
        String param = "{\"id\":" + payid + "}";
        try {
            new JSONObject(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            params.setBodyEntity(new StringEntity(param, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Same header rule as the channel query: a custom User-Agent is set only when
        // Constants.Agent is non-empty.
        if (!Constants.Agent.equals(""))
            params.setHeader("User-Agent", Constants.Agent);
        params.addBodyParameter("orderNo", orderId);
        HttpUtils http = new HttpUtils();
        // POSTs to orders/<orderId>/payment, with the order number in the path.
        http.send(HttpRequest.HttpMethod.POST, Constants.RootApiUrl + "orders/" + orderId + "/payment",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        L.e("支付接口", responseInfo.result);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            // On code 200 the data goes to the SDK for the current channel: Alipay
                            // and UnionPay take it as a string, and WeChat takes an object. The
                            // dialog stays up for Alipay and UnionPay until their results return.
                            if (jsonObject.getInt("code") == 200) {
                                if (channel == 1) {
                                    doAliPay(jsonObject.getString("data"));

                                } else if (channel == 4) {
                                    doWeiXinPay(jsonObject
                                            .getJSONObject("data"));

                                } else if (channel == 3) {
                                    doUPPay(jsonObject.getString("data"));
                                } else if (channel == 6) {
                                    // 线下支付：订单已保存，到结果页（提交成功）
                                    processRefreshOrder.dismiss();
                                    Intent intent = new Intent(getApplicationContext(), UnderwritingResultActivity.class);
                                    intent.putExtra("payresultflag", 6);
                                    intent.putExtra("orderId", PayActivity.orderId);
                                    startActivity(intent);
                                }
                            } else {
                                // A server rejection or an unparseable body ends the wait here,
                                // because no SDK will be started.
                                processRefreshOrder.dismiss();
                                Toast.makeText(CheCheApplication.getContext(),
                                        jsonObject.getString("message"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            processRefreshOrder.dismiss();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        processRefreshOrder.dismiss();
                        Toast.makeText(CheCheApplication.getContext(), msg,
                                Toast.LENGTH_SHORT).show();
                        L.e("支付接口", msg);
                    }
                });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission outcome to doNext.
        doNext(requestCode, grantResults);

    }

    /**
     * Only request code 1, the READ_PHONE_STATE request made in onResume, is checked. A denial
     * only shows a warning that UnionPay payment will not work.
     */
    private void doNext(int requestCode, int[] grantResults) {
        // 未获得权限时提示无法使用银联支付
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "未授予权限将无法进行银联支付",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 银联支付
     */
    private void doUPPay(String info) {
        /*
         * mode: 00-代表接入生产环境，01-代表接入测试环境
         */
        try {
            // 调试模式使用测试环境
            if (L.isDebug) {
                // With L.isDebug set the SDK gets mode 01, otherwise 00. The result comes back
                // through onActivityResult.
                UPPayAssistEx.startPay(PayActivity.this, null, null, info, "01");
            } else {
                UPPayAssistEx.startPay(PayActivity.this, null, null, info, "00");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 银联支付返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is treated as a UnionPay result. If there is no data intent, the wait
        // ends and nothing else happens.
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            processRefreshOrder.dismiss();
            return;
        }
        getUPPayResult(data);
    }

    private void getUPPayResult(Intent data) {
        processRefreshOrder.dismiss();
        // pay_result is compared without regard to case. Only success opens the result screen with
        // flag 3; fail and cancel leave the user on this screen.
        String str = data.getExtras().getString("pay_result");

        if (str.equalsIgnoreCase("success")) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(),
                    UnderwritingResultActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("payresultflag", 3);
            startActivity(intent);

        } else if (str.equalsIgnoreCase("fail")) {
            // 支付失败
        } else if (str.equalsIgnoreCase("cancel")) {
            // 支付被取消
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the back key, so the activity cannot finish without the
            // quitPay confirmation.
            case KeyEvent.KEYCODE_BACK:
                quitPay();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On Android 6.0 and later, asks for READ_PHONE_STATE with request code 1, which doNext
        // checks. onResume runs again after the system dialog, and isPermissionAsked stops a
        // second request from the same instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isPermissionAsked) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                isPermissionAsked = true;
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_PHONE_STATE}, 1);
            }
        }
        // Umeng page and session tracking, paired with the onPageEnd and onPause calls in onPause.
        MobclickAgent.onPageStart("pay");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("pay");
        MobclickAgent.onPause(this);
        // Records a pay event every time the screen pauses, not only after a payment.
        MobclickAgent.onEvent(getApplicationContext(), "pay");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the channel query if it is still pending, so its callbacks cannot touch this
        // finished screen.
        AppRequestQueue.getInstance().getRequestQueue().cancelAll("pay");
    }

    /**
     * 支付宝支付业务
     */
    private void doAliPay(String payinfo) {
        final String payInfo = payinfo;

        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and posts its
        // result string to mHandler under SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * 微信支付
     */
    private void doWeiXinPay(JSONObject jsonObject) {

        try {
            // Copies the server's data keys onto PayReq (appId, partnerId, prePayId, nonceString,
            // timeStamp and paySign); packageValue is always the fixed Sign=WXPay.
            req.appId = jsonObject.getString("appId");
            req.partnerId = jsonObject.getString("partnerId");
            req.prepayId = jsonObject.getString("prePayId");
            req.packageValue = "Sign=WXPay";
            req.nonceStr = jsonObject.getString("nonceString");
            req.timeStamp = jsonObject.getString("timeStamp");
            req.sign = jsonObject.getString("paySign");
            // Registers the appId that the server returned before the request is sent.
            msgApi.registerApp(jsonObject.getString("appId"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        msgApi.sendReq(req);
        // The wait ends once the request is handed to WeChat; this activity handles no WeChat
        // result.
        processRefreshOrder.dismiss();
    }

    /**
     * Shows the remaining payment time in tvTimer on each tick.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Nothing happens at zero, so the label keeps the text of the last tick.
         */
        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Whole seconds are split into hours, minutes and seconds. For example, 3725000 ms is
            // 3725 s, which gives 1时 with 125 s left over, so 2分 and 5秒: 1时2分5秒.
            String time = (millisUntilFinished / 1000) / 3600 + "时"
                    + ((millisUntilFinished / 1000) % 3600) / 60 + "分"
                    + ((millisUntilFinished / 1000) % 3600) % 60 + "秒";
            SpannableString ssdisanzhe = new SpannableString(time);
            // Three spans colour the digits before 时, between 时 and 分, and between 分 and 秒,
            // leaving the unit characters in the default colour. In 1时2分5秒 they cover 1, 2 and 5.
            ssdisanzhe.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#ff9f00")), 0,
                    time.indexOf('时'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssdisanzhe.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#ff9f00")),
                    time.indexOf('时') + 1, time.indexOf('分'),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssdisanzhe.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#ff9f00")),
                    time.indexOf('分') + 1, time.indexOf('秒'),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvTimer.setText(ssdisanzhe);
        }
    }
}
