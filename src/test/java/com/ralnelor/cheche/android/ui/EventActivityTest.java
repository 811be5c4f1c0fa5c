/*
 * Drives the event screen through its JavaScript bridge without running any page script. openEvent
 * starts the screen, waits for the event URL to load and replays the page-start and page-finish
 * callbacks. callNative then plays the page's side of one message round trip. Each test reads what
 * the screen did from the Robolectric shadows: the next started intent, isFinishing, the latest
 * dialog, and the WebView's last loaded URL, which is either the bridge's fetch-queue call or a
 * reply to the page. Constants.UserPhone is static state shared by all tests, so the tests that
 * check it blank it first.
 */
package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.android.model.OpenArea;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.view.ShareDialog;
import com.ralnelor.cheche.android.view.jsbridge.BridgeWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;

/**
 * Job 21: home's offer -> EventActivity shows the event page; the page's callNative messages open
 * the screens they name. Robolectric runs no page script, so the tests do what the bridge script
 * does in a real WebView: navigate to yy:// to announce a message, then hand the queue back through
 * yy://return/_fetchQueue/ when the app asks for it.
 */
@RunWith(AppTestRunner.class)
public class EventActivityTest {

    /** The page calls WebViewJavascriptBridge.callHandler('callNative', data, callback). */
    private static void callNative(EventActivity event, JSONObject data, String callbackId) throws Exception {
        BridgeWebView web = (BridgeWebView) event.findViewById(R.id.wv_event);
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();
        // Announcing a message must be intercepted (true) and must make the bridge load the
        // fetch-queue call; only after that is the queue handed back.
        assertTrue(client.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/"));
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", shadow.getLastLoadedUrl());
        // The payload goes in as its JSON text rather than a nested object, so the queue holds
        // escaped JSON inside JSON.
        JSONObject message = new JSONObject().put("handlerName", "callNative").put("data", data.toString());
        // Without a callbackId the message asks for no answer; the tests detect this by the
        // fetch-queue call staying the last loaded URL.
        if (callbackId != null) {
            message.put("callbackId", callbackId);
        }
        String queue = new JSONArray().put(message).toString();
        // URLEncoder writes spaces as '+'; replacing them with %20 gives the percent form a page
        // script would send, so spaces in the payload are not read back as plus signs.
        assertTrue(client.shouldOverrideUrlLoading(web,
                "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8").replace("+", "%20")));
    }

    /**
     * Builds the screen from the given intent, waits until the WebView has loaded the intent's
     * event URL, then replays the page lifecycle so the bridge script is injected before any
     * callNative. The intent must carry an event extra, or url.equals throws a
     * NullPointerException.
     */
    private static EventActivity openEvent(Intent start) {
        EventActivity event = Robolectric.buildActivity(EventActivity.class, start).setup().get();
        BridgeWebView web = (BridgeWebView) event.findViewById(R.id.wv_event);
        String url = start.getStringExtra("event");
        Wait.until("event page requested", () -> url.equals(shadowOf(web).getLastLoadedUrl()));
        // 页面开始显示、加载完成：WebView 调 onPageStarted、onPageFinished，后者注入网页桥脚本
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return event;
    }

    @Test
    public void offerPageQuoteOpensBuyScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView offers = (ListView) main.findViewById(R.id.lv_topic_events);
        Wait.until("home offers", () -> offers.getAdapter() != null && offers.getAdapter().getCount() == 1);
        ShadowActivity mainShadow = shadowOf(main);
        // Discards every activity the home screen started during setup, so the next intent read is
        // the one the click produced.
        while (mainShadow.getNextStartedActivity() != null) {
            // 启动时的其他请求，与活动无关
        }
        offers.performItemClick(null, 0, offers.getAdapter().getItemId(0));
        Intent start = mainShadow.getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getStringExtra("event").startsWith(Constants.RootWebUrl));

        EventActivity event = openEvent(start);
        BridgeWebView web = (BridgeWebView) event.findViewById(R.id.wv_event);
        assertEquals(start.getStringExtra("title"),
                ((TextView) event.findViewById(R.id.tv_titlecommon)).getText().toString());
        assertEquals(View.GONE, event.findViewById(R.id.pbar_event).getVisibility());
        String injected = shadowOf(web).getLastLoadedUrl();
        // After onPageFinished the last load is a javascript: URL that defines the bridge object,
        // so the page side of the bridge is in place.
        assertTrue(injected.startsWith("javascript:") && injected.contains("window.WebViewJavascriptBridge = {"));

        // 页面的“立即报价”：活动代码交给投保页
        String code = Constants.marketing.getCode();
        // The quote action carries the marketing code, and callback id cb_1_1 asks the screen for
        // an answer.
        callNative(event, new JSONObject("{\"name\":\"quote\",\"params\":{\"code\":\"" + code + "\"}}"), "cb_1_1");
        Intent buy = shadowOf(event).getNextStartedActivity();
        assertEquals(BuyAutoInsActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(code, buy.getStringExtra("code"));
        assertEquals(110000, ((OpenArea) buy.getSerializableExtra("areas")).getId());
        // Quote closes the event screen once it has handed over to the buy screen.
        assertTrue(event.isFinishing());
        // 网页的回调收到答复
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue(answer.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative("));
        // The reply has the form javascript:...(X); the text between the first '(' and the last
        // ')' is a string literal holding JSON. Wrapping it as [X] lets JSONArray parse that
        // literal, getString(0) returns the unescaped message, and that message is parsed again.
        JSONObject reply = new JSONObject(new JSONArray("[" + answer.substring(answer.indexOf('(') + 1,
                answer.lastIndexOf(')')) + "]").getString(0));
        assertEquals("cb_1_1", reply.getString("responseId"));
        assertEquals("callNative", reply.getString("responseData"));
    }

    @Test
    public void pageActionsOpenTheirScreens() throws Exception {
        // Blank phone means logged out, the case in which the page's mobile is adopted as the
        // current user.
        Constants.UserPhone = "";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EventActivity.class);
        start.putExtra("event", Constants.RootWebUrl + "events/page.html");

        // 未登录时网页给出手机号：记为当前用户；pay 打开支付页
        EventActivity event = openEvent(start);
        callNative(event, new JSONObject("{\"name\":\"pay\",\"params\":{\"orderId\":\"T100\",\"mobile\":\"13710002101\"}}"), null);
        Intent pay = shadowOf(event).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("T100", pay.getStringExtra("orderId"));
        assertTrue(pay.getBooleanExtra("isSpecial", false));
        // Pay leaves the event screen open, unlike quote, orders, coupon and index.
        assertFalse(event.isFinishing());
        // 网页没有给回调：不答复
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();",
                shadowOf((BridgeWebView) event.findViewById(R.id.wv_event)).getLastLoadedUrl());
        // The page's mobile is kept both in the static field and in the userCheChe preferences.
        assertEquals("13710002101", Constants.UserPhone);
        assertEquals("13710002101", RuntimeEnvironment.getApplication()
                .getSharedPreferences("userCheChe", Context.MODE_PRIVATE).getString("phone", null));

        // orders 打开主界面的订单标签
        event = openEvent(start);
        // Each action gets a fresh screen, because orders, coupon and index each finish the screen
        // they ran on.
        callNative(event, new JSONObject("{\"name\":\"orders\"}"), null);
        Intent orders = shadowOf(event).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("order", orders.getStringExtra("action"));
        assertTrue(event.isFinishing());

        event = openEvent(start);
        callNative(event, new JSONObject("{\"name\":\"coupon\"}"), null);
        assertEquals(MyCouponActivity.class.getName(), shadowOf(event).getNextStartedActivity().getComponent().getClassName());
        assertTrue(event.isFinishing());

        event = openEvent(start);
        callNative(event, new JSONObject("{\"name\":\"index\"}"), null);
        // Index starts no screen; it only finishes the event screen.
        assertNull(shadowOf(event).getNextStartedActivity());
        assertTrue(event.isFinishing());

        // wechat 打开分享框
        event = openEvent(start);
        // The share image travels as Base64 text, here of three arbitrary bytes.
        JSONObject share = new JSONObject().put("name", "wechat").put("params", new JSONObject()
                .put("title", "活动").put("description", "说明").put("shareLink", Constants.RootWebUrl)
                .put("imgData", Base64.encodeToString(new byte[]{1, 2, 3}, Base64.DEFAULT)));
        callNative(event, share, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Sharing shows the dialog over the event screen and keeps the screen open.
        assertFalse(event.isFinishing());
    }

    @Test
    public void linkedPageOpensAsGivenButCannotCallTheApp() throws Exception {
        // A blank phone lets the test show that a mobile sent from another site is not recorded.
        Constants.UserPhone = "";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EventActivity.class);
        start.putExtra("event", Constants.RootWebUrl + "events/page.html");
        EventActivity event = openEvent(start);
        BridgeWebView web = (BridgeWebView) event.findViewById(R.id.wv_event);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // 活动页链到合作方的网页，查询参数带着编码过的返回地址：原样打开
        String partner = "http://partner.example/offer.html?back="
                + URLEncoder.encode(Constants.RootWebUrl + "events/page.html?from=partner&city=110000", "UTF-8");
        // The link is not intercepted, and the WebView loads it unchanged with its query. That
        // query holds an encoded copy of the app's own event URL, yet the steps below show the
        // page is still handled as another site.
        client.shouldOverrideUrlLoading(web, partner);
        assertEquals(partner, shadowOf(web).getLastLoadedUrl());

        // 别的网站的页面调用 App：不记手机号，不打开支付页，不答复
        client.onPageStarted(web, partner, null);
        client.onPageFinished(web, partner);
        // Even with a callback id nothing happens: no pay screen opens, the phone stays blank, and
        // the fetch-queue call stays the last load, so no reply reached the page.
        callNative(event, new JSONObject("{\"name\":\"pay\",\"params\":{\"orderId\":\"T100\",\"mobile\":\"13710002102\"}}"), "cb_1_1");
        assertNull(shadowOf(event).getNextStartedActivity());
        assertEquals("", Constants.UserPhone);
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageDialogsAreLeftToTheWebView() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EventActivity.class);
        start.putExtra("event", Constants.RootWebUrl + "events/page.html");
        BridgeWebView web = (BridgeWebView) openEvent(start).findViewById(R.id.wv_event);
        // The JsResult objects get do-nothing receivers; only each handler's return value is
        // checked.
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        String url = start.getStringExtra("event");
        // 返回 false：WebView 弹出自己的提示框，把用户的选择交回网页的脚本
        assertFalse(chrome.onJsAlert(web, url, "活动已结束", new JsResult(r -> { })));
        assertFalse(chrome.onJsConfirm(web, url, "确定领取吗？", new JsResult(r -> { })));
        assertFalse(chrome.onJsPrompt(web, url, "请输入手机号", "", new JsPromptResult(r -> { })));
    }
}
