/*
 * Robolectric tests for QuoteInfoActivity, driven through static fields in Constants that persist
 * from test to test, so each test sets the agent, marketing and car before building the activity
 * from an intent carrying a quote from OrderFixture. The first test checks the detail display and
 * then presses buy twice: logged out, it goes to LoginActivity; after OrderFixture.logIn, it
 * reaches SubmitOrderActivity with a positive quote record id and the same quote record key. The
 * second test checks that a marketing code shows the coupon and a lowered payable total, also
 * after pause and resume.
 */
package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.android.model.Marketings;
import com.ralnelor.cheche.android.model.QuoteResult;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.DeviceUuidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.UUID;

/** Job 8: one insurer's quote in detail, bought: the quote record is made and the order screen opens. */
@RunWith(AppTestRunner.class)
public class QuoteInfoActivityTest {

    @Test
    public void buyingTheQuoteMakesAQuoteRecordAndOpensTheOrder() throws Exception {
        // The seed includes a random UUID, so separate runs never share it.
        Constants.Agent = DeviceUuidUtils.getAgent("quoteinfo-" + UUID.randomUUID());
        // An empty phone goes with the expectation below that the first buy click leads to
        // LoginActivity.
        Constants.UserPhone = "";
        // Cleared because the other test leaves a marketing set on Constants, which would change
        // the displayed total.
        Constants.marketing = null;
        Constants.userAuto = QuoteActivityTest.car(110000, "北京市", "京", true);
        QuoteResult quote = OrderFixture.quote();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteInfoActivity.class);
        intent.putExtra("quoteResult", quote);
        intent.putExtra("isFromQuote", true);
        // setup() drives the activity through create, start and resume, so its views are filled
        // before the asserts.
        QuoteInfoActivity activity = Robolectric.buildActivity(QuoteInfoActivity.class, intent).setup().get();
        assertEquals(quote.getInsuranceCompany().getName(), text(activity, R.id.tv_qutoinfo_name));
        assertEquals("总计：" + quote.getTotalPremium() + "元", text(activity, R.id.tv_quotoinfo_totalprice));
        // 商业险逐项列出，交强险、车船税另列
        ListView items = (ListView) activity.findViewById(R.id.lv_quotoinfo_info);
        // For example, a quote with 7 fields must show 5 rows in the list.
        assertEquals(quote.getFields().size() - 2, items.getAdapter().getCount());
        assertEquals("投保", text(activity, R.id.tv_quoteinfo_jiaoqiang_status));

        // 未登录时先去登录
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btn_quoteinfo_buy).performClick();
        // getNextStartedActivity removes the intent it returns, so the wait below can only see an
        // activity started by the second click.
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        OrderFixture.logIn("13800138008");
        activity.findViewById(R.id.btn_quoteinfo_buy).performClick();
        // The order screen opens only after later work, so the test polls with peek, which leaves
        // the intent in place for the next line.
        Wait.until("order screen", () -> shadow.peekNextStartedActivity() != null);
        Intent order = shadow.getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), order.getComponent().getClassName());
        // The default 0 stands for a missing extra, which the positive check then rejects.
        int recordId = order.getIntExtra("quoteRecordId", 0);
        assertTrue(recordId > 0);
        QuoteResult ordered = (QuoteResult) order.getSerializableExtra("quoteResult");
        assertEquals(quote.getQuoteRecordKey(), ordered.getQuoteRecordKey());
    }

    /** The offer's code in force: its discount lowers the payable total, also after the screen resumes. */
    @Test
    public void marketingDiscountLowersThePayableTotal() throws Exception {
        Constants.Agent = DeviceUuidUtils.getAgent("quoteinfo-" + UUID.randomUUID());
        Constants.gift = null;
        // Gson fills in only the code field of Marketings.
        Constants.marketing = new Gson().fromJson("{\"code\":\"SPRING17\"}", Marketings.class);
        Constants.userAuto = QuoteActivityTest.car(110000, "北京市", "京", true);
        QuoteResult quote = OrderFixture.quote();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteInfoActivity.class);
        intent.putExtra("quoteResult", quote);
        ActivityController<QuoteInfoActivity> controller = Robolectric.buildActivity(QuoteInfoActivity.class, intent).setup();
        QuoteInfoActivity activity = controller.get();
        View coupon = activity.findViewById(R.id.tv_quotoinfo_coupon);
        // The coupon becomes visible later, so the test polls instead of checking at once.
        Wait.until("discount", () -> coupon.getVisibility() == View.VISIBLE);
        // Expected discount is 5% of the base total, floored and printed with two decimals; a base
        // of 3456.70 gives 172.835, floored to 172, written "172.00".
        String amount = String.format("%.2f", Math.floor(Double.parseDouble(quote.getBaseTotal()) * 0.05));
        String payable = "实付金额：" + Constants.doFinalPrice(quote.getTotalPremium(), amount) + "元";
        assertEquals(payable, text(activity, R.id.tv_quotoinfo_totalprice));

        // A pause and resume must keep both the coupon and the discounted total.
        controller.pause().resume();
        assertEquals(View.VISIBLE, coupon.getVisibility());
        assertEquals(payable, text(activity, R.id.tv_quotoinfo_totalprice));
        // Reached only if every assert above passes.
        Constants.marketing = null;
    }

    /**
     * Reads a TextView's current text as a plain String for assertEquals.
     */
    private static String text(QuoteInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
