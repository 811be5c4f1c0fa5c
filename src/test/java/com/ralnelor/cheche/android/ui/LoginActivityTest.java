package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 登录与注销：“我的”标签的登录入口 → 手机号 + 短信验证码登录 → 头部显示手机号 → 注销。
 */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    private final StandInServer server = StandInServer.get();

    @Before
    public void loggedOut() {
        Constants.UserPhone = "";
        Constants.Agent = "";
    }

    /**
     * Sets the text and moves the cursor to its end, as after typing.
     */
    private static void type(Activity a, int id, String text) {
        EditText et = (EditText) a.findViewById(id);
        et.setText(text);
        et.setSelection(text.length());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Empties the shadow's queue of started activities and returns the last one, or null if there
     * were none.
     */
    private static Intent drain(Activity a) {
        Intent last = null;
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            last = i;
        }
        return last;
    }

    /** 输入手机号，取短信验证码，登录，等登录页关闭。 */
    private void logIn(LoginActivity login, String mobile) {
        type(login, R.id.et_login_phone, mobile);
        login.findViewById(R.id.btn_login_sendcode).performClick();
        // The code is sent asynchronously, so this waits until the server has issued one for this
        // mobile.
        Wait.until("SMS code", () -> server.smsCode(mobile) != null);
        type(login, R.id.et_login_validationcode, server.smsCode(mobile));
        login.findViewById(R.id.btn_login_login).performClick();
        Wait.until("login screen closed", login::isFinishing);
    }

    @Test
    public void logInFromMyTabThenLogOut() {
        String mobile = "13900000801";
        // The controller is kept so the home screen can be paused while login covers it and
        // resumed afterwards to refresh the header.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = main.get();
        m.findViewById(R.id.tv_main_my).performClick();
        assertEquals("注册/登录", text(m, R.id.tv_my_login));
        assertEquals(View.GONE, m.findViewById(R.id.btn_my_logout).getVisibility());

        // Clears activities started during setup, so the next intent read is the one from the
        // login entry.
        drain(m);
        m.findViewById(R.id.tv_my_login).performClick();
        Intent toLogin = shadowOf(m).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        main.pause();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        logIn(login, mobile);

        assertTrue(server.isLoggedIn(mobile));
        assertEquals(mobile, m.getSharedPreferences("userCheChe", Context.MODE_PRIVATE).getString("phone", ""));
        // 没有 prePage：登录后回到“我的”，头部显示打码的手机号
        assertNull(shadowOf(login).getNextStartedActivity());
        main.resume();
        // The header masks the mobile, keeping the first three and last four of its eleven digits.
        assertEquals("139****0801", text(m, R.id.tv_my_login));
        assertEquals(View.VISIBLE, m.findViewById(R.id.btn_my_logout).getVisibility());

        m.findViewById(R.id.btn_my_logout).performClick();
        // Logging out needs confirming with the dialog's right-hand button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_digloglogout_right).performClick();
        Wait.until("logged out", () -> Constants.UserPhone.equals(""));
        assertFalse(server.isLoggedIn(mobile));
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertEquals("注册/登录", text(m, R.id.tv_my_login));
        assertEquals(View.GONE, m.findViewById(R.id.btn_my_logout).getVisibility());
        // Logout clears every entry in the userCheChe preferences, not only the phone.
        assertTrue(m.getSharedPreferences("userCheChe", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("", Constants.Agent);
    }

    @Test
    public void wrongCodeIsRefused() {
        String mobile = "13900000802";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, mobile);
        login.findViewById(R.id.btn_login_sendcode).performClick();
        Wait.until("SMS code", () -> server.smsCode(mobile) != null);
        // Picks a code that is sure to differ from the issued one: 111111 when the server issued
        // 000000, otherwise 000000.
        String wrong = server.smsCode(mobile).equals("000000") ? "111111" : "000000";
        type(login, R.id.et_login_validationcode, wrong);
        login.findViewById(R.id.btn_login_login).performClick();

        Wait.until("refusal shown", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(server.isLoggedIn(mobile));
        assertEquals("", Constants.UserPhone);
    }

    @Test
    public void emptyOrMalformedMobileAsksNoCode() {
        // Ten digits, a form the screen rejects as a mobile.
        String mobile = "1290000080";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_sendcode).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_login_phone, mobile);
        login.findViewById(R.id.btn_login_sendcode).performClick();
        assertEquals("请输入正确的手机格式", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.btn_login_login).performClick();
        assertEquals("请输入正确的手机格式", ShadowToast.getTextOfLatestToast());
        // Runs anything queued on the main looper, so a request, had one been made, would show on
        // the server before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.smsCode(mobile));
        // The send-code button keeps its starting label.
        assertEquals("获取验证码", text(login, R.id.btn_login_sendcode));
    }

    @Test
    public void photoOrderGateGoesOnToUploadAfterLogin() {
        String mobile = "13900000803";
        Intent gate = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity.class);
        // prePage names the screen to open once the user is logged in.
        gate.putExtra("prePage", "uploadimg");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, gate).setup().get();
        logIn(login, mobile);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UploadImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, Constants.UserPhone);
    }
}
