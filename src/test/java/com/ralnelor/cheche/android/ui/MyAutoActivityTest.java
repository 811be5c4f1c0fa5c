package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.android.model.Auto;
import com.ralnelor.cheche.android.model.OpenArea;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.view.UserAutoDialog;
import com.ralnelor.cheche.android.view.swipemenulistview.SwipeMenuLayout;
import com.ralnelor.cheche.standin.StandInServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * 我的车辆：“我的”标签 → 车辆列表 → 新增（地区、车牌、车主、身份证）→ 发动机号、车架号 → 列表里有这辆车；
 * 车架号不合格不保存；回到列表时刷新，左滑删除；选车弹框每辆车只列一次。
 */
@RunWith(AppTestRunner.class)
public class MyAutoActivityTest {

    private final StandInServer server = StandInServer.get();

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static ListView carList(Activity a) {
        return (ListView) a.findViewById(R.id.lv_myauto_auto);
    }

    /** 列表里的车辆数（去掉头部和底部）。 */
    private static int carCount(Activity a) {
        ListView list = carList(a);
        // A null adapter means no page has been bound yet and counts as zero, so Wait.until can
        // poll without throwing; for example, an adapter of 3 items with one header and one footer
        // gives one car.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static Auto carAt(Activity a, int index) {
        ListView list = carList(a);
        // Adapter positions include header views, so index 0 is shifted past them.
        return (Auto) list.getAdapter().getItem(list.getHeaderViewsCount() + index);
    }

    /** 最近启动的 activity（启动记录是整个应用共用的，取走全部，留最后一个）。 */
    private static Intent next(Activity a, Class<?> expected) {
        Intent intent = null;
        // Every started intent is taken and only the last is kept; if nothing was started, intent
        // stays null and the test fails on the next line.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            intent = i;
        }
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** NewautoActivity 交给 AddAutoInfoActivity 的 extras。 */
    private static Intent autoInfoIntent(String plate, String owner, String identity) {
        // The area defaults to Beijing; a test can replace it by putting another openArea extra on
        // the returned intent, as the enroll-date test does.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddAutoInfoActivity.class);
        intent.putExtra("plateNumber", plate);
        intent.putExtra("userName", owner);
        intent.putExtra("indentfy", identity);
        intent.putExtra("openArea", new OpenArea(110000, "北京市", "京"));
        return intent;
    }

    private AddAutoInfoActivity saveCar(String plate, String owner, String engineNo, String vinNo) {
        AddAutoInfoActivity info = Robolectric.buildActivity(AddAutoInfoActivity.class,
                autoInfoIntent(plate, owner, "11010519491231002X")).setup().get();
        // The form looks the car up when built and fills fields from the answer (the enroll-date
        // test shows a stored date arriving), so typing waits until its loading dialog closes.
        Wait.until("car lookup", () -> !info.processLoading.isShowing());
        type(info, R.id.et_addautoinfo_engineno, engineNo);
        type(info, R.id.et_addautoinfo_vin, vinNo);
        // Returns without waiting, so each caller decides whether to expect a save or a refusal.
        info.findViewById(R.id.btn_addautoinfo_next).performClick();
        return info;
    }

    /** 存一辆合格的车，等它存好，取走回列表的 intent。 */
    private void saveAndDrain(String plate) {
        AddAutoInfoActivity info = saveCar(plate, "王五", "E140301", "LSVAU033512340301");
        // peek leaves the intent queued so next can drain it and check where it goes.
        Wait.until("saved " + plate, () -> shadowOf(info).peekNextStartedActivity() != null);
        next(info, MyAutoActivity.class);
    }

    @Test
    public void addCarWithValidFieldsThenSeeItListed() throws Exception {
        String mobile = "13900001401";
        OrderFixture.logIn(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_my).performClick();
        main.findViewById(R.id.llayout_my_car).performClick();
        MyAutoActivity list = Robolectric.buildActivity(MyAutoActivity.class, next(main, MyAutoActivity.class)).setup().get();
        // A logged-in user with no cars sees the message layout instead of rows.
        Wait.until("empty list", () -> list.findViewById(R.id.llayout_myauto_showmessage).getVisibility() == View.VISIBLE);

        list.findViewById(R.id.btn_myauto_add).performClick();
        NewautoActivity newAuto = Robolectric.buildActivity(NewautoActivity.class, next(list, NewautoActivity.class)).setup().get();
        // 地区经城市选择页换成杭州
        newAuto.findViewById(R.id.tv_newauto_area).performClick();
        // The for-result record keeps the request intent, which receiveResult needs to route the
        // city screen's answer back.
        ShadowActivity.IntentForResult toCity = shadowOf(newAuto).getNextStartedActivityForResult();
        SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, toCity.intent).setup().get();
        ListView cities = (ListView) city.findViewById(R.id.country_lvcountry);
        // Waits until area data has arrived before filtering, so the filter works on the loaded
        // list.
        Wait.until("area list", () -> cities.getAdapter() != null && cities.getAdapter().getCount() > 1);
        type(city, R.id.filter_edit, "hz");
        // After the filter, the first position past the headers is clicked; its short code is what
        // the area field must then show.
        int position = cities.getHeaderViewsCount();
        cities.performItemClick(null, position, cities.getAdapter().getItemId(position));
        // Separately built activities don't hand results to each other here, so the city screen's
        // result code and intent are passed back by hand.
        shadowOf(newAuto).receiveResult(toCity.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        // Clears the city start from the plain started-activity record, so the following next
        // returns only the info screen.
        next(newAuto, SelectCityActivity.class);
        assertEquals("浙", ((TextView) newAuto.findViewById(R.id.tv_newauto_area)).getText().toString());

        // The plate is typed lowercase and without its prefix; the buy button sends it uppercased
        // and prefixed with the chosen short code, as the assertion below shows.
        type(newAuto, R.id.et_newauto_licenseplateno, "a14010");
        type(newAuto, R.id.et_newauto_owner, "张三");
        type(newAuto, R.id.et_newauto_id, "11010519491231002X");
        newAuto.findViewById(R.id.btn_newauto_buy).performClick();
        Intent toInfo = next(newAuto, AddAutoInfoActivity.class);
        assertEquals("浙A14010", toInfo.getStringExtra("plateNumber"));

        AddAutoInfoActivity info = Robolectric.buildActivity(AddAutoInfoActivity.class, toInfo).setup().get();
        Wait.until("car lookup", () -> !info.processLoading.isShowing());
        type(info, R.id.et_addautoinfo_engineno, "E140101");
        type(info, R.id.et_addautoinfo_vin, "LSVAU033512340101");
        info.findViewById(R.id.btn_addautoinfo_next).performClick();
        Wait.until("back to the list", () -> shadowOf(info).peekNextStartedActivity() != null);
        Intent back = next(info, MyAutoActivity.class);
        // Clear-top returns to the existing list instead of stacking another one on top.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Reading the server checks the save itself, independently of what the list later shows.
        List<Map<String, Object>> saved = server.cars(mobile);
        assertEquals(1, saved.size());
        assertEquals("浙A14010", saved.get(0).get("licensePlateNo"));
        assertEquals("LSVAU033512340101", saved.get(0).get("vinNo"));
        assertEquals("11010519491231002X", saved.get(0).get("identity"));

        // A fresh list is built from the back intent, as the app would show it.
        MyAutoActivity shown = Robolectric.buildActivity(MyAutoActivity.class, back).setup().get();
        Wait.until("car listed", () -> carCount(shown) == 1);
        assertEquals("浙A14010", carAt(shown, 0).getLicensePlateNo());
        assertEquals("张三", carAt(shown, 0).getOwner());

        // 点这辆车去投保，带着地区和去掉简称的车牌
        ListView lv = carList(shown);
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Intent buy = next(shown, BuyAutoInsActivity.class);
        // The plate extra drops the short-code prefix, which travels separately inside the
        // OpenArea extra.
        assertEquals("A14010", buy.getStringExtra("plateNo"));
        assertEquals("浙", ((OpenArea) buy.getSerializableExtra("areas")).getShortCode());
    }

    @Test
    public void invalidVinIsRefusedAndNotSaved() throws Exception {
        String mobile = "13900001402";
        OrderFixture.logIn(mobile);
        // 末位是 I（车架号不用 I、O、Q）
        int toasts = ShadowToast.shownToastCount();
        // The toast count is taken first, so toasts from earlier tests in the same process don't
        // affect the later check; saveCar clicks save once.
        AddAutoInfoActivity info = saveCar("京N14020", "李四", "E140201", "LSVAU03351234020I");
        assertEquals("车辆识别码不正确", ShadowToast.getTextOfLatestToast());
        // 再点一次保存，同样被拒，不会把不合格的车架号提交上去
        info.findViewById(R.id.btn_addautoinfo_next).performClick();
        // Two more toasts than before show that both clicks were refused by the form's own check.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("车辆识别码不正确", ShadowToast.getTextOfLatestToast());
        // Gives any request that might have gone out time to answer before checking that nothing
        // started and nothing was stored.
        settle();
        assertNull(shadowOf(info).getNextStartedActivity());
        assertEquals(0, server.cars(mobile).size());
    }

    @Test
    public void enrollDateInAnotherFormIsRefusedOnSave() throws Exception {
        String mobile = "13900001405";
        OrderFixture.logIn(mobile);
        // 以前存下的车，注册日期不是“年-月-日”的写法
        assertEquals(200, OrderFixture.call("POST", "autos", "{\"licensePlateNo\":\"粤A14050\",\"owner\":\"王五\","
                + "\"identity\":\"11010519491231002X\",\"engineNo\":\"E140501\",\"vinNo\":\"LSVAU033512340501\","
                + "\"enrollDate\":\"2015/03/01\",\"area\":{\"id\":440100,\"name\":\"广州市\",\"shortCode\":\"粤\"}}").getInt("code"));
        // The car was stored straight through the API with a slash-separated enroll date, past the
        // form's checks; the area's supplement info naming auto.enrollDate makes the form handle
        // that field.
        OpenArea guangzhou = new OpenArea(440100, "广州市", "粤");
        guangzhou.setSupplementInfo(JsonParser.parserSupplementInfo("[{\"fieldPath\":\"auto.enrollDate\"}]"));
        AddAutoInfoActivity info = Robolectric.buildActivity(AddAutoInfoActivity.class,
                autoInfoIntent("粤A14050", "王五", "11010519491231002X").putExtra("openArea", guangzhou)).setup().get();
        Wait.until("car lookup", () -> !info.processLoading.isShowing());
        // The lookup copies the stored date into the field unchanged, and saving then refuses it.
        assertEquals("2015/03/01", ((EditText) info.findViewById(R.id.et_addautoinfo_data)).getText().toString());
        info.findViewById(R.id.btn_addautoinfo_next).performClick();
        assertEquals("车辆注册日期不正确", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void identityTypedWhenNonePassedIsSaved() throws Exception {
        String mobile = "13900001406";
        OrderFixture.logIn(mobile);
        AddAutoInfoActivity info = Robolectric.buildActivity(AddAutoInfoActivity.class,
                autoInfoIntent("京N14060", "赵六", null)).setup().get();
        Wait.until("car lookup", () -> !info.processLoading.isShowing());
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_indentfy).getVisibility());
        type(info, R.id.et_addautoinfo_identify, "11010519491231002X");
        type(info, R.id.et_addautoinfo_engineno, "E140601");
        type(info, R.id.et_addautoinfo_vin, "LSVAU033512340601");
        info.findViewById(R.id.btn_addautoinfo_next).performClick();
        Wait.until("saved", () -> shadowOf(info).peekNextStartedActivity() != null);
        assertEquals("11010519491231002X", server.cars(mobile).get(0).get("identity"));
    }

    @Test
    public void listRefreshesOnReturnAndSwipeDeleteRemovesCar() throws Exception {
        String mobile = "13900001403";
        OrderFixture.logIn(mobile);
        saveAndDrain("京N14030");
        // The controller is kept so the same list instance can be paused and resumed later.
        ActivityController<MyAutoActivity> controller = Robolectric.buildActivity(MyAutoActivity.class).setup();
        MyAutoActivity list = controller.get();
        Wait.until("car listed", () -> carCount(list) == 1);
        // 回到列表又马上离开、再回来，头一次取的第一页还没到：这辆车只列一次
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Each quick pause and resume triggers a reload while an earlier one may still be in
        // flight; the count must still end at one.
        for (int i = 0; i < 2; i++) {
            instrumentation.callActivityOnPause(list);
            instrumentation.callActivityOnResume(list);
        }
        // Waits for at least one row, then settles, so a duplicated page would already be appended
        // when the exact count is checked.
        Wait.until("car listed again", () -> carCount(list) >= 1);
        settle();
        assertEquals(1, carCount(list));

        // 离开列表时别处又添了一辆车（如投保流程里），回到列表时重新取第一页
        controller.pause();
        // The list is paused before the second save, so only the reload on resume can bring the
        // new car in.
        saveAndDrain("京N14031");
        controller.resume();
        Wait.until("both cars listed", () -> carCount(list) == 2);
        // The car saved later is listed first.
        assertEquals("京N14031", carAt(list, 0).getLicensePlateNo());

        ListView lv = carList(list);
        // The rows must be laid out before one can be touched; the wait asks for more than one
        // beyond the headers.
        Wait.until("rows laid out", () -> lv.getChildCount() > lv.getHeaderViewsCount() + 1);
        View row = lv.getChildAt(lv.getHeaderViewsCount());
        // 向左滑过半行，拉出侧滑菜单
        float y = row.getTop() + row.getHeight() / 2f;
        // The gesture starts 10 px in from the right edge at the row's vertical centre and moves
        // left in ten steps of a twentieth of the width; on a 480 px list it starts at 470, moves
        // through 446, 422 and so on to 230, and lifts at 230.
        float x = lv.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * lv.getWidth() / 20f, y, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - lv.getWidth() / 2f, y, 0));
        // The cast holds because the list's rows are SwipeMenuLayout views.
        assertTrue(((SwipeMenuLayout) row).isOpen());
        // 菜单里的“删除”（不是行里自己的“删除”按钮）
        View delete = findByText((ViewGroup) row, "删除");
        ((View) delete.getParent()).performClick();

        // The click goes to the parent of the menu's 删除 text. Afterwards the list must show the
        // remaining car, and the server must hold only that car.
        Wait.until("row removed", () -> carCount(list) == 1);
        assertEquals("京N14030", carAt(list, 0).getLicensePlateNo());
        assertEquals(1, server.cars(mobile).size());
        assertEquals("京N14030", server.cars(mobile).get(0).get("licensePlateNo"));

        list.findViewById(R.id.img_titlecommon_back).performClick();
        Intent home = next(list, MainActivity.class);
        // The title-bar back arrow sends the user home with clear-top.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void carSheetShownAndRefreshedListsEachCarOnce() throws Exception {
        String mobile = "13900001404";
        OrderFixture.logIn(mobile);
        saveAndDrain("京N14041");
        saveAndDrain("京N14042");
        // The dialog is built on a plain host activity, apart from any quote screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserAutoDialog dialog = new UserAutoDialog(host);
        // 从投保流程回到报价页时的调用顺序：先 show（首次会建弹框并取第一页），再 refreshDatas
        dialog.show();
        dialog.refreshDatas();
        ListView lv = (ListView) dialog.findViewById(R.id.lv_buyautoins_showauto);
        // The wait uses >= 2 rather than == 2; a duplicated page then fails the exact check after
        // settle instead of leaving the wait to time out.
        Wait.until("cars listed", () -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() >= 2);
        settle();
        assertEquals(2, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
    }

    @Test
    public void carSheetRefreshedWhileNextPageLoadsListsFirstPageOnce() throws Exception {
        String mobile = "13900001407";
        OrderFixture.logIn(mobile);
        // Twelve cars: the first page shows ten of them, so a second page is left to load.
        for (int i = 10; i < 22; i++) {
            assertEquals(200, OrderFixture.call("POST", "autos",
                    "{\"licensePlateNo\":\"京N147" + i + "\",\"owner\":\"王五\"}").getInt("code"));
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserAutoDialog dialog = new UserAutoDialog(host);
        dialog.show();
        ListView lv = (ListView) dialog.findViewById(R.id.lv_buyautoins_showauto);
        Wait.until("first page", () -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 10);
        // 点底部加载第 2 页；它的回答到了、还没处理时，列表被刷新（从投保流程回到报价页）
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        // The last adapter position is the load-more footer, clicked above. idleFor runs 1.5
        // simulated seconds of main-thread work; the loop then sleeps in real time for up to 5 s
        // (250 × 20 ms) while the main looper stays idle. It stops as soon as work, such as the
        // second page's answer, is queued but not yet run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        // Refreshing now races the queued second-page answer against a fresh first-page load.
        dialog.refreshDatas();
        Wait.until("first page again", () -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() >= 10);
        settle();
        assertEquals(10, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
        // The first row is the last car posted, so the fresh first page replaced the old rows
        // rather than following them.
        assertEquals("京N14721", ((Auto) lv.getAdapter().getItem(lv.getHeaderViewsCount())).getLicensePlateNo());
    }

    /** 等一会儿再处理主线程上的回调，让晚到的回答（若有）也落到界面上。 */
    private static void settle() {
        try {
            // Real time passes, since the server answers outside Robolectric's simulated clock;
            // idle then runs whatever those answers posted to the main looper.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findByText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Buttons are skipped, so a row's own 删除 button is never matched, only the swipe
            // menu's plain text.
            if (child instanceof TextView && !(child instanceof Button) && text.equals(((TextView) child).getText().toString())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findByText((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no descendant matches; the caller then fails on getParent.
        return null;
    }
}
