/*
 * Lists the user's expired coupons in an XListView that loads more on demand. Pages of ten coupons
 * are fetched from the gifts API, filtered on the client to status id 4, and appended to
 * couponOverdue, which CouponsAdapter reads and the item-click handler indexes. The page counter
 * advances after each non-empty response, so each load-more asks for the next server page. Tapping
 * a coupon with a detail link opens CouponsDetailActivity with that link.
 */
package com.ralnelor.cheche.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.adapter.CouponsAdapter;
import com.ralnelor.cheche.android.model.Coupon;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已过期电子券（状态 4）
 */
public class TabCouponOverdue extends Fragment implements XListView.IXListViewListener {

    /**
     * Kept across view re-creation, so the fragment hands back the same inflated layout, with its
     * list and adapter, instead of inflating a new one.
     */
    private View rootView;
    private XListView lvCoupons;
    private LinearLayout layoutNone;

    private List<Coupon> couponOverdue = new ArrayList<>();
    private CouponsAdapter adapterCoupon;

    /**
     * Next server page to request; starts at 0 and only rises after a page that contained coupons
     * of any status.
     */
    private int page = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mycoupon, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null adapter means the reused rootView was already set up and loaded on an earlier
        // pass, so setup and the first request are skipped to avoid duplicate listeners and
        // appended duplicates.
        if (adapterCoupon != null) {
            return;
        }
        lvCoupons = (XListView) getView().findViewById(R.id.lv_mycoupon_address);
        // Pull-to-refresh is off, matching the empty onRefresh; new rows only arrive through
        // load-more.
        lvCoupons.setPullRefreshEnable(false);
        lvCoupons.setPullLoadEnable(true);
        lvCoupons.setXListViewListener(this);
        layoutNone = (LinearLayout) getView().findViewById(R.id.llayout_mycoupon_showmessage);
        // Hides the verify panel that the shared fragment_mycoupon layout contains.
        getView().findViewById(R.id.llayout_mycoupon_verify).setVisibility(View.GONE);
        ((TextView) getView().findViewById(R.id.tv_mycoupon_none)).setTypeface(Constants.iconfont);

        adapterCoupon = new CouponsAdapter(getContext(), couponOverdue);
        lvCoupons.setAdapter(adapterCoupon);
        adapterCoupon.setOnCouponItemClick(new CouponsAdapter.OnCouponItemClick() {//点击电子券item跳转
            @Override
            public void onClick(View v, int position) {
                // position indexes couponOverdue because the adapter was built on that same list;
                // a coupon whose detail link equals the empty string opens nothing.
                if (!(couponOverdue.get(position).getGiftDetailLink().equals(""))) {
                    Intent intent = new Intent();
                    intent.putExtra("couponurl", couponOverdue.get(position).getGiftDetailLink());
                    intent.setClass(getContext(), CouponsDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
        getCoupon();
    }

    /**
     * 取一页（10张）电子券，只留下已过期的
     */
    private void getCoupon() {
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "gifts").buildUpon();
        // Paging is done by the server but filtering happens afterwards, so one request can add
        // anywhere from 0 to 10 rows; for example, if page 0 holds 10 coupons of which 3 are
        // expired, 3 rows are added and page becomes 1.
        builder.appendQueryParameter("page", "" + page);
        builder.appendQueryParameter("size", "10");

        JsonObjectRequest activityRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                List<Coupon> listCash = JsonParser.parserCoupons(response.getJSONObject("data").getJSONArray("content").toString());
                                // An empty or null page leaves page unchanged, so the next
                                // load-more asks for the same page again.
                                if (listCash != null && listCash.size() > 0) {
                                    for (Coupon c : listCash) {
                                        if (c.getStatus().getId() == 4) {
                                            couponOverdue.add(c);
                                        }
                                    }
                                    adapterCoupon.notifyDataSetChanged();
                                    page++;
                                }
                                // Checked on every 200 response, so the empty panel shows while no
                                // expired coupon has been found in any page loaded so far.
                                layoutNone.setVisibility(couponOverdue.size() > 0 ? View.GONE : View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after both success and JSON errors, and the error listener does the
                        // same, so the footer's loading state always ends.
                        lvCoupons.stopLoadMore();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                lvCoupons.stopLoadMore();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;
                if (!Constants.Agent.equals("")) {
                    headers = new HashMap<String, String>();
                    headers.put("User-Agent", Constants.Agent);
                } else {
                    headers = super.getHeaders();
                }
                return headers;
            }
        };
        activityRequest.setTag("coupons");
        AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Each load-more issues one request for the current value of page.
        getCoupon();
    }
}
