/*
 * Shows a list of marketing offers through CouponsReceiveAdapter and reports picks back to the
 * caller. The adapter shares the caller's list, so flag changes in it appear on the next
 * notifyDataSetChanged. onCreate binds the views, attaches the adapter and installs listeners in
 * that order, because the last two need the views that findViews looks up. Tapping an offer not
 * yet involved passes its code to ItemClickListener, and the cancel button calls
 * ClickCancleListener. doActiveCoupons POSTs to the offer's endpoint and, on a 200 code, marks
 * that entry as involved and redraws the list.
 */
package com.ralnelor.cheche.android.view;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.adapter.CouponsReceiveAdapter;
import com.ralnelor.cheche.android.model.Marketings;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketingDialog extends Dialog {

    private Context mContext;
    private RequestQueue mQueue;
    private ListView lvCoupons;
    private Button btnCancle;
    private String areaId;
    private ItemClickListener itemClickListener;
    private ClickCancleListener ClickCancleListener;
    private CouponsReceiveAdapter adapterCoupons;
    private List<Marketings> listMarketing = new ArrayList<>();

    public MarketingDialog(Context context, List<Marketings> marketingses) {
        super(context, R.style.dialog_common);
        mContext = context;
        // Taken from the app-wide AppRequestQueue singleton rather than created per dialog.
        mQueue = AppRequestQueue.getInstance().getRequestQueue();
        // Replaces the empty default with the caller's own list object, which the adapter and the
        // click handler then index into.
        listMarketing = marketingses;
    }

    public void setOnItemClickListener(ItemClickListener ClickListener) {
        this.itemClickListener = ClickListener;
    }

    public void setOnClickCancleListener(ClickCancleListener ClickListener) {
        this.ClickCancleListener = ClickListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_marketing);

        findViews();
        setAdapter();
        setListener();
    }

    /**
     * find View
     */
    private void findViews() {
        lvCoupons = (ListView) findViewById(R.id.lv_dialog_marketings);
        btnCancle = (Button) findViewById(R.id.btn_dialog_marketings);
    }

    /**
     * set Adapter
     */
    private void setAdapter() {
        adapterCoupons = new CouponsReceiveAdapter(getContext(), listMarketing);
        lvCoupons.setAdapter(adapterCoupons);
    }

    /**
     * set Listener
     */
    private void setListener() {
        lvCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Entries already marked involved ignore taps. For the others the listener gets
                // the entry's code. The listener is called without a null check, so
                // setOnItemClickListener must come before the list can be tapped.
                if (!listMarketing.get(position).isInvolved()) {
                    itemClickListener.onItemClick(listMarketing.get(position).getCode());
                }

            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel does not dismiss here; closing is left to ClickCancleListener, which must
                // be set before the button is tapped.
                ClickCancleListener.onItemClick();
            }
        });
    }

    /**
     * active coupons
     *
     * @param code     参数
     * @param position position of item
     */
    private void doActiveCoupons(String code, final int position) {
        // The URL is RootApiUrl + "marketings/" + code. For example, code "A1" gives RootApiUrl
        // followed by marketings/A1. buildUpon only turns it into a builder that toString renders
        // back.
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "marketings/" + code)
                .buildUpon();

        // The body is a fixed JSON object. If parsing threw, json would stay null for the request.
        JSONObject json = null;
        try {
            json = new JSONObject("{\"userType\":\"1\"}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, builder.toString(), json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only a top-level code of 200 counts as success. Then data.message is
                            // toasted, the entry at position is flagged involved so later taps on
                            // it are ignored, and the adapter redraws. Other codes and parse
                            // errors change nothing.
                            int getCode = response.getInt("code");
                            if (getCode == 200) {
                                JSONObject data = response.getJSONObject("data");
                                String getMsg = data.getString("message");
                                Toast.makeText(getContext(), getMsg, Toast.LENGTH_SHORT).show();
                                // position must still index listMarketing when the response
                                // arrives.
                                listMarketing.get(position).setInvolved(true);
                                adapterCoupons.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            // Network errors are received but give no feedback and leave the entry unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // A non-empty Constants.Agent is sent as the only header, User-Agent; otherwise
                // the superclass's default headers are used.
                if (!Constants.Agent.equals("")) {
                    headers.put("User-Agent", Constants.Agent);
                } else {
                    headers = super.getHeaders();
                }
                return headers;
            }

        };

        // The tag lets pending coupon requests be cancelled together with cancelAll("coupons") on
        // the queue.
        req.setTag("coupons");
        mQueue.add(req);
    }


    //点击的接口
    public interface ItemClickListener {
        /**
         * Receives the code of a tapped offer that is not yet involved.
         */
        void onItemClick(String code);
    }

    //取消活动点击的接口
    public interface ClickCancleListener {
        void onItemClick();
    }
}
