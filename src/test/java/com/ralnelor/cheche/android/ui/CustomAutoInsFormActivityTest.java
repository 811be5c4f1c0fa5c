/*
 * Drives the package screen with a complete Beijing car placed in Constants.userAuto by @Before.
 * Each test starts from one of three inputs: the default package, a caller's package passed as
 * "insurancePackage", or a single-insurer quote requested through "code" and "companyId". Covers
 * are changed through spinners and check boxes, and the count button's text is polled until the
 * screen has applied each change. The tests then inspect the package handed to QuoteActivity, the
 * quote handed to QuoteInfoActivity, or the request to CompleteInfoActivity for missing car info;
 * one test checks that leaving during a quote starts nothing.
 */
package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.android.model.Auto;
import com.ralnelor.cheche.android.model.InsurancePackage;
import com.ralnelor.cheche.android.model.QuoteResult;
import com.ralnelor.cheche.android.model.QuoteSupplementInfo;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 选险种：默认方案或调用方的方案，改险种后“已选择N险种”跟着变，下一步把改过的方案交给比价，
 * 或（营销的单家公司）直接报价。
 */
@RunWith(AppTestRunner.class)
public class CustomAutoInsFormActivityTest {

    @Before
    public void clearSession() {
        // userAuto is rebuilt for every test because tests such as the missing-info one change it,
        // and the static field would otherwise carry that change over.
        Constants.UserPhone = "";
        Constants.Agent = "";
        Constants.marketing = null;
        Constants.userAuto = new Gson().fromJson("{\"licensePlateNo\":\"京N50101\",\"owner\":\"张三\","
                + "\"identity\":\"11010519491231002X\",\"engineNo\":\"E50101\",\"vinNo\":\"LSVAU033512345678\","
                + "\"enrollDate\":\"2015-03-01\",\"autoType\":{\"code\":\"SVW7183LJD\"},"
                + "\"area\":{\"id\":110000,\"name\":\"北京市\",\"shortCode\":\"京\"}}", Auto.class);
    }

    /**
     * Returns the count button's text, for example the seven-cover text for the default package,
     * which the tests compare as a string.
     */
    private static String count(CustomAutoInsFormActivity a) {
        return ((Button) a.findViewById(R.id.btn_customautionsform_totle)).getText().toString();
    }

    private static InsurancePackage handedOn(Intent next) {
        return (InsurancePackage) next.getSerializableExtra("insurancePackage");
    }

    @Test
    public void packageEditedAndCounted() {
        CustomAutoInsFormActivity a = Robolectric.buildActivity(CustomAutoInsFormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomAutoInsFormActivity.class)
                        .putExtra("TAG", "buy")).setup().get();
        // 默认方案：交强险+车船税、三者50万、车损、司机、乘客、不计免赔
        Wait.until("default package", () -> count(a).equals("已选择7险种"));
        assertEquals("50万", ((Spinner) a.findViewById(R.id.sp_customautoinsform_disanzhe)).getSelectedItem());
        assertTrue(((CheckBox) a.findViewById(R.id.cb_customautoinsform_mianpei)).isChecked());

        ((Spinner) a.findViewById(R.id.sp_customautoinsform_chengke)).setSelection(0, true);
        Wait.until("passenger dropped", () -> count(a).equals("已选择6险种"));
        ((Spinner) a.findViewById(R.id.sp_customautoinsform_disanzhe)).setSelection(6, true);
        a.findViewById(R.id.cb_customautoinsform_daoqiang).performClick();
        Wait.until("theft added", () -> count(a).equals("已选择7险种"));
        // 没有附加险时去掉车损：不用确认
        a.findViewById(R.id.cb_customautoinsform_sunshi).performClick();
        // No wait is needed here: dropping damage with no riders must update the count at once,
        // with no dialog.
        assertEquals("已选择6险种", count(a));

        a.findViewById(R.id.btn_customautionsform_select).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(QuoteActivity.class.getName(), next.getComponent().getClassName());
        // With CLEAR_TOP, if QuoteActivity is already in the task, the activities above it are
        // cleared and it receives this intent.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("buy", next.getStringExtra("TAG"));
        InsurancePackage p = handedOn(next);
        // The passenger amount is compared as the string "0" and the third-party amount as a
        // number, following the types of the model's getters.
        assertEquals("0", p.getPassengerAmount());
        assertFalse(p.isPassengerIop());
        assertEquals(1000000, p.getThirdPartyAmount());
        assertTrue(p.isThirdPartyIop());
        assertTrue(p.isTheft());
        assertTrue(p.isTheftIop());
        // Damage and its non-deductible flag must both be false after unchecking, while the driver
        // amount keeps the default "10000".
        assertFalse(p.isDamage());
        assertFalse(p.isDamageIop());
        assertEquals("10000", p.getDriverAmount());
        assertEquals(6, p.getInsCount());
    }

    @Test
    public void droppingDamageTakesItsRidersAndRefusesThemAfterwards() {
        // The caller's package has compulsory, tax, third party with non-deductible, damage with
        // non-deductible, and domestic glass; the screen must count it as six.
        InsurancePackage mine = new Gson().fromJson("{\"compulsory\":true,\"autoTax\":true,"
                + "\"thirdPartyAmount\":500000,\"thirdPartyIop\":true,\"damage\":true,\"damageIop\":true,"
                + "\"glass\":true,\"glassType\":{\"id\":1,\"name\":\"国产\"}}", InsurancePackage.class);
        CustomAutoInsFormActivity a = Robolectric.buildActivity(CustomAutoInsFormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomAutoInsFormActivity.class)
                        .putExtra("insurancePackage", mine)).setup().get();
        Wait.until("caller's package", () -> count(a).equals("已选择6险种"));
        Spinner glass = (Spinner) a.findViewById(R.id.sp_customautoinsform_posui);
        assertEquals("国产", glass.getSelectedItem());

        // 去掉车损：先问，确认后玻璃险一起去掉
        a.findViewById(R.id.cb_customautoinsform_sunshi).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(((TextView) ask.findViewById(R.id.tv_diglogquotetip_content)).getText().toString().contains("玻璃单独破碎险"));
        // The right button confirms; glass must be dropped together with damage, so the count
        // falls to four and the glass spinner shows "不投".
        ask.findViewById(R.id.btn_diglogquotetip_right).performClick();
        assertFalse(ask.isShowing());
        Wait.until("glass dropped", () -> count(a).equals("已选择4险种") && "不投".equals(glass.getSelectedItem()));

        // 没有车损时勾自燃险：提示，框不勾上，方案里也没有
        CheckBox ziran = (CheckBox) a.findViewById(R.id.cb_customautoinsform_ziran);
        // With damage off, checking this rider must raise a new tip and leave the box unchecked,
        // so the count stays at four.
        ziran.performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip != ask && tip.isShowing());
        assertEquals("此险为车损的附加险，只有先投保了车损，才能选择此险",
                ((TextView) tip.findViewById(R.id.tv_diglogquotetip_content)).getText().toString());
        assertFalse(ziran.isChecked());
        assertEquals("已选择4险种", count(a));
        // 发动机险也一样，不计免赔开着也不带上它的免赔
        CheckBox engine = (CheckBox) a.findViewById(R.id.cb_customautoinsform_fadongji);
        // Engine cover must be refused the same way; the handed-on package confirms that neither
        // it nor its non-deductible flag is set.
        engine.performClick();
        assertFalse(engine.isChecked());
        assertEquals("已选择4险种", count(a));

        a.findViewById(R.id.btn_customautionsform_select).performClick();
        InsurancePackage p = handedOn(shadowOf(a).getNextStartedActivity());
        assertFalse(p.isDamage());
        assertFalse(p.isDamageIop());
        assertFalse(p.isGlass());
        assertFalse(p.isSpontaneousLoss());
        assertFalse(p.isEngine());
        assertFalse(p.isEngineIop());
        assertEquals(4, p.getInsCount());
    }

    @Test
    public void singleCompanyQuoteOpensTheQuote() {
        // With both code and companyId given, next must request a quote for that single insurer
        // instead of opening the comparison screen.
        CustomAutoInsFormActivity a = Robolectric.buildActivity(CustomAutoInsFormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomAutoInsFormActivity.class)
                        .putExtra("code", "SPRING17").putExtra("companyId", "1")).setup().get();
        Wait.until("default package", () -> count(a).equals("已选择7险种"));

        a.findViewById(R.id.btn_customautionsform_select).performClick();
        // The quote comes back from the server, so the test waits until an activity start is
        // queued.
        Wait.until("quote", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(QuoteInfoActivity.class.getName(), next.getComponent().getClassName());
        QuoteResult quote = (QuoteResult) next.getSerializableExtra("quoteResult");
        assertNotNull(quote);
        assertEquals("安盛达保险", quote.getInsuranceCompany().getName());
    }

    @Test
    public void leavingDuringTheQuoteDropsItsAnswer() {
        ActivityController<CustomAutoInsFormActivity> c = Robolectric.buildActivity(CustomAutoInsFormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomAutoInsFormActivity.class)
                        .putExtra("code", "SPRING17").putExtra("companyId", "1")).setup();
        CustomAutoInsFormActivity a = c.get();
        Wait.until("default package", () -> count(a).equals("已选择7险种"));
        AtomicBoolean over = new AtomicBoolean();
        // This is the same shared queue the app uses, so the listener sees the quote request
        // tagged "defaultquotes".
        RequestQueue queue = AppRequestQueue.getInstance().getRequestQueue();
        RequestQueue.RequestFinishedListener<Object> watch = r -> {
            if ("defaultquotes".equals(r.getTag())) over.set(true);
        };
        queue.addRequestFinishedListener(watch);

        a.findViewById(R.id.btn_customautionsform_select).performClick();
        // The activity is destroyed right after the click, before the looper can deliver the
        // answer, so the answer arrives for a destroyed screen and must start nothing.
        c.pause().stop().destroy();
        // Waits until the request finishes in any way; success, error and cancel all notify the
        // listener.
        Wait.until("quote request over", over::get);
        queue.removeRequestFinishedListener(watch);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void quoteMissingCarInfoAsksToCompleteIt() {
        // Without an enroll date the quote must come back asking for supplementary car info.
        Constants.userAuto.setEnrollDate(null);
        CustomAutoInsFormActivity a = Robolectric.buildActivity(CustomAutoInsFormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomAutoInsFormActivity.class)
                        .putExtra("code", "SPRING17").putExtra("companyId", "1")).setup().get();
        Wait.until("default package", () -> count(a).equals("已选择7险种"));

        a.findViewById(R.id.btn_customautionsform_select).performClick();
        // The wait accepts only a showing dialog that contains the tip's content view, so an
        // unrelated dialog shown earlier cannot end it.
        Wait.until("tip", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_diglogquotetip_content) != null;
        });
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("补充车辆信息", ((TextView) tip.findViewById(R.id.tv_diglogquotetip_content)).getText().toString());
        tip.findViewById(R.id.btn_diglogquotetip_right).performClick();

        // Confirming must start CompleteInfoActivity for result with request code 4 and the list
        // of missing items; only the enroll date was removed, so the list must hold exactly one
        // entry.
        org.robolectric.shadows.ShadowActivity.IntentForResult complete = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CompleteInfoActivity.class.getName(), complete.intent.getComponent().getClassName());
        assertEquals(4, complete.requestCode);
        @SuppressWarnings("unchecked")
        List<QuoteSupplementInfo> missing = (List<QuoteSupplementInfo>) complete.intent.getSerializableExtra("supplementinfo");
        assertEquals(1, missing.size());
    }
}
