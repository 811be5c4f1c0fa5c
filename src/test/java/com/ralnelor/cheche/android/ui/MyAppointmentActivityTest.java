package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.android.model.Appointment;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/**
 * 我的预约：列出服务器记下的预约；“我要预约”去下单页；返回回到首页。
 */
@RunWith(AppTestRunner.class)
public class MyAppointmentActivityTest {

    @Test
    public void appointmentsListWhatTheServerHolds() throws Exception {
        String mobile = "13900001801";
        OrderFixture.logIn(mobile);
        // 商业险起保日在 90 天以后：报价答 2009，服务器为这辆车记一条预约
        Constants.userAuto.getAutoType().getSupplementInfo().setCommercialStartDate(LocalDate.now().plusDays(120).toString());
        // Constants.userAuto is the shared car state that logIn fills; its start date is changed
        // before serialising, so the posted body carries the later date.
        JSONObject body = new JSONObject();
        body.put("auto", new JSONObject(new Gson().toJson(Constants.userAuto)));
        body.put("pref", new JSONObject("{\"companyIds\":[1],\"flowType\":1,\"areaId\":110000}"));
        assertEquals(2009, OrderFixture.call("POST", "quotes/default", body.toString()).getInt("code"));
        // The held record is the reference for the row checks below, compared field by field.
        List<Map<String, Object>> held = StandInServer.get().appointments(mobile);
        assertEquals(1, held.size());

        MyAppointmentActivity a = Robolectric.buildActivity(MyAppointmentActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.lv_myappointment_appointment);
        // The adapter is only set once the asynchronous load answers, so the count check must wait
        // for it.
        Wait.until("appointments listed", () -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
        Appointment shown = (Appointment) lv.getAdapter().getItem(0);
        assertEquals(held.get(0).get("licensePlateNo"), shown.getLicensePlateNo());
        assertEquals(held.get(0).get("expireBefore"), shown.getExpireBefore());
        // GONE for the message layout shows the screen took its non-empty branch.
        assertEquals(View.GONE, a.findViewById(R.id.llayout_myappointment_showmessage).getVisibility());

        a.findViewById(R.id.btn_myappointment_appointment).performClick();
        assertEquals(OrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.include_myappointment_title).findViewById(R.id.img_titlecommon_back).performClick();
        // getNextStartedActivity takes each started intent in turn; the order screen's intent was
        // taken above, so this one comes from the back arrow.
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
