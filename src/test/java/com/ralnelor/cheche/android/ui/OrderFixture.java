package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.google.gson.Gson;
import com.ralnelor.cheche.android.model.QuoteResult;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.DeviceUuidUtils;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.standin.StandInServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * What the order and payment tests find ready when their job starts, made at the stand-in the
 * way the earlier screens make it: a logged-in device, a car, one insurer's quote and its quote
 * record, addresses, redeemed coupons, a placed order.
 */
final class OrderFixture {

    private OrderFixture() {
    }

    /** A new device logged in as mobile, with what the app keeps after its own login; a Beijing car. */
    static void logIn(String mobile) throws Exception {
        Constants.Agent = DeviceUuidUtils.getAgent("pay-" + UUID.randomUUID());
        Constants.gift = null;
        Constants.userAuto = QuoteActivityTest.car(110000, "北京市", "京", true);
        call("GET", "users/sendValidationCodeForLogin?mobile=" + mobile, null);
        String code = StandInServer.get().smsCode(mobile);
        assertNotNull(code);
        assertEquals(200, call("GET", "users/login?mobile=" + mobile + "&validationCode=" + code, null).getInt("code"));
        RuntimeEnvironment.getApplication().getSharedPreferences("userCheChe", Context.MODE_PRIVATE).edit()
                .putString("phone", mobile).putString("device", DeviceUuidUtils.getUuid(Constants.Agent)).commit();
        Constants.UserPhone = mobile;
    }

    /** One insurer's quote of Constants.userAuto. */
    static QuoteResult quote() throws Exception {
        JSONObject body = new JSONObject();
        body.put("auto", new JSONObject(new Gson().toJson(Constants.userAuto)));
        body.put("pref", new JSONObject("{\"companyIds\":[1],\"flowType\":1,\"areaId\":"
                + Constants.userAuto.getArea().getId() + "}"));
        return JsonParser.parserQuoteResult(ok(call("POST", "quotes/default", body.toString())).toString());
    }

    /** The quote record QuoteInfoActivity makes when the quote is bought. */
    static int quoteRecord(QuoteResult quote) throws Exception {
        JSONObject body = new JSONObject(new Gson().toJson(quote));
        return ((JSONObject) ok(call("POST", "quotes", body.toString()))).getInt("quoteRecordId");
    }

    /** Adds an address as NewAddressActivity saves it. */
    static void addAddress(String name, String street) throws Exception {
        JSONObject body = new JSONObject();
        body.put("name", name);
        body.put("mobile", "13912345678");
        body.put("province", 110000);
        body.put("provinceName", "北京市");
        body.put("street", street);
        ok(call("POST", "users/addressAddOrUpdates", body.toString()));
    }

    /** Redeems an exchange code as the My-coupons tab does; returns the coupon's id. */
    static String redeem(String code) throws Exception {
        JSONObject body = new JSONObject();
        body.put("id", code);
        ok(call("POST", "gifts/exchange", body.toString()));
        JSONObject gifts = call("GET", "gifts?status=valid&page=0&size=50", null);
        return gifts.getJSONObject("data").getJSONArray("content").getJSONObject(0).getString("id");
    }

    /** Places the order of a new quote record as SubmitOrderActivity does; returns the answer's data. */
    static JSONObject placeOrder() throws Exception {
        return placeOrder(quote(), null);
    }

    /** Places the order of the quote's new record, spending the coupon giftId if there is one. */
    static JSONObject placeOrder(QuoteResult quote, String giftId) throws Exception {
        addAddress("李四", "朝阳路1号");
        JSONObject address = call("GET", "users/address?page=0&size=5", null)
                .getJSONObject("data").getJSONArray("content").getJSONObject(0);
        JSONObject body = new JSONObject();
        body.put("deliveryAddress", address);
        body.put("insuredName", "张三");
        body.put("insuredIdNo", "11010519491231002X");
        body.put("channel", new JSONObject("{\"id\":4}"));
        if (giftId != null) {
            body.put("giftId", giftId);
        }
        int record = quoteRecord(quote);
        return (JSONObject) ok(call("PUT", "quotes/" + record + "/order?quoteId=" + record, body.toString()));
    }

    private static Object ok(JSONObject response) throws Exception {
        assertEquals(response.toString(), 200, response.getInt("code"));
        return response.get("data");
    }

    static JSONObject call(String method, String path, String body) throws Exception {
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
