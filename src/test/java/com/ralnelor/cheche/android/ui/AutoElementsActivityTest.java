/*
 * Drives the supplementary car-details screen with Constants.userAuto set beforehand and an
 * OpenArea whose supplement info lists the required fields. Each test then checks which rows show,
 * which toast appears and what is written back into userAuto. A refused entry must leave userAuto
 * unchanged and start nothing. On success, the isFromQuote extra decides between two paths:
 * without it the screen starts the package screen, and with it the screen finishes with result 5.
 */
package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.Auto;
import com.ralnelor.cheche.android.model.OpenArea;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 补充信息：发动机号、车架号由 CheckoutUtils 校验，地区要求的车型、注册日期必填且不晚于今天；
 * 买车险时接着去选险种，从比价页来时以结果 5 返回。
 */
@RunWith(AppTestRunner.class)
public class AutoElementsActivityTest {

    /** 北京要求注册日期和车型代码。 */
    private static OpenArea beijing(String... fieldPaths) {
        // Builds a JSON array with one fieldPath object per argument. For example,
        // ("auto.enrollDate", "auto.autoType.code") gives
        // [{"fieldPath":"auto.enrollDate"},{"fieldPath":"auto.autoType.code"}]. A comma is
        // prepended only once the builder holds more than the opening bracket.
        StringBuilder json = new StringBuilder("[");
        for (String path : fieldPaths) {
            json.append(json.length() > 1 ? "," : "").append("{\"fieldPath\":\"").append(path).append("\"}");
        }
        // The area is always Beijing; only the supplement list changes per test, and that list
        // decides which rows the screen shows.
        OpenArea area = new OpenArea(110000, "北京市", "京");
        area.setSupplementInfo(JsonParser.parserSupplementInfo(json.append("]").toString()));
        return area;
    }

    private static void type(AutoElementsActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void badVinIsRefusedAndCompletedCarGoesOnToThePackage() {
        // 按车牌查到、还没有发动机号和车架号的车
        Constants.userAuto = new Gson().fromJson("{\"licensePlateNo\":\"京N60101\",\"owner\":\"张三\","
                + "\"identity\":\"11010519491231002X\",\"area\":{\"id\":110000,\"name\":\"北京市\",\"shortCode\":\"京\"}}", Auto.class);
        AutoElementsActivity a = Robolectric.buildActivity(AutoElementsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AutoElementsActivity.class)
                        .putExtra("openArea", beijing("auto.enrollDate", "auto.autoType.code"))).setup().get();
        // The list names only the enroll date and the car type, so the model and date rows are
        // expected to be visible and the transfer row gone.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlayout_autoelements_model).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlayout_autoelements_data).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rlayout_autoelements_guohu).getVisibility());

        type(a, R.id.et_autoelements_engineno, "E60101");
        // This VIN differs from the one accepted later only by the letter O where that one has the
        // digit 1; the refusal must leave userAuto's VIN null and start nothing.
        type(a, R.id.et_autoelements_vin, "LSVAU0335O2345678");
        a.findViewById(R.id.btn_autoelements_next).performClick();
        assertEquals("车辆识别码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(Constants.userAuto.getVinNo());

        type(a, R.id.et_autoelements_vin, "LSVAU033512345678");
        // The model code is typed in lower case; the final assertion expects it stored upper-cased
        // in userAuto.
        type(a, R.id.et_autoelements_model, "svw7183ljd");
        // 注册日期从日期框里选
        a.findViewById(R.id.et_autoelements_data).performClick();
        // The click must open a DatePickerDialog; the cast fails if the latest dialog is of
        // another kind.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Calendar months are zero-based constants, so MARCH with day 1 must come back as
        // 2015-03-01 in the field.
        picker.updateDate(2015, Calendar.MARCH, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's callback run, so the field text is set before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2015-03-01", ((EditText) a.findViewById(R.id.et_autoelements_data)).getText().toString());

        a.findViewById(R.id.btn_autoelements_next).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomAutoInsFormActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("E60101", Constants.userAuto.getEngineNo());
        assertEquals("LSVAU033512345678", Constants.userAuto.getVinNo());
        assertEquals("SVW7183LJD", Constants.userAuto.getAutoType().getCode());
        assertEquals("2015-03-01", Constants.userAuto.getEnrollDate());
    }

    @Test
    public void fromTheQuoteAFutureDateIsRefusedThenResultFive() {
        // This car already has an engine number and a VIN but no area. The screen must prefill the
        // engine field from it and, on success, give the car the area from the intent.
        Constants.userAuto = new Gson().fromJson("{\"licensePlateNo\":\"京N60202\",\"owner\":\"李四\","
                + "\"engineNo\":\"E60202\",\"vinNo\":\"LSVAU033512345679\"}", Auto.class);
        AutoElementsActivity a = Robolectric.buildActivity(AutoElementsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AutoElementsActivity.class)
                        .putExtra("openArea", beijing("auto.enrollDate"))
                        .putExtra("isFromQuote", true)).setup().get();
        assertEquals("E60202", ((EditText) a.findViewById(R.id.et_autoelements_engineno)).getText().toString());

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Tomorrow is computed from the device clock, so the date is in the future whatever day
        // the test runs; both dates use yyyy-MM-dd, the form the screen accepts.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        type(a, R.id.et_autoelements_data, format.format(tomorrow.getTime()));
        a.findViewById(R.id.btn_autoelements_next).performClick();
        assertEquals("车辆注册日期不能大于当前日期", ShadowToast.getTextOfLatestToast());
        // A refused date must keep the screen open.
        assertTrue(!a.isFinishing());

        String today = format.format(Calendar.getInstance().getTime());
        type(a, R.id.et_autoelements_data, today);
        a.findViewById(R.id.btn_autoelements_next).performClick();
        // Coming from the quote screen, success finishes this screen instead of starting another,
        // so no next activity is queued.
        assertTrue(a.isFinishing());
        assertEquals(5, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(today, Constants.userAuto.getEnrollDate());
        // 车没有地区时用当前城市
        assertEquals(110000, Constants.userAuto.getArea().getId());
    }

    @Test
    public void enrollDateInAnotherFormIsRefused() {
        // 查到的车带着不是“年-月-日”写法的注册日期
        Constants.userAuto = new Gson().fromJson("{\"licensePlateNo\":\"京N60303\",\"owner\":\"王五\","
                + "\"engineNo\":\"E60303\",\"vinNo\":\"LSVAU033512345678\",\"enrollDate\":\"2015/03/01\"}", Auto.class);
        AutoElementsActivity a = Robolectric.buildActivity(AutoElementsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AutoElementsActivity.class)
                        .putExtra("openArea", beijing("auto.enrollDate"))).setup().get();
        // Nothing is typed, so the slash-form enroll date prefilled from userAuto is what gets
        // checked; this shows the date's format is validated, not just its presence.
        a.findViewById(R.id.btn_autoelements_next).performClick();
        assertEquals("车辆注册日期不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
