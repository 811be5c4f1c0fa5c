package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.android.model.Policy;
import com.ralnelor.cheche.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * Job 13: 我的 → 电子保单 lists the user's electronic policies, one row per completed order; a row opens that policy.
 */
@RunWith(AppTestRunner.class)
public class PolicyListActivityTest {

    @Test
    public void policiesAreListedAndARowOpensItsPolicy() throws Exception {
        String mobile = "13720002011";
        OrderFixture.logIn(mobile);
        // Each order is first marked paid and then given a policy; the row texts checked below
        // come from the fixture: plate 京A12345 from QuoteActivityTest.car and insured 张三 from
        // placeOrder.
        for (int i = 0; i < 2; i++) {
            String orderNo = OrderFixture.placeOrder().getString("purchaseOrderNo");
            StandInServer.get().notifyPaid(orderNo);
            StandInServer.get().issuePolicy(orderNo);
        }
        List<String> completed = StandInServer.get().orders(mobile, 5);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_my).performClick();
        // Drains the intents the tab switch starts, so the next one read is the policy list.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(R.id.llayout_my_policy).performClick();
        Intent toList = shadowOf(main).getNextStartedActivity();
        assertEquals(PolicyListActivity.class.getName(), toList.getComponent().getClassName());
        PolicyListActivity policies = Robolectric.buildActivity(PolicyListActivity.class, toList).setup().get();
        ListView list = (ListView) policies.findViewById(R.id.lv_policylist);
        // A ListView with headers or footers wraps its adapter, and the wrapper's count includes
        // them, so those views are subtracted to count only the policy rows.
        Wait.until("policies listed", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // getView at the first data position builds that row directly, without waiting for layout.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("被保车辆：京A12345", ((TextView) row.findViewById(R.id.tv_policylist_auto)).getText().toString());
        assertEquals("被保险人：张三", ((TextView) row.findViewById(R.id.tv_policylist_owner)).getText().toString());

        // 第二行（列表头占第 0 行）
        int second = list.getHeaderViewsCount() + 1;
        // The position counts the header; a null view is passed because the test only needs the
        // click routed to the item listener with this position and id.
        list.performItemClick(null, second, list.getItemIdAtPosition(second));
        Intent toDetail = shadowOf(policies).getNextStartedActivity();
        assertEquals(PolicyDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals(completed.get(1), ((Policy) toDetail.getSerializableExtra("policy")).getOrderNo());
    }

    @Test
    public void noPolicyShowsTheEmptyNotice() throws Exception {
        OrderFixture.logIn("13720002012");
        PolicyListActivity policies = Robolectric.buildActivity(PolicyListActivity.class).setup().get();
        View none = policies.findViewById(R.id.llayout_policylist_showmessage);
        Wait.until("empty notice", () -> none.getVisibility() == View.VISIBLE);
    }
}
