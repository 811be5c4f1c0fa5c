package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.android.model.OpenArea;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * 基本信息：首页“立即报价”带着城市和车牌进来，登录、查车，然后去补充信息或选险种。
 */
@RunWith(AppTestRunner.class)
public class BuyAutoInsActivityTest {

    /**
     * The server object the runner started is shared by every test in the JVM, so SMS codes,
     * logins and saved cars persist between tests; each test uses its own mobile number to keep
     * that state apart.
     */
    private final StandInServer server = StandInServer.get();

    @Before
    public void clearSession() {
        // Phone and agent are reset to empty strings, and the marketing offer and both cars to
        // null; the fields are static, so without this reset one test's login would hide another
        // test's login row.
        Constants.UserPhone = "";
        Constants.Agent = "";
        Constants.marketing = null;
        Constants.userAuto = null;
        Constants.cacheAuto = null;
    }

    /** 首页“立即报价”的 intent：extras "areas" 与 "plateNo"（原样带着用户输入）。 */
    private static Intent buyIntent(OpenArea area, String plateNo) {
        // plateNo may be null, as in the hand-typed plate test, which starts the screen with an
        // empty plate field.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BuyAutoInsActivity.class);
        intent.putExtra("areas", area);
        intent.putExtra("plateNo", plateNo);
        return intent;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void buyWithCarFoundByPlate() {
        String mobile = "13900000401";
        BuyAutoInsActivity a = Robolectric.buildActivity(BuyAutoInsActivity.class,
                buyIntent(new OpenArea(110000, "北京市", "京"), "n40101")).setup().get();
        assertEquals("京", text(a, R.id.tv_buyautoins_area));
        assertEquals("N40101", text(a, R.id.et_buy_licenseplateno));

        type(a, R.id.et_buyautoins_owner, "张三");
        type(a, R.id.et_buyautoins_identify, "11010519491231002X");
        type(a, R.id.et_buyautoins_phone, mobile);
        a.findViewById(R.id.btn_buyautoins_sendcode).performClick();
        // The server holds the code only after the send-code request reaches it; Wait pumps the
        // looper until then, or fails after 10 seconds.
        Wait.until("SMS code", () -> server.smsCode(mobile) != null);
        type(a, R.id.et_buyautoins_validationcode, server.smsCode(mobile));
        a.findViewById(R.id.btn_buyautoins_buy).performClick();

        // peek leaves the intent queued, so the getNextStartedActivity call below still returns
        // it.
        Wait.until("next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(server.isLoggedIn(mobile));
        assertEquals(mobile, Constants.UserPhone);
        // Login must also store the phone in the "userCheChe" shared preferences, not only in
        // Constants.
        assertEquals(mobile, a.getSharedPreferences("userCheChe", Context.MODE_PRIVATE).getString("phone", ""));
        // 新车主名下没有车：按车牌和车主查到的车没有发动机号、车架号，先去补充信息
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AutoElementsActivity.class.getName(), next.getComponent().getClassName());
        // The area chosen here must travel on as the "openArea" extra that the supplement screen
        // reads.
        assertEquals(110000, ((OpenArea) next.getSerializableExtra("openArea")).getId());
        assertEquals("京N40101", Constants.userAuto.getLicensePlateNo());
        assertEquals("张三", Constants.userAuto.getOwner());
        assertEquals("11010519491231002X", Constants.userAuto.getIdentity());
        assertEquals(110000, Constants.userAuto.getArea().getId());
    }

    @Test
    public void savedCarFillsOwnerAndGoesStraightToThePackage() throws Exception {
        String mobile = "13900000402";
        // OrderFixture logs the number in and then posts a complete car as that user; code 200 and
        // one stored car confirm the setup before the screen starts.
        OrderFixture.logIn(mobile);
        // 这位用户以前保存过这辆车（信息齐全）
        assertEquals(200, OrderFixture.call("POST", "autos", "{\"licensePlateNo\":\"京N40202\",\"owner\":\"李四\","
                + "\"identity\":\"11010519491231002X\",\"engineNo\":\"E123456\",\"vinNo\":\"LSVAU033512345678\","
                + "\"enrollDate\":\"2015-03-01\",\"autoType\":{\"code\":\"SVW7183LJD\"},"
                + "\"area\":{\"id\":110000,\"name\":\"北京市\",\"shortCode\":\"京\"}}").getInt("code"));
        assertEquals(1, server.cars(mobile).size());

        BuyAutoInsActivity a = Robolectric.buildActivity(BuyAutoInsActivity.class,
                buyIntent(new OpenArea(110000, "北京市", "京"), "n40202")).setup().get();
        // The session is already logged in, so the login row is expected hidden and no SMS step is
        // needed.
        assertEquals(View.GONE, a.findViewById(R.id.llayout_buyautoins_login).getVisibility());
        // The owner arrives asynchronously from the saved car found by plate, so the test waits
        // for it.
        Wait.until("owner filled", () -> text(a, R.id.et_buyautoins_owner).equals("李四"));
        assertEquals("11010519491231002X", text(a, R.id.et_buyautoins_identify));
        // 车牌没改：车主姓名获得焦点时不清空已查到的车主和身份证
        a.findViewById(R.id.et_buyautoins_owner).requestFocus();
        assertEquals("李四", text(a, R.id.et_buyautoins_owner));
        assertEquals("11010519491231002X", text(a, R.id.et_buyautoins_identify));

        // Every car field is saved, so the next screen must be the package picker, skipping the
        // supplement screen.
        a.findViewById(R.id.btn_buyautoins_buy).performClick();
        Wait.until("next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomAutoInsFormActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("E123456", Constants.userAuto.getEngineNo());
        assertEquals(110000, Constants.userAuto.getArea().getId());
    }

    @Test
    public void badIdOrPhoneIsRefusedBeforeLogin() {
        String mobile = "13900000403";
        BuyAutoInsActivity a = Robolectric.buildActivity(BuyAutoInsActivity.class,
                buyIntent(new OpenArea(110000, "北京市", "京"), "N40303")).setup().get();
        type(a, R.id.et_buyautoins_owner, "王五");
        // This ID differs from the accepted one only in its last character; the toast must appear
        // on the click itself, before any login.
        type(a, R.id.et_buyautoins_identify, "110105194912310021");
        a.findViewById(R.id.btn_buyautoins_buy).performClick();
        assertEquals("身份证无效，不是合法的身份证号码", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_buyautoins_identify, "11010519491231002X");
        // Ten digits, one short of an eleven-digit mobile number.
        type(a, R.id.et_buyautoins_phone, "1290000040");
        a.findViewById(R.id.btn_buyautoins_buy).performClick();
        assertEquals("请输入正确的手机格式", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_buyautoins_phone, mobile);
        // A five-digit code must be refused by its format; the idle and the isLoggedIn check below
        // confirm that no login happened.
        type(a, R.id.et_buyautoins_validationcode, "12345");
        a.findViewById(R.id.btn_buyautoins_buy).performClick();
        assertEquals("请输入正确的验证码格式", ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(server.isLoggedIn(mobile));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void ownerAndIdTypedAfterAPlateTypedByHandStay() {
        BuyAutoInsActivity a = Robolectric.buildActivity(BuyAutoInsActivity.class,
                buyIntent(new OpenArea(110000, "北京市", "京"), null)).setup().get();
        // Each field gets focus before it is typed into, so focus listeners run in the same order
        // as when a user moves through the form.
        a.findViewById(R.id.et_buy_licenseplateno).requestFocus();
        type(a, R.id.et_buy_licenseplateno, "N40606");
        a.findViewById(R.id.et_buyautoins_owner).requestFocus();
        type(a, R.id.et_buyautoins_owner, "赵六");
        a.findViewById(R.id.et_buyautoins_identify).requestFocus();
        type(a, R.id.et_buyautoins_identify, "11010519491231002X");
        // 回到车主姓名：车牌没再改，填好的车主和身份证不清空
        a.findViewById(R.id.et_buyautoins_owner).requestFocus();
        assertEquals("赵六", text(a, R.id.et_buyautoins_owner));
        assertEquals("11010519491231002X", text(a, R.id.et_buyautoins_identify));
    }

    @Test
    public void transferRowFollowsTheCity() {
        BuyAutoInsActivity a = Robolectric.buildActivity(BuyAutoInsActivity.class,
                buyIntent(new OpenArea(310000, "上海市", "沪"), "N40404")).setup().get();
        View transfer = a.findViewById(R.id.ll_transfer);
        // 上海要过户日期：显示“一年内过户的车”
        Wait.until("transfer row shown", () -> transfer.getVisibility() == View.VISIBLE);

        // Switching back to Beijing must hide the row again, so visibility has to follow each city
        // change, not only the first city.
        backFromCityList(a, new OpenArea(110000, "北京市", "京"));
        assertEquals("京", text(a, R.id.tv_buyautoins_area));
        Wait.until("transfer row hidden", () -> transfer.getVisibility() == View.GONE);
    }

    @Test
    public void marketingOfOneInsurerEndsInACityOutsideTheOffer() {
        // Only the offer code and the insurer id are set; the offer's areas are fetched by the
        // screen itself, so a tip can appear before they arrive.
        Constants.marketing = new Gson().fromJson(
                "{\"code\":\"SPRING17\",\"insuranceCompanyId\":\"1\"}", com.ralnelor.cheche.android.model.Marketings.class);
        BuyAutoInsActivity a = Robolectric.buildActivity(BuyAutoInsActivity.class,
                buyIntent(new OpenArea(110000, "北京市", "京"), "N40505")).setup().get();

        // 上海在活动地区内：活动地区（marketings/{code}/area）到了以后换到上海不再提示
        Wait.until("no tip for an offer area", () -> {
            // Each round dismisses any tip from the previous switch, switches to Shanghai again,
            // and ends only when a switch raises no showing dialog; repeating the switch avoids
            // racing the area request.
            Dialog shown = ShadowDialog.getLatestDialog();
            if (shown != null) {
                shown.dismiss();
            }
            backFromCityList(a, new OpenArea(310000, "上海市", "沪"));
            Dialog tip = ShadowDialog.getLatestDialog();
            return tip == null || !tip.isShowing();
        });
        assertFalse(a.isFinishing());
        // 广州不在活动地区内：提示后关闭本页
        backFromCityList(a, new OpenArea(440100, "广州市", "粤"));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotNull(tip);
        assertTrue(tip.isShowing());
        ((Button) tip.findViewById(R.id.btn_dialog_marketingtip_confirm)).performClick();
        assertTrue(a.isFinishing());
    }

    /** 点城市，选城市页以结果 2 和 "area" 返回。 */
    private static void backFromCityList(BuyAutoInsActivity a, OpenArea area) {
        // The click must start SelectCityActivity; receiveResult then delivers the chosen city
        // directly, so the city list itself never runs.
        a.findViewById(R.id.tv_buyautoins_area).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectCityActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(a).receiveResult(pick, 2, new Intent().putExtra("area", area));
    }
}
