package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.android.model.Area;
import com.ralnelor.cheche.android.model.Auto;
import com.ralnelor.cheche.android.model.AutoType;
import com.ralnelor.cheche.android.model.AutoTypeSupplementInfo;
import com.ralnelor.cheche.android.model.Coupon;
import com.ralnelor.cheche.android.model.InsuranceCompany;
import com.ralnelor.cheche.android.model.QuoteResult;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.DeviceUuidUtils;
import com.ralnelor.cheche.android.view.MarketingDialog;
import com.ralnelor.cheche.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Jobs 6 and 7: QuoteActivity asks every insurer of the car's area for a quote and shows the
 * prices pushed over the stand-in's WebSocket; its second page quotes a renewal. Then the rules
 * the quote list rests on.
 */
@RunWith(AppTestRunner.class)
public class QuoteActivityTest {

    private static final int BEIJING = 110000;
    private static final int GUANGZHOU = 440100;

    /**
     * Besides the new device, the phone, marketing and gift statics are cleared so nothing set by
     * an earlier test, such as the phone OrderFixture.logIn stores, leaks into the quote screen.
     */
    @Before
    public void setUp() {
        // 每个测试一台新设备：推送按 User-Agent 里的 cc.uuid 送达
        Constants.Agent = DeviceUuidUtils.getAgent("quote-" + UUID.randomUUID());
        Constants.UserPhone = "";
        Constants.marketing = null;
        Constants.gift = null;
    }

    @Test
    public void everyInsurerOfTheAreaQuotesAndShowsItsPremium() throws Exception {
        // The car has its details, so no insurer should ask for more information and every row can
        // reach a price.
        Constants.userAuto = car(GUANGZHOU, "广州市", "粤", true);
        List<Long> insurers = companies(GUANGZHOU, false);
        QuoteActivity activity = Robolectric.buildActivity(QuoteActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_autoinfo_quote);

        // Returns only once the row count, the laid-out children and the done items all equal the
        // number of insurers.
        waitAllPriced(list, insurers.size());
        List<Long> shown = new ArrayList<Long>();
        double previous = 0;
        // For each row the detail intent's quote must belong to the row's insurer and its total
        // must be the shown price; prices must never fall going down, e.g. 3000, 3200, 3100 fails
        // at the third row since 3100 < 3200.
        for (int i = 0; i < list.getCount(); i++) {
            InsuranceCompany company = (InsuranceCompany) list.getItemAtPosition(i);
            shown.add(company.getId());
            QuoteResult quote = openQuote(activity, list, i);
            assertEquals(company.getId(), quote.getInsuranceCompany().getId());
            assertEquals(quote.getTotalPremium() + "元", rowText(list, i, R.id.tv_item_quote_price));
            // 价低的在前
            double price = Double.parseDouble(quote.getTotalPremium());
            assertTrue(price >= previous);
            previous = price;
        }
        // Containment both ways means the same set of ids: no insurer missing and none extra.
        assertTrue(shown.containsAll(insurers) && insurers.containsAll(shown));
    }

    /**
     * The insurer list fails to load: the screen says so. The car coming back from its elements
     * screen (result 5) lists and quotes its insurers again; the push channel, never opened, opens
     * then, without holding up the main thread.
     */
    @Test
    public void failedInsurerListIsToldAndTheCarQuotesAgain() throws Exception {
        Constants.userAuto = car(GUANGZHOU, "广州市", "粤", true);
        List<Long> insurers = companies(GUANGZHOU, false);
        // The first request for Guangzhou's insurers fails, which the screen must report with the
        // network-failure toast.
        StandInServer.get().failNext("companies?area=" + GUANGZHOU);
        QuoteActivity activity = Robolectric.buildActivity(QuoteActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_autoinfo_quote);
        Wait.until("failure told", () -> "网络连接失败,请重试!".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure no rows are listed.
        assertEquals(0, list.getCount());

        // Calls the result handler directly with request and result code 5, the code the car's
        // elements screen returns with.
        activity.onActivityResult(5, 5, new Intent());
        // 主线程上的任务一个个地跑、计时（一次 idle 里还有首次画行等）
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // slowest holds the longest single main-thread task in nanoseconds; the loop gives up
        // after ten seconds of wall time.
        long slowest = 0;
        long end = System.currentTimeMillis() + 10000;
        while (list.getCount() != insurers.size()) {
            assertTrue("timed out waiting for insurers listed", System.currentTimeMillis() < end);
            // When nothing is queued the loop sleeps so background work can post; otherwise it
            // runs exactly one task and times it.
            if (main.isIdle()) {
                Thread.sleep(20);
            } else {
                long start = System.nanoTime();
                main.runOneTask();
                slowest = Math.max(slowest, System.nanoTime() - start);
            }
        }
        // The bound is one second in nanoseconds; the message converts to milliseconds, e.g.
        // 1,500,000,000 ns reads "1500 ms".
        assertTrue("main thread held " + slowest / 1000000 + " ms", slowest < 1000000000L);
        waitAllPriced(list, insurers.size());
    }

    @Test
    public void renewalPageQuotesTheChosenInsurer() throws Exception {
        Constants.userAuto = car(BEIJING, "北京市", "京", true);
        List<Long> renewing = companies(BEIJING, true);
        QuoteActivity activity = Robolectric.buildActivity(QuoteActivity.class).setup().get();

        ((ViewPager) activity.findViewById(R.id.viewpager_autoinfo)).setCurrentItem(1, false);
        final GridView grid = (GridView) activity.findViewById(R.id.gv_autoinfo_logo);
        Wait.until("renewal insurers", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == renewing.size());
        // The identity field is prefilled from the car's owner identity.
        assertEquals(Constants.userAuto.getIdentity(),
                ((EditText) activity.findViewById(R.id.et_tabreinsurance_identify)).getText().toString());

        View button = activity.findViewById(R.id.btn_tabreinsurance);
        // Clicking before choosing an insurer must only show the toast asking to choose one.
        button.performClick();
        assertEquals("请选择保险公司", ShadowToast.getTextOfLatestToast());

        InsuranceCompany chosen = (InsuranceCompany) grid.getAdapter().getItem(1);
        // Chooses the second insurer in the grid; companies() guarantees at least three.
        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        button.performClick();
        ShadowActivity shadow = shadowOf(activity);
        Wait.until("renewal quote", () -> shadow.peekNextStartedActivity() != null);
        Intent started = shadow.getNextStartedActivity();
        assertEquals(QuoteInfoActivity.class.getName(), started.getComponent().getClassName());
        // flowType 2 marks the renewal flow; OrderFixture.quote sends flowType 1 for an ordinary
        // quote.
        assertEquals(2, started.getIntExtra("flowType", 0));
        QuoteResult quote = (QuoteResult) started.getSerializableExtra("quoteResult");
        assertEquals(chosen.getId(), quote.getInsuranceCompany().getId());
        assertTrue(Double.parseDouble(quote.getTotalPremium()) > 0);
    }

    /** Cars changed on the renewal page: another area's list drops the choice; a car without area keeps the list's area. */
    @Test
    public void renewalPageFollowsTheChangedCar() throws Exception {
        Constants.userAuto = car(BEIJING, "北京市", "京", true);
        List<Long> renewing = companies(BEIJING, true);
        QuoteActivity activity = Robolectric.buildActivity(QuoteActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager_autoinfo)).setCurrentItem(1, false);
        final GridView grid = (GridView) activity.findViewById(R.id.gv_autoinfo_logo);
        Wait.until("renewal insurers", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == renewing.size());
        // A choice is made on Beijing's list before the car changes, so the next click can prove
        // it was dropped.
        grid.performItemClick(null, 2, grid.getAdapter().getItemId(2));
        TabReInsurance tab = null;
        // Finds the renewal tab among the activity's fragments; the last match wins, and it stays
        // null if none is found.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            tab = f instanceof TabReInsurance ? (TabReInsurance) f : tab;
        }

        // 换成广州的车，列表重新加载：原来的选择作废
        Constants.userAuto = car(GUANGZHOU, "广州市", "粤", true);
        tab.refreshByAuto();
        View button = activity.findViewById(R.id.btn_tabreinsurance);
        button.performClick();
        assertEquals("请选择保险公司", ShadowToast.getTextOfLatestToast());
        // 列表到达前又换成一辆没有地区的车：列表仍是广州的，按广州报价
        Auto noArea = car(GUANGZHOU, "广州市", "粤", true);
        // A car with no area must not reload the list, so the Guangzhou list requested just before
        // still applies.
        noArea.setArea(null);
        Constants.userAuto = noArea;
        tab.refreshByAuto();
        // Waits only for any Guangzhou insurer to appear; the row at index 1 is then chosen and
        // must be the one quoted.
        Wait.until("Guangzhou insurers", () -> grid.getAdapter().getCount() > 0);
        InsuranceCompany chosen = (InsuranceCompany) grid.getAdapter().getItem(1);
        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        button.performClick();
        ShadowActivity shadow = shadowOf(activity);
        Wait.until("renewal quote", () -> shadow.peekNextStartedActivity() != null);
        QuoteResult quote = (QuoteResult) shadow.getNextStartedActivity().getSerializableExtra("quoteResult");
        assertEquals(chosen.getId(), quote.getInsuranceCompany().getId());
    }

    /** Changing the cover returns to this screen (singleTop, onNewIntent) and quotes every insurer again. */
    @Test
    public void changedCoverIsQuotedAgain() throws Exception {
        Constants.userAuto = car(GUANGZHOU, "广州市", "粤", true);
        List<Long> insurers = companies(GUANGZHOU, false);
        // The controller is kept so the cover form's intent can later be delivered to this same
        // activity with newIntent.
        ActivityController<QuoteActivity> controller = Robolectric.buildActivity(QuoteActivity.class).setup();
        QuoteActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.lv_autoinfo_quote);
        waitAllPriced(list, insurers.size());
        // Prices are keyed by insurer id, so a re-sort after the new quotes does not affect the
        // comparison.
        Map<Long, Double> before = prices(list);
        TextView selected = (TextView) activity.findViewById(R.id.tv_tabautoinfo_select);
        // The cover summary text is saved to prove it changes once theft cover is added.
        String count = selected.getText().toString();

        activity.findViewById(R.id.btn_autoinfo_change).performClick();
        // The change button starts the cover form for a result; its intent is used to build that
        // form.
        ShadowActivity.IntentForResult form = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CustomAutoInsFormActivity.class.getName(), form.intent.getComponent().getClassName());
        CustomAutoInsFormActivity cover = Robolectric.buildActivity(CustomAutoInsFormActivity.class, form.intent).setup().get();
        // 加上盗抢险
        CheckBox theft = (CheckBox) cover.findViewById(R.id.cb_customautoinsform_daoqiang);
        assertFalse(theft.isChecked());
        theft.performClick();
        cover.findViewById(R.id.btn_customautionsform_select).performClick();
        Intent back = shadowOf(cover).getNextStartedActivity();
        assertEquals(QuoteActivity.class.getName(), back.getComponent().getClassName());
        // The form returns by starting QuoteActivity with CLEAR_TOP rather than by setting a
        // result; controller.newIntent delivers it to the existing activity through onNewIntent.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        controller.newIntent(back);

        // Right after the new intent no row may still be done: every insurer is being quoted
        // again.
        assertEquals(0, countDone(list));
        assertTrue(!count.equals(selected.getText().toString()));
        waitAllPriced(list, insurers.size());
        Map<Long, Double> after = prices(list);
        assertEquals(before.keySet(), after.keySet());
        for (Long id : before.keySet()) {
            // With theft cover added, each insurer's new price must be strictly higher than its
            // old one.
            assertTrue("insurer " + id + " quoted with theft cover", after.get(id) > before.get(id));
        }
    }

    /**
     * Turning the device rebuilds the screen around the tab the pager restores: it quotes again,
     * and the left screen's push channel closes.
     */
    @Test
    public void rebuiltScreenQuotesAgainAndTheLeftOneClosesItsChannel() throws Exception {
        Constants.userAuto = car(GUANGZHOU, "广州市", "粤", true);
        List<Long> insurers = companies(GUANGZHOU, false);
        String device = DeviceUuidUtils.getUuid(Constants.Agent);
        ActivityController<QuoteActivity> controller = Robolectric.buildActivity(QuoteActivity.class).setup();
        waitAllPriced((ListView) controller.get().findViewById(R.id.lv_autoinfo_quote), insurers.size());
        assertEquals(1, StandInServer.get().pushConnections(device));

        // recreate destroys the activity and builds a new one; controller.get() then returns the
        // new screen, which must price again.
        controller.recreate();
        waitAllPriced((ListView) controller.get().findViewById(R.id.lv_autoinfo_quote), insurers.size());
        // Both screens may hold a channel for a while, so the count is waited back down to one,
        // proving the left screen closed its own.
        Wait.until("left screen's channel closed", () -> StandInServer.get().pushConnections(device) == 1);
    }

    /** The package line colours the text in each of its full-width brackets, however many there are. */
    @Test
    public void packageLineColoursEveryBracket() {
        // The line has six full-width bracket pairs, so six ForegroundColorSpans are expected.
        SpannableString line = Constants.showInsPackageInfo("商业险：三者险（50万）/玻璃险（进口）/划痕险（2千）/司机险（1万）/乘客险（1万/座）/车损险（全车）");
        assertEquals(6, line.getSpans(0, line.length(), ForegroundColorSpan.class).length);
    }

    /**
     * Parses each row's quoted price after stripping "元", e.g. "3210.5元" gives 3210.5.
     */
    private static Map<Long, Double> prices(ListView list) {
        Map<Long, Double> prices = new HashMap<Long, Double>();
        for (int i = 0; i < list.getCount(); i++) {
            InsuranceCompany company = (InsuranceCompany) list.getItemAtPosition(i);
            prices.put(company.getId(), Double.parseDouble(company.getQuetePrice().replace("元", "")));
        }
        return prices;
    }

    /**
     * The list re-sorts on every push, discount and cancelled discount. A discount answer that
     * arrives after such a re-sort still lands on the insurer it was asked for.
     */
    @Test
    public void eachInsurersDiscountLandsOnItsOwnRow() throws Exception {
        Constants.userAuto = car(BEIJING, "北京市", "京", true);
        List<Long> insurers = companies(BEIJING, false);
        QuoteActivity activity = Robolectric.buildActivity(QuoteActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_autoinfo_quote);
        waitAllPriced(list, insurers.size());
        // 北京有红包活动：每家报价后自动领取
        Wait.until("every red bag opened", () -> {
            // A row counts as opened only when its item's flag is set and its red-bag text is
            // non-empty, so item and view agree.
            for (int i = 0; i < list.getCount(); i++) {
                if (!((InsuranceCompany) list.getItemAtPosition(i)).isMarketDiscountOpend()
                        || rowText(list, i, R.id.tv_item_quote_redbags).isEmpty()) {
                    return false;
                }
            }
            return true;
        });
        // The items themselves are kept, not positions: later checks compare by reference, which
        // survives any re-sort.
        InsuranceCompany cheapest = (InsuranceCompany) list.getItemAtPosition(0);
        InsuranceCompany second = (InsuranceCompany) list.getItemAtPosition(1);

        // 最便宜的一家不用红包：恢复原价，排到第二
        redBag(list, 0).findViewById(R.id.btn_dialog_marketings).performClick();
        // Giving up the red bag restores the higher price, so the cheapest insurer must move to
        // position 1 with an empty red-bag text.
        Wait.until("list re-sorted", () -> list.getItemAtPosition(1) == cheapest
                && rowText(list, 1, R.id.tv_item_quote_redbags).isEmpty());
        // 它重新领红包；回答到达前，原第二家也不用红包，列表再次重排
        ListView marketings = (ListView) redBag(list, 1).findViewById(R.id.lv_dialog_marketings);
        // Picks the first offer in the dialog of row 1, the former cheapest, which starts a
        // discount request; row 0, the former second, then cancels its red bag before that answer
        // arrives.
        marketings.performItemClick(null, 0, 0);
        redBag(list, 0).findViewById(R.id.btn_dialog_marketings).performClick();
        // The cancellation re-sorted the list at once, so the pending answer was asked for at a
        // position that no longer holds its insurer.
        assertTrue(list.getItemAtPosition(1) != cheapest);

        // The answer must land on the former cheapest insurer, now back at the top with its own
        // discount text.
        Wait.until("discount answered", () -> cheapest.isMarketDiscountOpend()
                && rowText(list, 0, R.id.tv_item_quote_redbags).equals(cheapest.getDiscountPrice()));
        // Each row's detail intent is checked: the second insurer has no gift and its plain price;
        // every other gift is floor(baseTotal × 0.05), e.g. baseTotal 4321 gives 216.05, floored
        // to 216, shown as "-216元" with doFinalPrice of total and gift as the price.
        for (int i = 0; i < list.getCount(); i++) {
            InsuranceCompany company = (InsuranceCompany) list.getItemAtPosition(i);
            Intent detail = openDetail(activity, list, i);
            QuoteResult quote = (QuoteResult) detail.getSerializableExtra("quoteResult");
            Coupon gift = (Coupon) detail.getSerializableExtra("gift");
            if (company == second) {
                assertEquals(null, gift);
                assertEquals(quote.getTotalPremium() + "元", rowText(list, i, R.id.tv_item_quote_price));
                assertEquals("", rowText(list, i, R.id.tv_item_quote_redbags));
            } else {
                // 红包按本家商业险的 5% 计，划掉的是本家原价，显示的是本家减后的价
                assertEquals(Math.floor(Double.parseDouble(quote.getBaseTotal()) * 0.05), Double.parseDouble(gift.getGiftAmount()), 0.001);
                assertEquals(quote.getTotalPremium() + "元", rowText(list, i, R.id.tv_item_quote_originalprice));
                assertEquals(Constants.doFinalPrice(quote.getTotalPremium(), gift.getGiftAmount()) + "元",
                        rowText(list, i, R.id.tv_item_quote_price));
                assertEquals("-" + gift.getGiftAmount() + "元", rowText(list, i, R.id.tv_item_quote_redbags));
            }
        }
    }

    /** Taps the row's red bag and returns the marketing dialog it opens. */
    private static Dialog redBag(ListView list, int row) {
        // getChildAt(row) equals the adapter position only while the list is scrolled to the top,
        // which these tests never change.
        list.getChildAt(row).findViewById(R.id.img_item_quote_redbags).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MarketingDialog && dialog.isShowing());
        return dialog;
    }

    /**
     * Two insurers ask for more car details. The first one's re-quote re-sorts the list while the
     * second one's form is open; completing it re-quotes the insurer that asked for it.
     */
    @Test
    public void completedInfoRequotesTheInsurerThatAskedForIt() throws Exception {
        // Without details the car lacks seats and start dates, so some insurers answer that they
        // need more information.
        Constants.userAuto = car(GUANGZHOU, "广州市", "粤", false);
        List<Long> insurers = companies(GUANGZHOU, false);
        QuoteActivity activity = Robolectric.buildActivity(QuoteActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_autoinfo_quote);
        // Waits until every row is laid out, exactly two rows show the request for details and
        // exactly two items are not done.
        Wait.until("quotes and requests for details", () -> list.getChildCount() == insurers.size()
                && count(list, "请完善信息") == 2 && list.getCount() - countDone(list) == 2);

        // 第一家要起保日期
        int first = rowWithStatus(list, "请完善信息");
        // The insurer id is kept because the row's position changes once the re-quote re-sorts the
        // list.
        long firstId = ((InsuranceCompany) list.getItemAtPosition(first)).getId();
        ShadowActivity.IntentForResult form = openForm(activity, list, first);
        CompleteInfoActivity complete = Robolectric.buildActivity(CompleteInfoActivity.class, form.intent).setup().get();
        // This insurer's form shows the date fields; both start dates are set to tomorrow.
        assertEquals(View.VISIBLE, complete.findViewById(R.id.rlayout_autoinfo_data1).getVisibility());
        String start = LocalDate.now().plusDays(1).toString();
        ((EditText) complete.findViewById(R.id.et_autoinfo_data1)).setText(start);
        ((EditText) complete.findViewById(R.id.et_autoinfo_data2)).setText(start);
        complete.findViewById(R.id.btn_completeinfo_next).performClick();
        // Checks the form closed with code 4 and "complete" = "done", then hands that result to
        // QuoteActivity.
        returnResult(activity, form, complete);

        // 第一家的新报价还在路上（主线程没空闲过）；下一帧列表按新顺序画出，去点第二家
        assertFalse(isDone(list, firstId));
        // Lays the rows out from the current adapter order so the second request can be found by
        // view as well as by item.
        nextFrame(activity);
        int second = rowWithStatus(list, "请完善信息");
        // The second row asking for details must be a different insurer from the one just
        // completed.
        assertTrue(((InsuranceCompany) list.getItemAtPosition(second)).getId() != firstId);
        long secondId = ((InsuranceCompany) list.getItemAtPosition(second)).getId();
        form = openForm(activity, list, second);
        complete = Robolectric.buildActivity(CompleteInfoActivity.class, form.intent).setup().get();
        EditText seats = (EditText) complete.findViewById(R.id.et_completeinfo_seats);
        assertEquals(View.VISIBLE, complete.findViewById(R.id.rlayout_completeinfo_seats).getVisibility());
        // 座位数不是数字：提示，不返回
        seats.setText("五");
        complete.findViewById(R.id.btn_completeinfo_next).performClick();
        // A non-numeric seat count shows the format toast and the form stays open.
        assertEquals("车辆座位数格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(complete.isFinishing());
        // 第一家的新报价在这期间到达，列表重排
        Wait.until("first insurer re-quoted", () -> isDone(list, firstId));
        // A numeric seat count lets the form finish and return its result.
        seats.setText("5");
        complete.findViewById(R.id.btn_completeinfo_next).performClick();
        returnResult(activity, form, complete);

        Wait.until("second insurer re-quoted", () -> isDone(list, secondId));
        // Finally both completed insurers and all others must show prices.
        waitAllPriced(list, insurers.size());
    }

    /** Lays the screen out as the next frame would, without running anything queued on the main thread. */
    private static void nextFrame(QuoteActivity activity) {
        // Measures the decor view at exactly its current size and lays it out at the same bounds,
        // which makes the ListView rebind its children from the adapter.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
    }

    /**
     * Passes the finished CompleteInfoActivity's result back to QuoteActivity as the system would
     * after a startActivityForResult.
     */
    private static void returnResult(QuoteActivity activity, ShadowActivity.IntentForResult form, CompleteInfoActivity complete) {
        ShadowActivity shadow = shadowOf(complete);
        assertTrue(complete.isFinishing());
        assertEquals(4, shadow.getResultCode());
        assertEquals("done", shadow.getResultIntent().getStringExtra("complete"));
        shadowOf(activity).receiveResult(form.intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    private static ShadowActivity.IntentForResult openForm(QuoteActivity activity, ListView list, int row) {
        // Clicking the row's status text must start CompleteInfoActivity for a result, carrying
        // the insurer's supplement info.
        list.getChildAt(row).findViewById(R.id.tv_item_quote_status).performClick();
        ShadowActivity.IntentForResult form = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CompleteInfoActivity.class.getName(), form.intent.getComponent().getClassName());
        assertNotNull(form.intent.getSerializableExtra("supplementinfo"));
        return form;
    }

    private static QuoteResult openQuote(QuoteActivity activity, ListView list, int row) {
        return (QuoteResult) openDetail(activity, list, row).getSerializableExtra("quoteResult");
    }

    private static Intent openDetail(QuoteActivity activity, ListView list, int row) {
        // The click carries the row's view, position and id; the next started intent must be
        // QuoteInfoActivity marked as coming from the quote list.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuoteInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("isFromQuote", false));
        return detail;
    }

    /** Waits until every insurer's row shows a price. */
    private static void waitAllPriced(final ListView list, final int insurers) {
        Wait.until("every insurer priced", () -> {
            // Requires the adapter, the item count, the laid-out children and the done count all
            // to match before checking each row.
            if (list.getAdapter() == null || list.getCount() != insurers || list.getChildCount() != insurers
                    || countDone(list) != insurers) {
                return false;
            }
            for (int i = 0; i < insurers; i++) {
                // Each row's content must be visible and its price text must end in "元".
                if (list.getChildAt(i).findViewById(R.id.rlayout_item_quote).getVisibility() != View.VISIBLE
                        || !rowText(list, i, R.id.tv_item_quote_price).endsWith("元")) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Looks the insurer up by id among the adapter items; an id not listed counts as not done.
     */
    private static boolean isDone(ListView list, long id) {
        for (int i = 0; i < list.getCount(); i++) {
            InsuranceCompany company = (InsuranceCompany) list.getItemAtPosition(i);
            if (company.getId() == id) {
                return company.isDone();
            }
        }
        return false;
    }

    /**
     * Counts done items in the adapter, independent of which rows are laid out.
     */
    private static int countDone(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getCount(); i++) {
            if (((InsuranceCompany) list.getItemAtPosition(i)).isDone()) {
                n++;
            }
        }
        return n;
    }

    /**
     * Counts only laid-out child rows whose status text equals the given one.
     */
    private static int count(ListView list, String status) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (status.equals(rowText(list, i, R.id.tv_item_quote_status))) {
                n++;
            }
        }
        return n;
    }

    /** The first shown row whose status reads the text and whose item agrees with it, or -1. */
    private static int rowWithStatus(ListView list, String status) {
        // Bound by both counts so a child beyond the adapter's items is never read.
        for (int i = 0; i < list.getChildCount() && i < list.getCount(); i++) {
            if (status.equals(rowText(list, i, R.id.tv_item_quote_status))
                    && status.equals(((InsuranceCompany) list.getItemAtPosition(i)).getConnectStatus())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads a text view inside the laid-out child at the given index.
     */
    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** A car of the area; without details it lacks seats and the policy start dates. */
    static Auto car(int areaId, String city, String shortCode, boolean withDetails) {
        // Plate is the short code plus "A12345", e.g. "京A12345"; with details the car gets five
        // seats and both start dates set to tomorrow by the local clock.
        Auto auto = new Auto();
        auto.setLicensePlateNo(shortCode + "A12345");
        auto.setOwner("张三");
        auto.setIdentity("11010519491231002X");
        auto.setVinNo("LSVAB2180E2100001");
        auto.setEngineNo("E123456");
        auto.setEnrollDate("2020-03-15");
        auto.setArea(new Area(areaId, city, shortCode));
        if (withDetails) {
            AutoTypeSupplementInfo info = new AutoTypeSupplementInfo();
            String start = LocalDate.now().plusDays(1).toString();
            info.setCompulsoryStartDate(start);
            info.setCommercialStartDate(start);
            AutoType type = new AutoType();
            type.setSeats(5L);
            type.setSupplementInfo(info);
            auto.setAutoType(type);
        }
        return auto;
    }

    /** The stand-in's insurers of the area (renew: those quoting renewals). */
    private static List<Long> companies(int areaId, boolean renew) throws Exception {
        String url = Constants.RootApiUrl + "companies?area=" + areaId + (renew ? "&renew=true" : "");
        JSONArray data;
        try (InputStream in = new URL(url).openStream()) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
        }
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < data.length(); i++) {
            ids.add(data.getJSONObject(i).getLong("id"));
        }
        // Tests pick grid and list rows up to index 2, so every area must have at least three
        // insurers.
        assertTrue(ids.size() >= 3);
        return ids;
    }
}
