package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.android.model.Coupon;
import com.ralnelor.cheche.android.model.QuoteResult;
import com.ralnelor.cheche.android.view.XListView;
import com.ralnelor.cheche.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的优惠券：未使用、已过期、已使用三个标签页；兑换码兑换；券详情页。
 */
@RunWith(AppTestRunner.class)
public class MyCouponActivityTest {

    private final StandInServer server = StandInServer.get();

    @Test
    public void couponsOfEachStatusLandInTheirTab() throws Exception {
        String mobile = "13900001701";
        OrderFixture.logIn(mobile);
        // Codes come from the server's own list; each redeem returns the coupon id that rows are
        // matched against later.
        String unused = OrderFixture.redeem(server.exchangeCodes().get(0));
        String expired = OrderFixture.redeem(server.exchangeCodes().get(1));
        server.expireCoupon(expired);
        String used = orderWithDiscountGift();

        ActivityController<MyCouponActivity> c = Robolectric.buildActivity(MyCouponActivity.class).setup();
        TabLayout tabs = (TabLayout) c.get().findViewById(R.id.coupon_tablayout);
        Wait.until("tabs", () -> tabs.getTabCount() == 3);
        // Tab titles carry the count per status, one each here.
        assertEquals("未使用(1)", tabs.getTabAt(0).getText().toString());
        assertEquals("已过期(1)", tabs.getTabAt(1).getText().toString());
        assertEquals("已使用(1)", tabs.getTabAt(2).getText().toString());

        String[] expected = {unused, expired, used};
        for (int i = 0; i < 3; i++) {
            // Selecting a tab brings its fragment up; tab() waits until that fragment has a view
            // before the list is read.
            tabs.getTabAt(i).select();
            XListView lv = (XListView) tab(c.get(), i).findViewById(R.id.lv_mycoupon_address);
            Wait.until("coupons of tab " + i, () -> coupons(lv).size() == 1);
            assertEquals(expected[i], coupons(lv).get(0).getId());
        }
        c.pause().stop().destroy();
    }

    @Test
    public void redeemingACodeAddsOneAndItsLinkOpensTheDetail() throws Exception {
        String mobile = "13900001702";
        OrderFixture.logIn(mobile);
        ActivityController<MyCouponActivity> c = Robolectric.buildActivity(MyCouponActivity.class).setup();
        View tab = tab(c.get(), 0);
        XListView lv = (XListView) tab.findViewById(R.id.lv_mycoupon_address);
        ((EditText) tab.findViewById(R.id.tv_mycoupon_print)).setText(server.exchangeCodes().get(0));
        // Redeeming goes through the first tab's code field and verify button.
        tab.findViewById(R.id.btn_mycoupon_verify).performClick();

        Wait.until("redeemed coupon listed", () -> coupons(lv).size() == 1);
        assertEquals("您已成功兑换1张优惠券", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> held = server.coupons(mobile);
        assertEquals(1, held.size());
        // The listed coupon must be the one the server now holds for this user.
        assertEquals(held.get(0).get("id"), coupons(lv).get(0).getId());

        Wait.until("row laid out", () -> lv.getChildCount() > lv.getHeaderViewsCount());
        lv.getChildAt(lv.getHeaderViewsCount()).findViewById(R.id.tv_item_coupons_info).performClick();
        Intent detail = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(CouponsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row's info link passes the gift's detail link as the couponurl extra, and the detail
        // page loads that same address into its WebView.
        assertEquals(held.get(0).get("giftDetailLink"), detail.getStringExtra("couponurl"));
        CouponsDetailActivity page = Robolectric.buildActivity(CouponsDetailActivity.class, detail).setup().get();
        assertEquals(held.get(0).get("giftDetailLink"),
                shadowOf((WebView) page.findViewById(R.id.wv_onlineservice)).getLastLoadedUrl());
        c.pause().stop().destroy();
    }

    /** The view of the pager's tab at position, once it is there. */
    private static View tab(MyCouponActivity a, int position) {
        // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so a
        // tab's fragment can be found without holding the adapter.
        String tag = "android:switcher:" + R.id.coupon_viewpager + ":" + position;
        Wait.until("tab " + position, () -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static List<Coupon> coupons(XListView lv) {
        List<Coupon> list = new ArrayList<Coupon>();
        ListAdapter adapter = lv.getAdapter();
        // A null adapter gives an empty list, so waits can poll before the first load.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Only Coupon items are kept, so any other adapter items are ignored.
            if (adapter.getItem(i) instanceof Coupon) {
                list.add((Coupon) adapter.getItem(i));
            }
        }
        return list;
    }

    /** A Beijing quote's campaign discount, spent on its order; returns the coupon's id. */
    private static String orderWithDiscountGift() throws Exception {
        QuoteResult quote = OrderFixture.quote();
        // Applying the discount to the quote returns the gift; placing the order with it makes the
        // server count the coupon as used.
        String gift = OrderFixture.call("POST", "quotes/" + quote.getQuoteRecordKey() + "/discount/SPRING17", null)
                .getJSONObject("data").getJSONObject("gift").getString("id");
        OrderFixture.placeOrder(quote, gift);
        return gift;
    }
}
