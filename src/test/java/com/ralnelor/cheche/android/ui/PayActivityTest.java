package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.wxapi.WXPayEntryActivity;
import com.ralnelor.cheche.standin.StandInServer;
import com.unionpay.UPPayPluginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * Job 10: the order's payment. Alipay, WeChat and UnionPay each end unpaid through their stand-in
 * and leave the screen usable; a paid Alipay answer opens the result page; offline payment saves
 * the order and opens the result page; quitting goes back to the orders.
 */
@RunWith(AppTestRunner.class)
public class PayActivityTest {

    @After
    public void unpaid() {
        PayTask.paid = false;
        Constants.isSpecialOrder = false;
    }

    /**
     * The order number goes into the static PayActivity.orderId and the special-order flag is set
     * before WXPayEntryActivity is built, so both are in place when that screen starts.
     */
    @Test
    public void wechatPaidShowsTheResult() throws Exception {
        OrderFixture.logIn("13710001112");
        PayActivity.orderId = OrderFixture.placeOrder().getString("purchaseOrderNo");
        Constants.isSpecialOrder = true;
        StandInServer.get().failNext("orders/" + PayActivity.orderId + "/images");

        // 测试中让微信答已支付（errCode 0）：结果页留着，特惠标记清掉；需上传的照片取不到时告诉用户
        Intent paid = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra("_wxapi_resp_errcode", 0);
        // setup() runs the whole create-start-resume sequence; with errCode 0 the screen must stay
        // open, whereas in the other test the unpaid answer leaves it finishing after create()
        // alone.
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, paid).setup().get();
        assertFalse(wx.isFinishing());
        assertFalse(Constants.isSpecialOrder);
        assertEquals("支付成功", ((TextView) wx.findViewById(R.id.tv_underwriting_result)).getText().toString());
        // The image request goes over the network, so the toast can arrive after setup returns and
        // is waited for rather than asserted at once.
        Wait.until("failure told", () -> "需上传的照片获取失败，可在“我的订单”中上传".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachChannelEndsThroughItsStandIn() throws Exception {
        String mobile = "13710001002";
        OrderFixture.logIn(mobile);
        JSONObject order = OrderFixture.placeOrder();
        String orderNo = order.getString("purchaseOrderNo");

        // The five extras are copied from the answer placeOrder returned: order number, the
        // insurer's logo URL, paid amount, creation time and expiry time.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
        start.putExtra("orderId", orderNo);
        start.putExtra("companyLogo", order.getJSONObject("insurance").getJSONObject("insuranceCompany").getString("logoUrl"));
        start.putExtra("price", order.getString("paidAmount"));
        start.putExtra("createTime", order.getString("createTime"));
        start.putExtra("expireTime", order.getString("expireTime"));
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, start).setup();
        PayActivity pay = controller.get();
        ShadowActivity shadow = shadowOf(pay);
        View offline = pay.findViewById(R.id.llayout_pay_xianxiazhifu);
        // The channel rows become visible only once the channels load, so the test waits on the
        // offline row and then checks the other three at once.
        Wait.until("channels", () -> offline.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.llayout_pay_zhifubao).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.llayout_pay_weixin).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.llayout_pay_uppay).getVisibility());
        // 拒绝一次读取手机状态的权限：回到本页时不再申请
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        // A denial is fed straight into the permission callback; after pausing and resuming,
        // assertSame proves the recorded request is still the same object, that is, no new request
        // was made.
        pay.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        assertSame(asked, shadow.getLastRequestedPermission());
        // Drains every intent started so far, so the later peek and assertNull checks see only
        // what the payment clicks start.
        while (shadow.getNextStartedActivity() != null) {
            // 权限请求等，与支付无关
        }

        // 支付宝：未支付，不去结果页
        pay.findViewById(R.id.llayout_pay_zhifubao).performClick();
        Dialog updating = ShadowDialog.getLatestDialog();
        assertTrue(updating.isShowing());
        Wait.until("alipay answered", () -> !updating.isShowing());
        // With PayTask.paid false the answer is unpaid, so nothing may be started.
        assertNull(shadow.getNextStartedActivity());

        // 微信：回到 WXPayEntryActivity，未支付即关闭
        pay.findViewById(R.id.llayout_pay_weixin).performClick();
        // peek waits without consuming the intent; getNextStartedActivity then takes it off the
        // queue.
        Wait.until("wechat started", () -> shadow.peekNextStartedActivity() != null);
        Intent toWx = shadow.getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), toWx.getComponent().getClassName());
        // Only create() runs; the unpaid answer must leave the entry screen finishing straight
        // away.
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, toWx).create().get();
        assertTrue(wx.isFinishing());

        // 银联：插件答 fail，不去结果页
        pay.findViewById(R.id.llayout_pay_uppay).performClick();
        Wait.until("unionpay started", () -> shadow.peekNextStartedActivity() != null);
        Intent toUp = shadow.getNextStartedActivity();
        // The UnionPay plugin activity answers with pay_result "fail"; its result code and intent
        // are handed back to PayActivity through receiveResult, as the system would call
        // onActivityResult.
        UPPayPluginActivity plugin = Robolectric.buildActivity(UPPayPluginActivity.class, toUp).create().get();
        assertEquals("fail", shadowOf(plugin).getResultIntent().getStringExtra("pay_result"));
        shadow.receiveResult(toUp, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadow.getNextStartedActivity());
        assertEquals(1, StandInServer.get().orders(mobile, 1).size());

        // 测试中让支付宝答已支付：到结果页（flag 1）
        PayTask.paid = true;
        pay.findViewById(R.id.llayout_pay_zhifubao).performClick();
        Wait.until("alipay paid", () -> shadow.peekNextStartedActivity() != null);
        Intent paid = shadow.getNextStartedActivity();
        assertEquals(UnderwritingResultActivity.class.getName(), paid.getComponent().getClassName());
        assertEquals(1, paid.getIntExtra("payresultflag", 0));
        // The result page gets the same order number that PayActivity was started with.
        assertEquals(orderNo, paid.getStringExtra("orderId"));

        // 线下支付：确认后订单转为“创建”，到结果页（flag 6），加载框不留下
        offline.performClick();
        // The right button of the confirm dialog accepts offline payment; the dialog shown next is
        // the loading one, which must be hidden once the result page starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogpay_right).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        Wait.until("offline saved", () -> shadow.peekNextStartedActivity() != null);
        Intent saved = shadow.getNextStartedActivity();
        assertEquals(UnderwritingResultActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals(6, saved.getIntExtra("payresultflag", 0));
        assertFalse(saving.isShowing());
        Map<String, Object> purchase = (Map<String, Object>) StandInServer.get().order(orderNo).get("purchaseOrder");
        assertEquals("创建", ((Map<String, Object>) purchase.get("status")).get("status"));

        // 退出支付：回到主界面的订单
        pay.findViewById(R.id.img_titlecommon_back).performClick();
        // Confirming the quit dialog must start MainActivity with action "order" so the main
        // screen opens on the orders.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogpay_right).performClick();
        Intent quit = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), quit.getComponent().getClassName());
        assertEquals("order", quit.getStringExtra("action"));
    }
}
