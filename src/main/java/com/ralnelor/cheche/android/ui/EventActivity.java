/*
 * Shows a web page in a bridged WebView and lets that page drive native screens. onCreate reads
 * the page URL, title, plate number and area data from the launching Intent. If no phone number is
 * stored in Constants.UserPhone, it first sends a logout request, and either outcome of that
 * request then calls setWebView; otherwise it calls setWebView directly. Pages call the
 * "callNative" handler with a JSON string, and doActions parses it, may save a phone number, and
 * switches on its name to open other activities or show a share dialog. onResp turns a WeChat
 * response code into toasts.
 */
package com.ralnelor.cheche.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.CheCheApplication;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.OpenArea;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.DeviceUuidUtils;
import com.ralnelor.cheche.android.util.L;
import com.ralnelor.cheche.android.util.ShareUtils;
import com.ralnelor.cheche.android.view.ShareDialog;
import com.ralnelor.cheche.android.view.jsbridge.BridgeHandler;
import com.ralnelor.cheche.android.view.jsbridge.BridgeUtil;
import com.ralnelor.cheche.android.view.jsbridge.BridgeWebView;
import com.ralnelor.cheche.android.view.jsbridge.CallBackFunction;
import com.ralnelor.cheche.android.view.jsbridge.DefaultHandler;
import com.ralnelor.cheche.android.view.jsbridge.Message;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Shared request queue, taken once when the activity is constructed; only the logout request
     * uses it.
     */
    private RequestQueue mQueue = AppRequestQueue.getInstance()
            .getRequestQueue();
    private BridgeWebView cWebview;
    private ProgressBar pbarLoading;
    private String urlEvent, titleEvent;
    // WebView 当前显示的页面（onPageStarted 给出），只有应用自己网站（RootWebUrl）的页面能调用 App
    private String pageUrl;
    /**
     * Plate number and area data are only read here to be passed on to BuyAutoInsActivity by the
     * "quote" action.
     */
    private String plateno;
    private OpenArea areas;
    /**
     * Stays null until a "wechat" action creates and registers it; the share-dialog callbacks use
     * whatever instance was set last.
     */
    private IWXAPI wxapi;
    /**
     * 微博微博分享接口实例
     */
    private IWeiboShareAPI mWeiboShareAPI = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        Intent in = getIntent();
        urlEvent = in.getStringExtra("event");
        titleEvent = in.getStringExtra("title");
        Intent intent = this.getIntent();
        plateno = intent.getStringExtra("plateNo");
        areas = (OpenArea) intent.getSerializableExtra("areas");
        // 创建微博 SDK 接口实例
        mWeiboShareAPI = WeiboShareSDK
                .createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // 注册到新浪
        mWeiboShareAPI.registerApp();

        // The agent string is rebuilt before the logout request because both that request's
        // User-Agent header and the WebView's user agent read Constants.Agent.
        if (Constants.UserPhone.equals("")) {
            Constants.Agent = DeviceUuidUtils
                    .getAgent(getApplicationContext());
            doUserLogout();
        } else
            setWebView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"}) private void setWebView() {

        View titleLayout = this.findViewById(R.id.include_event_title);
        TextView tvTitle = (TextView) titleLayout
                .findViewById(R.id.tv_titlecommon);
        // A missing "title" extra falls back to a fixed label.
        if (titleEvent == null)
            tvTitle.setText("活动");
        else
            tvTitle.setText(titleEvent);
        ImageView imgBack = (ImageView) titleLayout
                .findViewById(R.id.img_titlecommon_back);

        imgBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EventActivity.this.finish();
            }
        });
        // webiew
        cWebview = (BridgeWebView) this.findViewById(R.id.wv_event);
        pbarLoading = (ProgressBar) this.findViewById(R.id.pbar_event);
        cWebview.setDefaultHandler(new DefaultHandler());
        cWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Updated at the start of every navigation, so the callNative check always sees
                // the page that is currently loading or shown.
                pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every finished page, not just the first, so the spinner stays hidden
                // after later navigations.
                pbarLoading.setVisibility(View.GONE);
                cWebview.setVisibility(View.VISIBLE);

                // The bridge script is injected after every finished page, because loading a new
                // page drops the scripts of the previous one.
                if ("WebViewJavascriptBridge.js" != null) {
                    BridgeUtil.webViewLoadLocalJs(view,
                            "WebViewJavascriptBridge.js");
                }

                // Nulling the list after dispatch means later page finishes skip this block, so
                // queued messages are not sent a second time.
                if (cWebview.getStartupMessage() != null) { //waiting for the info
                    for (Message m : cWebview.getStartupMessage()) {
                        cWebview.dispatchMessage(m); //handing the info
                    }
                    cWebview.setStartupMessage(null);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView not to load the URL itself; each branch below
                // decides the value.
                boolean flag = true;
                String decodeUrl;
                // 只有网页桥的 yy:// 地址带着编码的数据；其他链接原样打开
                if (url.startsWith("yy://")) {
                    try {
                        decodeUrl = URLDecoder.decode(url, "UTF-8");
                        url = decodeUrl;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                if (url.startsWith("yy://return/")) { // 如果是返回数据

                    cWebview.handlerReturnData(url);
                } else if (url.startsWith("yy://")) {

                    cWebview.flushMessageQueue();
                } else if (url.startsWith("tel:")) {
                    // Phone links are handed to an external app and the WebView stays on the
                    // current page.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                } else {

                    // Ordinary links are loaded into this same WebView, and the return value comes
                    // from the base class.
                    cWebview.loadUrl(url);
                    flag = super.shouldOverrideUrlLoading(view, url);
                }
                return flag;
            }

            @Override
            public void onReceivedHttpError(WebView view,
                                            WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

        });
        cWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, final JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url,
                                            String message, final JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }
        });

        // Uses the same agent string as the logout request header.
        cWebview.getSettings()
                .setUserAgentString(Constants.Agent);
        cWebview.registerHandler("callNative", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Calls are dropped without any reply when no page has started yet or the current
                // page is outside RootWebUrl.
                if (pageUrl == null || !pageUrl.startsWith(Constants.RootWebUrl)) {
                    return;
                }
                L.e("registerHandler", data);
                // The page gets its reply before the action runs, because several actions finish
                // this activity.
                function.onCallBack("callNative");
                doActions(data);

            }

        });
        cWebview.loadUrl(urlEvent);

    }

    /**
     * Sends a GET to users/logout with the agent as User-Agent header; both the success and the
     * error listener continue to setWebView, so the page loads whatever the server answers. The
     * "logout" tag lets the queue cancel it by name.
     */
    private void doUserLogout() {
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "users/logout")
                .buildUpon();
        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET,
                builder.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject obj) {
                        L.e("logout", obj.toString());
                        setWebView();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
                setWebView();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent",
                        Constants.Agent);
                return headers;
            }
        };
        objRequest.setTag("logout");
        mQueue.add(objRequest);
    }

    /**
     * Expects JSON such as {"name":"quote","params":{"code":"A1","mobile":"138..."}}; with that
     * input and no stored phone, the mobile is saved first and then BuyAutoInsActivity opens with
     * code "A1". Names not listed in the switch do nothing.
     */
    private void doActions(String data) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
            String name = jsonObject.getString("name");
            // A phone number is taken from the page only when none is stored yet and params.mobile
            // exists and is not JSON null.
            if (Constants.UserPhone.equals("") && !jsonObject
                    .isNull("params") && !jsonObject.getJSONObject("params")
                    .isNull("mobile")) {
                String mobile = jsonObject.getJSONObject("params")
                        .getString("mobile");
                if (!mobile.equals("") && mobile != null) {
                    Constants.UserPhone = mobile;
                    saveUser(mobile);
                }
            }
            switch (name) {
                case "index":
                    this.finish();
                    break;
                // A missing params.code throws before startActivity, so nothing opens; companyId
                // is optional and only passed when present.
                case "quote": {
                    Intent in = new Intent();
                    in.setClass(getApplicationContext(),
                            BuyAutoInsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("areas", areas);
                    in.putExtras(bundle);
                    in.putExtra("plateNo", plateno);
                    in.putExtra("code", jsonObject.getJSONObject("params")
                            .getString("code"));
                    if(!jsonObject.getJSONObject("params").isNull("companyId"))
                        in.putExtra("companyId",jsonObject.getJSONObject("params").getString("companyId"));
                    startActivity(in);
                    finish();
                    // finish() does not stop this method, so the analytics event with the code and
                    // channel is still sent after the next screen starts.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("code", jsonObject.getJSONObject("params")
                            .getString("code"));
                    map.put("Android-Channel", CheCheApplication.channel);
                    MobclickAgent.onEvent(getApplicationContext(),
                            "shouye-zhitongche", map);
                }
                break;
                // Unlike the other screen changes, this keeps the activity open, so back returns
                // to the web page.
                case "pay":
                    Intent pIntent = new Intent();
                    pIntent.setClass(this.getApplicationContext(),
                            PayActivity.class);
                    pIntent.putExtra("orderId", jsonObject.getJSONObject("params")
                            .getString("orderId"));
                    pIntent.putExtra("isSpecial", true);
                    startActivity(pIntent);
                    break;
                case "orders":
                    Intent orderIn = new Intent(getApplicationContext(),
                            MainActivity.class);
                    orderIn.putExtra("action", "order");
                    startActivity(orderIn);
                    this.finish();
                    break;
                case "coupon": {
                    Intent couponIn = new Intent(getApplicationContext(),
                            MyCouponActivity.class);
                    startActivity(couponIn);
                    this.finish();
                }
                break;
            // All four fields title, description, shareLink and imgData must be present, or the
            // JSON exception ends the action before the dialog appears. The left button shares to
            // WeChat friends, the middle to the WeChat timeline, and the right to Weibo without
            // the image bytes.
            case "wechat": {

                wxapi = WXAPIFactory.createWXAPI(this, null);
                wxapi.registerApp("YOUR_WECHAT_APP_ID");
                final String title = jsonObject.getJSONObject("params")
                        .getString("title");
                final String description = jsonObject.getJSONObject("params")
                        .getString("description");
                final String shareLink = jsonObject.getJSONObject("params")
                        .getString("shareLink");
                final byte[] decode = Base64.decode(jsonObject.getJSONObject("params")
                        .getString("imgData"), Base64.DEFAULT);
                ShareDialog dialog = new ShareDialog(this);
                dialog.show();

                dialog.setOnDialogClickLeft(new ShareDialog.OnDialogClickLeft() {
                    @Override
                    public void onClick(View v) {
                        ShareUtils.shareURLToWxFriends(wxapi, title,
                                description, decode, shareLink);

                    }
                });
                dialog.setOnDialogClickMiddle(new ShareDialog.OnDialogClickMiddle() {
                    @Override
                    public void onClick(View v) {
                        ShareUtils.shareURLToWxTimeLine(wxapi, title,
                                description, decode, shareLink);

                    }
                });
                dialog.setOnDialogClickRight(new ShareDialog.OnDialogClickRight() {
                    @Override
                    public void onClick(View v) {
                        ShareUtils.shareURLToSina(EventActivity.this, mWeiboShareAPI, title, description, shareLink);

                    }
                });

            }
            break;

            }

        } catch (JSONException e) {
            // Any malformed JSON or missing key ends the action here with only a stack trace; a
            // phone number saved before the throw stays saved.
            e.printStackTrace();
        }

    }

    /**
     * Stores the phone and a device id derived from the agent string in the private "userCheChe"
     * preferences; apply() writes them in the background.
     */
    private void saveUser(String userPhone) {
        SharedPreferences mySharedPreferences = getSharedPreferences(
                "userCheChe", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("phone", userPhone);
        editor.putString("device", DeviceUuidUtils.getUuid(Constants.Agent));
        editor.apply();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing is named "event" and opened here, then closed in onPause.
        MobclickAgent.onPageStart("event");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("event");
        MobclickAgent.onPause(this);
        MobclickAgent.onEvent(getApplicationContext(), "event");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. The null check matters because cWebview is only
        // set in setWebView, which may not have run while logout is pending.
        if (keyCode == KeyEvent.KEYCODE_BACK && cWebview != null && cWebview.canGoBack()) { // 表示按返回键
            cWebview.goBack(); // 后退
            return true; // 已处理

        }
        return super.onKeyDown(keyCode, event); // 未处理
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Two toasts are shown: the raw error code first, then the text mapped from it below.
        Toast.makeText(this, "" + baseResp.errCode, Toast.LENGTH_LONG).show();
        int result;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            // Any code other than the three listed shows the unknown-error text.
            default:
                result = R.string.errcode_unknown;
                break;
        }
        Toast.makeText(this, getString(result), Toast.LENGTH_LONG)
                .show();
    }
}
