package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.android.model.UserOrder;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.view.CancleOrderDialog;
import com.ralnelor.cheche.android.view.QuoteShowDialog;
import com.ralnelor.cheche.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

/**
 * Job 12: the user's orders by status, an order's detail, cancelling it with a reason, the quote
 * difference and paying the rest of an amended order, back to the main screen's order list, and
 * the e-policy of a completed order.
 */
@RunWith(AppTestRunner.class)
public class OrderActivityTest {

    @Test
    public void placedOrderIsListedShownAndCancelledWithAReason() throws Exception {
        String mobile = "13720002001";
        OrderFixture.logIn(mobile);
        // The purchaseOrderNo of the placed order is what the list and detail must show and what
        // the server is queried by.
        String orderNo = OrderFixture.placeOrder().getString("purchaseOrderNo");

        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class).setup();
        OrderActivity orders = controller.get();
        ListView list = (ListView) orders.findViewById(R.id.lv_myorder);
        // Each status list loads when its button is clicked.
        orders.findViewById(R.id.btn_myorder_unpay).performClick();
        Wait.until("unpaid order listed", () -> rows(list) == 1);
        View row = row(list, 0);
        assertEquals("等待付款", text(row, R.id.tv_item_myorder_status));
        assertEquals("京A12345", text(row, R.id.tv_item_myorder_licenceno));

        // An order opened from the unpaid list reaches the detail with tab index 1; the amended
        // test expects 3 from the all-orders list.
        MyOrderDetailActivity detail = openDetail(orders, row, orderNo, 1);
        assertEquals("等待付款", text(detail, R.id.tv_myorderdetail_orderstatus));
        assertEquals("收货地址：北京市朝阳路1号", text(detail, R.id.tv_myorderdetail_address));
        assertEquals("被保险人：张三", text(detail, R.id.tv_myorderdetail_insowner));

        // 没有改价的订单：服务器答“没有改价”，加载框也要收起
        detail.findViewById(R.id.tv_show_quote).performClick();
        // The latest dialog right after the click is the loading dialog for the difference
        // request; it must close even when the server has no difference to show.
        Dialog asking = ShadowDialog.getLatestDialog();
        Wait.until("no difference", () -> !asking.isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof QuoteShowDialog);

        // 不选原因就确认：提示，订单不变
        CancleOrderDialog reasons = cancelDialog(detail);
        // Confirming without a reason only prompts; the server's answer for the same status query
        // is unchanged.
        reasons.findViewById(R.id.btn_diglogcancleorder_right).performClick();
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StandInServer.get().orders(mobile, 1).size());

        reasons = cancelDialog(detail);
        ListView reasonList = (ListView) reasons.findViewById(R.id.lv_dialog_cancleorder);
        // The reason row's view is built from the adapter and its text clicked, selecting the
        // second reason.
        reasonList.getAdapter().getView(1, null, reasonList).findViewById(R.id.tv_itam_dialog_cancleorder).performClick();
        reasons.findViewById(R.id.btn_diglogcancleorder_right).performClick();
        // The detail finishes itself once the cancel succeeds.
        Wait.until("cancelled", detail::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // The cancelled order now appears under the server's other status query.
        assertEquals(orderNo, StandInServer.get().orders(mobile, 6).get(0));

        // 回到列表：待付款里没有了，全部订单里是“订单取消”
        controller.pause().resume();
        // Pause then resume reloads the current tab; its loading dialog closing marks the end of
        // that reload.
        Dialog reloading = ShadowDialog.getLatestDialog();
        Wait.until("unpaid reloaded", () -> !reloading.isShowing());
        assertEquals(0, rows(list));
        orders.findViewById(R.id.btn_myorder_all).performClick();
        Wait.until("all orders listed", () -> rows(list) == 1);
        assertEquals("订单取消", text(row(list, 0), R.id.tv_item_myorder_status));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void amendedOrderShowsTheDifferenceAndPaysTheRest() throws Exception {
        String mobile = "13720002002";
        OrderFixture.logIn(mobile);
        String orderNo = OrderFixture.placeOrder().getString("purchaseOrderNo");
        StandInServer.get().notifyPaid(orderNo);
        // amendOrder adds theft cover and returns the extra amount owed; the pay path below needs
        // it to be positive.
        double amend = StandInServer.get().amendOrder(orderNo, Collections.<String, Object>singletonMap("theft", true));
        assertTrue(amend > 0);

        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.lv_myorder);
        orders.findViewById(R.id.btn_myorder_all).performClick();
        Wait.until("order listed", () -> rows(list) == 1);
        assertEquals("补缴金额：", text(row(list, 0), R.id.tv_item_myorder_msg));

        MyOrderDetailActivity detail = openDetail(orders, row(list, 0), orderNo, 3);
        // The amount is the double's default Java string plus 元; for example, 123.5 shows as
        // 123.5元.
        assertEquals(amend + "元", text(detail, R.id.tv_myorderdetail_pay));
        assertEquals(View.GONE, detail.findViewById(R.id.llayout_myorderdetail_message).getVisibility());
        ListView payments = (ListView) detail.findViewById(R.id.lv_payment);
        assertEquals(2, payments.getAdapter().getCount());
        // The second of the two payment rows is the top-up.
        assertEquals("补缴金额", text(payments.getAdapter().getView(1, null, payments), R.id.description));

        // 差价：新增的盗抢险
        detail.findViewById(R.id.tv_show_quote).performClick();
        Wait.until("difference shown", () -> ShadowDialog.getLatestDialog() instanceof QuoteShowDialog);
        ListView diff = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.quote_MyLV);
        boolean theft = false;
        // Every difference row is scanned; theft ends true only if the 盗抢 row's before-premium
        // reads 新增险种.
        for (int i = 0; i < diff.getAdapter().getCount(); i++) {
            View line = diff.getAdapter().getView(i, null, diff);
            if (text(line, R.id.shortName).equals("盗抢")) {
                theft = text(line, R.id.premium_before).equals("新增险种");
            }
        }
        assertTrue(theft);

        // 补缴：去支付补缴金额
        detail.findViewById(R.id.btn_buy).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(orderNo, pay.getStringExtra("orderId"));
        // The price extra is the same amount as a string, without the unit.
        assertEquals(amend + "", pay.getStringExtra("price"));
        Map<String, Object> purchase = (Map<String, Object>) StandInServer.get().order(orderNo).get("purchaseOrder");
        // The expiry passed to the pay screen must equal the server's purchase-order expiry.
        assertEquals(purchase.get("expireTime"), pay.getStringExtra("expireTime"));

        // 返回：主界面的订单标签，选中来时的“全部订单”
        detail.findViewById(R.id.img_titlecommon_back).performClick();
        // The back arrow both starts the main screen and finishes the detail.
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(3, back.getIntExtra("tab", 0));
        assertTrue(detail.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        ListView mainList = (ListView) main.findViewById(R.id.lv_myorder);
        Wait.until("all orders on the main screen", () -> rows(mainList) == 1);
        // 列表建好时与主界面选标签时各要一次，同一页只能列一次
        long settled = System.currentTimeMillis() + 1000;
        // There is no event for "no more answers", so a fixed real second passes; a duplicated
        // page would then make the count two.
        Wait.until("requests answered", () -> System.currentTimeMillis() > settled);
        assertEquals(1, rows(mainList));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void completedOrderOpensItsElectronicPolicy() throws Exception {
        String mobile = "13720002003";
        OrderFixture.logIn(mobile);
        String orderNo = OrderFixture.placeOrder().getString("purchaseOrderNo");
        StandInServer.get().notifyPaid(orderNo);
        StandInServer.get().issuePolicy(orderNo);

        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.lv_myorder);
        // Only an issued order offers the electronic-policy link in the paid list.
        orders.findViewById(R.id.btn_myorder_paied).performClick();
        Wait.until("paid order listed", () -> rows(list) == 1);
        TextView doView = (TextView) row(list, 0).findViewById(R.id.tv_item_myorder_doview);
        assertEquals("查看电子保单", doView.getText().toString());
        doView.performClick();
        // Opening the policy waits on a request, so the start is awaited with peek before it is
        // taken.
        Wait.until("policy opened", () -> shadowOf(orders).peekNextStartedActivity() != null);
        Intent toPolicy = shadowOf(orders).getNextStartedActivity();
        assertEquals(PolicyDetailActivity.class.getName(), toPolicy.getComponent().getClassName());

        PolicyDetailActivity policy = Robolectric.buildActivity(PolicyDetailActivity.class, toPolicy).setup().get();
        assertEquals("被保车辆：京A12345", text(policy, R.id.tv_policydetail_auto));
        assertEquals("被保险人：张三", text(policy, R.id.tv_policydetail_owner));
        Map<String, Object> order = StandInServer.get().order(orderNo);
        // The policy number comes from the server's issued insurance and must match one of the
        // info rows.
        String policyNo = (String) ((Map<String, Object>) order.get("insurance")).get("policyNo");
        ListView info = (ListView) policy.findViewById(R.id.lv_policydetail_policyinfo);
        boolean listed = false;
        for (int i = 0; i < info.getAdapter().getCount(); i++) {
            // |= keeps listed true once any row has matched.
            listed |= policyNo.equals(text(info.getAdapter().getView(i, null, info), R.id.tv_item_policydetail_info));
        }
        assertTrue(listed);
    }

    @Test
    public void subTabsAskForLoginFirst() {
        // UserPhone is global; it is blanked here to act as logged out and restored in finally so
        // later tests keep their login.
        String phone = Constants.UserPhone;
        Constants.UserPhone = "";
        try {
            OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
            orders.findViewById(R.id.btn_myorder_all).performClick();
            Intent login = shadowOf(orders).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // Nothing is loaded, so the empty-state message stays visible.
            assertEquals(View.VISIBLE, orders.findViewById(R.id.llayout_myorder_showmessage).getVisibility());
        } finally {
            Constants.UserPhone = phone;
        }
    }

    @Test
    public void answerForATabLeftMeanwhileKeepsTheShownOrdersAndARebuiltListLoadsAgain() throws Exception {
        OrderFixture.logIn("13720002004");
        String paid = OrderFixture.placeOrder().getString("purchaseOrderNo");
        StandInServer.get().notifyPaid(paid);
        StandInServer.get().issuePolicy(paid);

        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.lv_myorder);
        orders.findViewById(R.id.btn_myorder_paied).performClick();
        Wait.until("paid order listed", () -> rows(list) == 1);

        // 待付款的第一页还在路上时又回到已付款：仍列已付款的订单
        OrderFixture.placeOrder();
        // A new unpaid order makes the unpaid answer non-empty, so showing it on the paid tab
        // would change what is listed. Two clicks in a row leave that request outstanding when the
        // paid tab is chosen again.
        orders.findViewById(R.id.btn_myorder_unpay).performClick();
        orders.findViewById(R.id.btn_myorder_paied).performClick();
        long settled = System.currentTimeMillis() + 1000;
        Wait.until("requests answered", () -> System.currentTimeMillis() > settled);
        // After the wait the list still holds the one paid order with its policy link.
        assertEquals(1, rows(list));
        assertEquals("查看电子保单", text(row(list, 0), R.id.tv_item_myorder_doview));

        // 列表的界面拆下又装回：已付款的订单重新列出
        FragmentManager fm = orders.getSupportFragmentManager();
        // The order list lives in the fragment in flayout_order_content; detaching and reattaching
        // it destroys and recreates its view.
        Fragment tab = fm.findFragmentById(R.id.flayout_order_content);
        fm.beginTransaction().detach(tab).commitNow();
        fm.beginTransaction().attach(tab).commitNow();
        // The ListView is looked up again because the rebuilt view is a new instance.
        ListView shown = (ListView) orders.findViewById(R.id.lv_myorder);
        Wait.until("paid order listed again", () -> rows(shown) == 1);
        assertEquals("查看电子保单", text(row(shown, 0), R.id.tv_item_myorder_doview));
    }

    @Test
    public void deniedCameraIsNotAskedAgainWhenTheDetailResumes() throws Exception {
        OrderFixture.logIn("13720002006");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity.class);
        // This activityTAG makes the detail ask for the camera when it opens.
        start.putExtra("activityTAG", "UnderwritingResultActivity");
        start.putExtra("orderNo", OrderFixture.placeOrder().getString("purchaseOrderNo"));
        ActivityController<MyOrderDetailActivity> detail = Robolectric.buildActivity(MyOrderDetailActivity.class, start).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(detail.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // 权限对话框关上（拒绝）时界面回到前台
        detail.pause().resume();
        // Robolectric records the request without answering it; a new request would replace the
        // last recorded one, so assertSame shows resuming asked nothing again.
        assertSame(asked, shadowOf(detail.get()).getLastRequestedPermission());
    }

    /** Opens the row's detail as a tap on it does and waits until it shows the order. */
    private static MyOrderDetailActivity openDetail(OrderActivity orders, View row, String orderNo, int tab) {
        // The tap target is the row's quote layout.
        row.findViewById(R.id.rlayout_item_quote).performClick();
        Intent toDetail = shadowOf(orders).getNextStartedActivity();
        assertEquals(MyOrderDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals(orderNo, ((UserOrder) toDetail.getSerializableExtra("orderdetail")).getPurchaseOrder().getOrderNo());
        // Each default is the opposite of the expected value, so an absent extra fails the check.
        assertFalse(toDetail.getBooleanExtra("position", true));
        assertTrue(toDetail.getBooleanExtra("ShowImageTab", false));
        assertEquals(tab, toDetail.getIntExtra("TabIndex", 0));
        MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, toDetail).setup().get();
        // The detail fills its order number after loading, so this wait marks the data as shown.
        Wait.until("detail shown", () -> orderNo.equals(text(detail, R.id.tv_myorderdetail_orderno)));
        return detail;
    }

    private static CancleOrderDialog cancelDialog(MyOrderDetailActivity detail) {
        // The previous dialog is remembered because this helper runs twice per test; an earlier
        // cancel dialog must not be taken for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.btn_myorderdetail_cancle).performClick();
        Wait.until("cancel reasons", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof CancleOrderDialog);
        return (CancleOrderDialog) ShadowDialog.getLatestDialog();
    }

    /** Order rows of the list (without the header and the load-more footer). */
    private static int rows(ListView list) {
        // A null adapter counts as zero, so waits can poll before the first page binds.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int index) {
        // Views are built straight from the adapter, so no layout pass is needed before reading a
        // row.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
