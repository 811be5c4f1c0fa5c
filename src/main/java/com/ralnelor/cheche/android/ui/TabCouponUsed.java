/*
 * Shows the coupons whose status id is 3 in a pull-to-load-more list, fetched from the "gifts" API
 * ten items per page. The static CouponUsed list is the one data store: getCoupon appends filtered
 * results to it, the adapter draws from it, item clicks index into it, setdata can replace it, and
 * onDestroy empties it. Each load-more gesture calls onLoadMore, which calls getCoupon for the
 * next page. Views must be bound and the adapter created before the first request, because the
 * response handler touches both.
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
import android.widget.AdapterView;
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
import com.ralnelor.cheche.android.util.L;
import com.ralnelor.cheche.android.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已使用电子券
 */
public class TabCouponUsed extends Fragment implements XListView.IXListViewListener {


    private View rootView;
    private LinearLayout mLayoutVerify;
    private XListView lvCoupons;
    private TextView tvNone;

    /**
     * Static, so every instance and setdata share one list; the adapter keeps whichever list this
     * field held when setAdapter ran.
     */
    private static List<Coupon> CouponUsed = new ArrayList<>();
    private CouponsAdapter adapterCoupon;

    private LinearLayout layoutNone;

    private boolean isLoading = false;
    /**
     * Next page to request, zero-based; it advances only after a reply that held at least one
     * item.
     */
    private int page = 0;
    private int total = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is cached and inflated with no parent, so later view creations return
        // the same tree with its bound widgets.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mycoupon, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters. findView sets lvCoupons, which setAdapter needs. The response handler
        // calls adapterCoupon, so the adapter must exist before getCoupon. setListener attaches to
        // adapterCoupon as well. On a later view creation the coupons already fetched are kept.
        if (adapterCoupon != null) return;
        findView();
        setAdapter();
        getCoupon();
        setListener();
    }

    private void setListener() {

        lvCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });

        adapterCoupon.setOnCouponItemClick(new CouponsAdapter.OnCouponItemClick() {//点击电子券item跳转

            @Override
            public void onClick(View v, int position) {

                // Position indexes CouponUsed directly because the adapter is built over that same
                // list; a coupon with an empty detail link does nothing when tapped.
                if (!(CouponUsed.get(position).getGiftDetailLink().equals(""))) {
                    Intent intent = new Intent();
                    intent.putExtra("couponurl", CouponUsed.get(position).getGiftDetailLink());
                    intent.setClass(getContext(), CouponsDetailActivity.class);
                    startActivity(intent);
                }
            }
        });


    }

    /**
     * For page 2 the URL becomes RootApiUrl + "gifts?page=2&size=10".
     */
    private void getCoupon() {

        isLoading = true;
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "gifts").buildUpon();
        builder.appendQueryParameter("page", "" + page);
        builder.appendQueryParameter("size", "10");

        JsonObjectRequest activityRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // A code other than 200 leaves the list, page and empty view
                            // unchanged, but the footer is still stopped below.
                            if (response.getInt("code") == 200) {

                                List<Coupon> listCash = JsonParser.parserCoupons(response.getJSONObject("data").getJSONArray("content").toString());
                                L.e("listCash", String.valueOf(listCash));
                                // The page advances even when none of the returned items has
                                // status 3, so a page of only other statuses is skipped rather
                                // than retried.
                                if (listCash != null && listCash.size() > 0) {
                                    for (Coupon c : listCash) {
                                        if (c.getStatus().getId() == 3) {
                                            CouponUsed.add(c);
                                        }
                                    }
                                    adapterCoupon.notifyDataSetChanged();
                                    page++;
                                }

                                // The empty message shows only when nothing at all has been kept,
                                // not when just the latest page is empty.
                                if (CouponUsed.size() > 0) {
                                    lvCoupons.setVisibility(View.VISIBLE);
                                    layoutNone.setVisibility(View.GONE);
                                } else {
                                    layoutNone.setVisibility(View.VISIBLE);
                                }

                                total = response.getJSONObject("data").getInt("totalElements");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Reached after a JSON error as well, so the load-more footer never stays
                        // spinning.
                        isLoading = false;
                        lvCoupons.stopLoadMore();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                lvCoupons.stopLoadMore();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers;
                // With an agent string set, the request sends only the User-Agent header;
                // otherwise it uses Volley's default headers.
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

    private void setAdapter() {

        adapterCoupon = new CouponsAdapter(getContext(), CouponUsed);
        lvCoupons.setAdapter(adapterCoupon);
    }

    private void findView() {

        lvCoupons = (XListView) getView().findViewById(R.id.lv_mycoupon_address);

        // Only load-more is enabled, so onRefresh is never the path for new data.
        lvCoupons.setPullRefreshEnable(false);
        lvCoupons.setPullLoadEnable(true);
        lvCoupons.setXListViewListener(this);

        layoutNone = (LinearLayout) getView().findViewById(R.id.llayout_mycoupon_showmessage);
        mLayoutVerify = (LinearLayout) getView().findViewById(R.id.llayout_mycoupon_verify);
        mLayoutVerify.setVisibility(View.GONE);
        tvNone = (TextView) getView().findViewById(R.id.tv_mycoupon_none);
        tvNone.setTypeface(Constants.iconfont);

    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        getCoupon();
    }

    public static void setdata(List<Coupon> couponUsed) {// 给已用电子券赋值 将数据传给fragment

        CouponUsed = couponUsed;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared static list so a new instance starts with no coupons, whichever list
        // setdata last assigned.
        CouponUsed.clear();
    }
}
