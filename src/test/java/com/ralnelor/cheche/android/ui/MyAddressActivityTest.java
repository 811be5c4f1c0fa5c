package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.android.view.swipemenulistview.SwipeMenuLayout;
import com.ralnelor.cheche.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * 我的地址：新增（省、市、区县取自地区库）、设为默认、删除，以及手机号的校验。
 */
@RunWith(AppTestRunner.class)
public class MyAddressActivityTest {

    private final StandInServer server = StandInServer.get();

    @Test
    public void addAddressFromMyTabAndSeeItListed() throws Exception {
        String mobile = "13900001601";
        OrderFixture.logIn(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_my).performClick();
        main.findViewById(R.id.llayout_my_address).performClick();
        // The last activity started from the home screen is the one the address entry opened.
        Intent toList = last(main);
        assertEquals(MyAddressActivity.class.getName(), toList.getComponent().getClassName());

        ActivityController<MyAddressActivity> listController = Robolectric.buildActivity(MyAddressActivity.class, toList).setup();
        MyAddressActivity list = listController.get();
        View none = list.findViewById(R.id.llayout_sendaddress_showmessage);
        Wait.until("empty list shown", () -> none.getVisibility() == View.VISIBLE);
        list.findViewById(R.id.btn_sendaddress_add).performClick();
        Intent toNew = shadowOf(list).getNextStartedActivity();
        assertEquals(NewAddressActivity.class.getName(), toNew.getComponent().getClassName());
        // The list is paused while the form covers it; the resume further down makes it show the
        // new address.
        listController.pause();

        NewAddressActivity form = Robolectric.buildActivity(NewAddressActivity.class, toNew).setup().get();
        type(form, R.id.et_newaddress_name, "张三");
        type(form, R.id.et_newaddress_telephone, "13912345678");
        type(form, R.id.et_newaddress_area, "科技园路1号");
        // Each choice idles the looper so the next spinner is filled before it is searched.
        choose(form, R.id.spin_province, "广东省");
        choose(form, R.id.spin_city, "深圳市");
        choose(form, R.id.spin_county, "南山区");
        form.findViewById(R.id.btn_newaddress_add).performClick();
        Wait.until("form closed", form::isFinishing);

        Map<String, Object> saved = server.addresses(mobile).get(0);
        assertEquals("广东省", saved.get("provinceName"));
        assertEquals(440000, ((Number) saved.get("province")).intValue());
        assertEquals(440300, ((Number) saved.get("city")).intValue());
        assertEquals(440305, ((Number) saved.get("district")).intValue());

        listController.resume();
        ListView lv = (ListView) list.findViewById(R.id.lv_sendaddress_address);
        // A count of 3 means one address plus the two extra rows.
        Wait.until("address listed", () -> lv.getAdapter().getCount() == 3);
        assertEquals(View.GONE, none.getVisibility());
        View row = row(lv, 0);
        assertEquals("张三", text(row, R.id.tv_myaddress_name));
        // Province, city, district and street are each followed by four spaces, the last one too.
        assertEquals("广东省    深圳市    南山区    科技园路1号    ", text(row, R.id.tv_myaddress_province));
    }

    @Test
    public void setAnotherAddressAsDefault() throws Exception {
        String mobile = "13900001602";
        OrderFixture.logIn(mobile);
        OrderFixture.addAddress("李四", "长安街1号");
        OrderFixture.addAddress("王五", "长安街2号");
        MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv_sendaddress_address);
        // A count of 4 means both added addresses are listed.
        Wait.until("two addresses listed", () -> lv.getAdapter().getCount() == 4);
        // 替身服务器把默认地址排在最前
        assertEquals("李四", text(row(lv, 0), R.id.tv_myaddress_name));

        // Marks the second address as default; the list then reloads with it on top.
        row(lv, 1).findViewById(R.id.tv_item_myaddress_default).performClick();
        Wait.until("list reloaded with the new default first",
                () -> lv.getAdapter().getCount() == 4 && "王五".equals(text(row(lv, 0), R.id.tv_myaddress_name)));
        for (Map<String, Object> a : server.addresses(mobile)) {
            // Exactly one address, the new default, has defaultAddress true; every other has it
            // false.
            assertEquals("王五".equals(a.get("name")), a.get("defaultAddress"));
        }

        row(lv, 0).findViewById(R.id.tv_item_myaddress_default).performClick();
        // Tapping the address that is already default is answered with a toast.
        assertEquals("此地址已经是默认地址了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeMenuDeletesAddress() throws Exception {
        String mobile = "13900001603";
        OrderFixture.logIn(mobile);
        OrderFixture.addAddress("赵六", "人民路8号");
        MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv_sendaddress_address);
        Wait.until("address listed", () -> lv.getAdapter().getCount() == 3);
        // Lets layout and any pending posts settle so the rows have their positions before they
        // are touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // 向左滑出这一行的菜单，点“删除”
        SwipeMenuLayout row = (SwipeMenuLayout) lv.getChildAt(1);
        // Child 1 is the first address row, because child 0 is the header; the swipe runs along
        // that row's vertical middle.
        int y = row.getTop() + row.getHeight() / 2;
        int right = lv.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        touch(lv, t, MotionEvent.ACTION_DOWN, right, y);
        // Moves left in 20-pixel steps with one down time: from a width W it goes W-30, W-50 and
        // so on, while x stays above 10.
        for (int x = right - 20; x > 10; x -= 20) {
            touch(lv, t, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(lv, t, MotionEvent.ACTION_UP, 10, y);
        // Leaves time for the menu to finish opening before isOpen is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(row.isOpen());
        // Child 1 of the row is its menu, whose first item holds the delete label as its first
        // child.
        ViewGroup menu = (ViewGroup) row.getChildAt(1);
        assertEquals("删除", ((TextView) ((ViewGroup) menu.getChildAt(0)).getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();

        View none = list.findViewById(R.id.llayout_sendaddress_showmessage);
        Wait.until("empty list shown", () -> none.getVisibility() == View.VISIBLE);
        assertTrue(server.addresses(mobile).isEmpty());
        // A count of 2 is just the two extra rows, no addresses.
        assertEquals(2, lv.getAdapter().getCount());
    }

    @Test
    public void badMobileIsRefused() throws Exception {
        String mobile = "13900001604";
        OrderFixture.logIn(mobile);
        NewAddressActivity form = Robolectric.buildActivity(NewAddressActivity.class).setup().get();
        type(form, R.id.et_newaddress_name, "张三");
        type(form, R.id.et_newaddress_telephone, "12912345678");
        type(form, R.id.et_newaddress_area, "科技园路1号");
        form.findViewById(R.id.btn_newaddress_add).performClick();

        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // Idles so an asynchronous save, had one started, would finish before the form and server
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(form.isFinishing());
        assertTrue(server.addresses(mobile).isEmpty());
    }

    private static Intent last(android.app.Activity a) {
        Intent last = null;
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            last = i;
        }
        return last;
    }

    /**
     * Unlike the login test's helper, this leaves the cursor where setText puts it.
     */
    static void type(android.app.Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** 选下拉框中名称为 name 的一项，并让选择监听（下一级的查询）跑完。 */
    static void choose(android.app.Activity a, int id, String name) {
        Spinner sp = (Spinner) a.findViewById(id);
        // Idles first so the spinner's adapter holds the names loaded by the previous level.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int i = 0;
        // Searches the adapter by building each item's view and comparing its text with name.
        while (!name.equals(((TextView) sp.getAdapter().getView(i, null, sp)).getText().toString())) {
            i++;
        }
        sp.setSelection(i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Reading the selected view back confirms the selection really took.
        assertEquals(name, ((TextView) sp.getSelectedView()).getText().toString());
    }

    /** 列表第 i 条地址（第 0 行是列表头）。 */
    private static View row(ListView lv, int i) {
        // Adds 1 to skip the header; a fresh view from the adapter shows its data whether or not
        // the row is on screen.
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void touch(View v, long downTime, int action, int x, int y) {
        // Every event of a gesture shares the down time but gets the current event time; the event
        // goes back to the pool once dispatched.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
