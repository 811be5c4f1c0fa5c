package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.android.model.QuoteResult;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.DeviceUuidUtils;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Job 8: one insurer's quote in detail, bought: the quote record is made and the order screen opens. */
@RunWith(AppTestRunner.class)
public class QuoteInfoActivityTest {

    @Test
    public void buyingTheQuoteMakesAQuoteRecordAndOpensTheOrder() throws Exception {
        Constants.Agent = DeviceUuidUtils.getAgent("quoteinfo-" + UUID.randomUUID());
        Constants.UserPhone = "";
        Constants.marketing = null;
        Constants.userAuto = QuoteActivityTest.car(110000, "北京市", "京", true);
        QuoteResult quote = JsonParser.parserQuoteResult(quote(1).toString());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteInfoActivity.class);
        intent.putExtra("quoteResult", quote);
        intent.putExtra("isFromQuote", true);
        QuoteInfoActivity activity = Robolectric.buildActivity(QuoteInfoActivity.class, intent).setup().get();
        assertEquals(quote.getInsuranceCompany().getName(), text(activity, R.id.tv_qutoinfo_name));
        assertEquals("总计：" + quote.getTotalPremium() + "元", text(activity, R.id.tv_quotoinfo_totalprice));
        // 商业险逐项列出，交强险、车船税另列
        ListView items = (ListView) activity.findViewById(R.id.lv_quotoinfo_info);
        assertEquals(quote.getFields().size() - 2, items.getAdapter().getCount());
        assertEquals("投保", text(activity, R.id.tv_quoteinfo_jiaoqiang_status));

        // 未登录时先去登录
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btn_quoteinfo_buy).performClick();
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        logIn("13800138008");
        activity.findViewById(R.id.btn_quoteinfo_buy).performClick();
        Wait.until("order screen", () -> shadow.peekNextStartedActivity() != null);
        Intent order = shadow.getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), order.getComponent().getClassName());
        int recordId = order.getIntExtra("quoteRecordId", 0);
        assertTrue(recordId > 0);
        QuoteResult ordered = (QuoteResult) order.getSerializableExtra("quoteResult");
        assertEquals(quote.getQuoteRecordKey(), ordered.getQuoteRecordKey());
    }

    private static String text(QuoteInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Asks the stand-in for one insurer's quote of Constants.userAuto, as the single-insurer flow does. */
    private static JSONObject quote(long companyId) throws Exception {
        JSONObject body = new JSONObject();
        body.put("auto", new JSONObject(new Gson().toJson(Constants.userAuto)));
        body.put("pref", new JSONObject("{\"companyIds\":[" + companyId + "],\"flowType\":1,\"areaId\":"
                + Constants.userAuto.getArea().getId() + "}"));
        JSONObject response = call("POST", "quotes/default", body.toString());
        assertEquals(200, response.getInt("code"));
        return response.getJSONObject("data");
    }

    /** Logs this device in at the stand-in and keeps what the app keeps after its own login. */
    private static void logIn(String mobile) throws Exception {
        call("GET", "users/sendValidationCodeForLogin?mobile=" + mobile, null);
        String code = StandInServer.get().smsCode(mobile);
        assertNotNull(code);
        assertEquals(200, call("GET", "users/login?mobile=" + mobile + "&validationCode=" + code, null).getInt("code"));
        RuntimeEnvironment.getApplication().getSharedPreferences("userCheChe", Context.MODE_PRIVATE).edit()
                .putString("phone", mobile).putString("device", DeviceUuidUtils.getUuid(Constants.Agent)).commit();
        Constants.UserPhone = mobile;
    }

    private static JSONObject call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.RootApiUrl + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("User-Agent", Constants.Agent);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
