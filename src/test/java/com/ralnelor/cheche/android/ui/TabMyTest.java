/*
 * Walks the service entries on the home page and the "我的" tab of MainActivity. Every screen start
 * is read through next(), which drains the shadow's started-activity queue and keeps the last
 * intent, and open() checks that intent's target and builds that screen from it. Dialogs are taken
 * with ShadowDialog.getLatestDialog right after the click that shows them. The logout case adds a
 * Volley RequestFinishedListener to the app's request queue so it can wait for the request tagged
 * "logout" to end after MainActivity has been destroyed.
 */
package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.view.CallServiceDialog;
import com.ralnelor.cheche.android.view.CheCheServiceDialog;
import com.ralnelor.cheche.android.view.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 服务入口（job 20）：首页的客服框 → 在线客服网页；“我的”标签 → 关于、常见问题、车险理赔 → 拨号。
 * 分享（job 22）：“我的”标签的分享框交给微信、微博（替身不完成分享）。
 */
@RunWith(AppTestRunner.class)
public class TabMyTest {

    /** 最近启动的 activity（启动记录是整个应用共用的，取走全部，留最后一个）。 */
    private static Intent next(Activity a) {
        Intent intent = null;
        // The loop runs until getNextStartedActivity returns null, so older starts are thrown
        // away. It returns null when nothing was started, which the share test relies on.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            intent = i;
        }
        return intent;
    }

    private static <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent intent = next(from);
        // Fails if the last start targets another screen. A null intent from next() fails here
        // with an exception.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void serviceEntriesOpenTheirScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops whatever MainActivity started during setup, so later next() calls only see starts
        // caused by the clicks below.
        next(main);

        // 首页的客服：车车服务框的“在线客服”打开网页客服
        main.findViewById(R.id.rlayout_topic_service).performClick();
        Dialog service = ShadowDialog.getLatestDialog();
        assertTrue(service instanceof CheCheServiceDialog);
        // The dialog's right-hand button must both close the dialog and start the online service
        // screen.
        service.findViewById(R.id.btn_dialogchecheservice_right).performClick();
        assertFalse(service.isShowing());
        OnlineServiceActivity online = open(main, OnlineServiceActivity.class);
        // The web view's last loaded URL must be the service page under Constants.RootWebUrl.
        assertEquals(Constants.RootWebUrl + "service.html",
                shadowOf((WebView) online.findViewById(R.id.wv_onlineservice)).getLastLoadedUrl());

        // After the switch, the about, question and claims rows are looked up on main itself, so
        // the tab's views sit in MainActivity's view tree.
        main.findViewById(R.id.tv_main_my).performClick();

        // 关于：应用名与清单里的版本号
        main.findViewById(R.id.llayout_my_about).performClick();
        AboutActivity about = open(main, AboutActivity.class);
        assertEquals(main.getString(R.string.app_name), text(about, R.id.tv_about_name));
        // The expected version line is built from the package manager's versionName, so it follows
        // the manifest instead of a fixed string.
        assertEquals("版本号 " + main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName,
                text(about, R.id.tv_about_version));

        // 常见问题
        main.findViewById(R.id.llayout_my_question).performClick();
        QuestionActivity question = open(main, QuestionActivity.class);
        assertEquals("常见问题", text(question, R.id.tv_titlecommon));
        assertTrue(text(question, R.id.tv_question_text).contains("Q：如何购买？"));

        // 车险理赔：点平安的热线，确认后拨号
        main.findViewById(R.id.llayout_my_reinsurance).performClick();
        ReinsuranceActivity claims = open(main, ReinsuranceActivity.class);
        claims.findViewById(R.id.rlayout_reinsurance_pingan).performClick();
        // The claims row opens a confirmation dialog titled with the hotline number, and only its
        // right button dials.
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call instanceof CallServiceDialog);
        assertEquals("95511", ((TextView) call.findViewById(R.id.tv_dialogcallservice_title)).getText().toString());
        call.findViewById(R.id.btn_diglogcallservice_right).performClick();
        assertFalse(call.isShowing());
        Intent dial = next(claims);
        // ACTION_DIAL opens the dialer with the tel: number filled in and does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95511", dial.getDataString());
    }

    @Test
    public void shareGoesToWeChatAndWeibo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_my).performClick();
        // The share row sits on the tab, so the tab is selected first and the starts from setup
        // and the tab switch are drained.
        next(main);

        int[] targets = {R.id.tv_dialogshare_weixin, R.id.tv_dialogshare_friends, R.id.tv_dialogshare_weibo};
        for (int target : targets) {
            // Each target gets a freshly opened dialog, because clicking a target closes the
            // previous one.
            main.findViewById(R.id.llayout_my_share).performClick();
            Dialog share = ShadowDialog.getLatestDialog();
            assertTrue(share instanceof ShareDialog);
            assertTrue(share.isShowing());
            share.findViewById(target).performClick();
            // 交给微信/微博后分享框关闭，应用留在“我的”标签：没有新界面，也没有提示（替身不回结果）
            assertFalse(share.isShowing());
            assertNull(next(main));
            assertNull(ShadowToast.getLatestToast());
            assertFalse(main.isFinishing());
        }
    }

    @Test
    public void leavingBeforeTheLogoutAnswers() throws Exception {
        // Logging in first gives the logout button a session to end, so the click sends a real
        // request.
        OrderFixture.logIn("13900000812");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.tv_main_my).performClick();
        AtomicBoolean ended = new AtomicBoolean();
        // The listener only reacts to requests tagged "logout". It is added before the click, so
        // the request cannot end unseen.
        RequestQueue.RequestFinishedListener<Object> listener = request -> {
            if ("logout".equals(request.getTag())) {
                ended.set(true);
            }
        };
        AppRequestQueue.getInstance().getRequestQueue().addRequestFinishedListener(listener);
        c.get().findViewById(R.id.btn_my_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_digloglogout_right).performClick();

        // 确认注销后马上退出应用：服务器答复时“我的”标签已不在，应用不崩溃
        c.pause().stop().destroy();
        // The wait covers the request's answer arriving after the screen that sent it has been
        // destroyed.
        Wait.until("logout request ended", ended::get);
        // Removing the listener keeps it from reacting in later tests that use the same queue
        // instance.
        AppRequestQueue.getInstance().getRequestQueue().removeRequestFinishedListener(listener);
    }
}
