/*
 * One bridge message, read from the page's queue by toArrayList and written back as a reply by
 * toJson. Incoming and outgoing fields are kept apart, and an incoming callbackId becomes the
 * reply's responseId.
 */
package com.ralnelor.cheche.android.view.jsbridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页与 App 之间的一条消息。网页发来的：handlerName、data、callbackId（要回复时）；
 * App 回复的：responseId（即网页的 callbackId）、responseData。
 */
public class Message {

    private String callbackId;
    private String responseId;
    private String responseData;
    private String data;
    private String handlerName;

    public String getCallbackId() {
        return callbackId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getData() {
        return data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    /**
     * Writes only the reply fields; the incoming fields never go back to the page.
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("responseId", responseId);
            object.put("responseData", responseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    // 网页消息队列（JSON 数组）转成消息列表
    public static List<Message> toArrayList(String json) {
        List<Message> list = new ArrayList<Message>();
        try {
            // A parse error ends the loop but keeps the messages read before it; a string that is
            // not an array gives an empty list.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Message m = new Message();
                // The null fallback leaves missing keys null, which BridgeWebView reads as no
                // reply wanted or no handler name.
                m.callbackId = object.optString("callbackId", null);
                m.data = object.optString("data", null);
                m.handlerName = object.optString("handlerName", null);
                list.add(m);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
