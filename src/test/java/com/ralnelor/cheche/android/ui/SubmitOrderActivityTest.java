/*
 * Drives the submit-order screen end to end against StandInServer. OrderFixture first logs in,
 * adds one address, redeems two coupons and fetches a quote, which is handed to
 * SubmitOrderActivity as extras. The address picker, new-address form and coupon list are each
 * reached the same way: the test takes the started intent from the shadow, builds that activity
 * from it, and feeds its result code and intent back with receiveResult, because the separately
 * built activities are not linked. The placed order is then read back from the server, and a
 * second submit must be refused with a dialog while the order count stays at one.
 */
package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.android.model.QuoteResult;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/**
 * Job 9: the order is submitted with a delivery address added and picked in SendAddressActivity and a coupon
 * picked in CouponsActivity, and payment opens; the same car cannot be ordered twice.
 */
@RunWith(AppTestRunner.class)
public class SubmitOrderActivityTest {

    /** The chosen coupon (Constants.gift) and the address list's reload flag are kept app-wide; other tests start without them. */
    @After
    public void noKeptState() {
        Constants.gift = null;
        MyAddressActivity.isNeedReload = false;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void orderWithPickedAddressAndCouponReachesPayment() throws Exception {
        // The same mobile number keys the StandInServer order lookups at the end of the test.
        String mobile = "13710001001";
        OrderFixture.logIn(mobile);
        OrderFixture.addAddress("王五", "建国路8号");
        // Only the first redeemed coupon's id is kept, because that is the one picked later from
        // the coupon list and expected as the giftId and as the order's gift.
        String oilCard = OrderFixture.redeem("OILCARD100");
        OrderFixture.redeem("CHECHE50");
        QuoteResult quote = OrderFixture.quote();
        // The quote must carry a positive compulsory total before the screen is opened with it.
        assertTrue(Constants.strToDouble(quote.getCompulsoryTotal()) > 0);

        Intent start = new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class);
        start.putExtra("quoteRecordId", OrderFixture.quoteRecord(quote));
        start.putExtra("quoteResult", quote);
        SubmitOrderActivity activity = Robolectric.buildActivity(SubmitOrderActivity.class, start).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Both values load asynchronously, so the wait lasts until the label shows the two
        // redeemed coupons and the default address shows the name added through OrderFixture.
        Wait.until("coupons and default address", () -> text(activity, R.id.tv_submitorder_couponnum).equals("2张可用")
                && text(activity, R.id.tv_submitorder_sendaddressname).equals("王五"));
        // 最新的现金券自动用上
        assertEquals(Constants.doFinalPrice(quote.getTotalPremium(), "50.00") + "元",
                text(activity, R.id.tv_submitorder_pricefinal));

        // 另选配送地址
        activity.findViewById(R.id.rlayout_submit_address).performClick();
        // The picker's intent is kept so that its result can later be handed back against the same
        // intent.
        Intent toAddress = shadow.getNextStartedActivity();
        SendAddressActivity send = Robolectric.buildActivity(SendAddressActivity.class, toAddress).setup().get();
        ListView addresses = (ListView) send.findViewById(R.id.lv_sendaddress_address);
        // The list starts with one row, the address added through OrderFixture, and a second row
        // appears only after the new-address form has closed.
        Wait.until("addresses", () -> addresses.getAdapter().getCount() == 1);
        // 新装的应用里新增地址：省、市、区县取自 res/raw/area
        send.findViewById(R.id.btn_sendaddress_add).performClick();
        Intent toNew = shadowOf(send).getNextStartedActivity();
        NewAddressActivity form = Robolectric.buildActivity(NewAddressActivity.class, toNew).setup().get();
        MyAddressActivityTest.type(form, R.id.et_newaddress_name, "赵六");
        MyAddressActivityTest.type(form, R.id.et_newaddress_telephone, "13912345678");
        MyAddressActivityTest.type(form, R.id.et_newaddress_area, "长安街1号");
        MyAddressActivityTest.choose(form, R.id.spin_province, "广东省");
        MyAddressActivityTest.choose(form, R.id.spin_city, "深圳市");
        MyAddressActivityTest.choose(form, R.id.spin_county, "南山区");
        form.findViewById(R.id.btn_newaddress_add).performClick();
        Wait.until("form closed", form::isFinishing);
        // The picker gets a cancelled result with no data for the form, yet the list is still
        // expected to grow to two, so its reload cannot depend on the form's result.
        shadowOf(send).receiveResult(toNew, Activity.RESULT_CANCELED, null);
        Wait.until("new address listed", () -> addresses.getAdapter().getCount() == 2);
        // Position 1 is the second row, the newly added address, and clicking it must finish the
        // picker.
        addresses.performItemClick(null, 1, 1);
        assertTrue(send.isFinishing());
        // The picker's result code and intent go back to the submit screen, which must then show
        // the newly chosen name.
        shadow.receiveResult(toAddress, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        assertEquals("赵六", text(activity, R.id.tv_submitorder_sendaddressname));

        // 换成礼品券（类别 4）：不抵扣，最终价回到全价
        activity.findViewById(R.id.rlayout_submit_coupon).performClick();
        Intent toCoupons = shadow.getNextStartedActivity();
        CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class, toCoupons).setup().get();
        ListView list = (ListView) coupons.findViewById(R.id.lv_coupons);
        // Both redeemed coupons are listed, and position 1 is the one whose id was kept earlier.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        shadow.receiveResult(toCoupons, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("加油卡", text(activity, R.id.tv_submitorder_couponstatus));
        // Before the switch the final price was doFinalPrice(total, "50.00"). With this coupon
        // nothing is deducted, so the price is exactly the quote's total premium plus "元".
        assertEquals(quote.getTotalPremium() + "元", text(activity, R.id.tv_submitorder_pricefinal));

        ((EditText) activity.findViewById(R.id.et_submitorder_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.et_submitorder_identify)).setText("11010519491231002X");
        activity.findViewById(R.id.btn_submit_submit).performClick();
        // The order is posted asynchronously, so the wait ends at the first recorded activity
        // start, and the next assertion checks that this start is PayActivity.
        Wait.until("payment", () -> shadow.peekNextStartedActivity() != null);
        Intent toPay = shadow.getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), toPay.getComponent().getClassName());

        // The order list for this mobile must hold just the new order. Its id, its stored
        // paidAmount and the kept coupon id must match the orderId, price and giftId extras sent
        // to payment.
        List<String> orders = StandInServer.get().orders(mobile, 1);
        assertEquals(1, orders.size());
        assertEquals(orders.get(0), toPay.getStringExtra("orderId"));
        assertEquals(oilCard, toPay.getStringExtra("giftId"));
        Map<String, Object> order = (Map<String, Object>) StandInServer.get().order(orders.get(0)).get("purchaseOrder");
        assertEquals(order.get("paidAmount"), toPay.getStringExtra("price"));
        Map<String, Object> delivery = (Map<String, Object>) order.get("deliveryAddress");
        assertEquals("赵六", delivery.get("name"));
        // The district saved with the delivery address comes from the county picked in the form's
        // spinners and is compared by its numeric id.
        assertEquals(440305, ((Number) delivery.get("district")).intValue());
        assertEquals(oilCard, ((Map<String, Object>) ((List<Object>) order.get("gifts")).get(0)).get("id"));

        // 同一辆车不能再下单
        activity.findViewById(R.id.btn_submit_submit).performClick();
        // The wait checks for the tip's content view, so any other dialog that is latest at that
        // moment does not satisfy it.
        Wait.until("repeat refused", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_diglogsubmitordertip_content) != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("该车辆已下单，不可重复下单",
                ((TextView) tip.findViewById(R.id.tv_diglogsubmitordertip_content)).getText().toString());
        // The count is still one, so the refused submit created nothing on the server.
        assertEquals(1, StandInServer.get().orders(mobile, 0).size());
    }

    /**
     * Reads a TextView's current text. A missing id or a view of another type throws, which fails
     * the test.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
