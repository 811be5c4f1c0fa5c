/*
 * Shows the user's coupons in a paged list and lets them redeem a code for more. On first activity
 * creation it binds the views, attaches an adapter over the static coupon list and requests page 0
 * of the gifts endpoint. Each load-more requests the next page and appends only coupons whose
 * status id is 1. Redeeming posts the typed code; on success it clears the list, resets the page
 * to 0 and fetches again. The list is static, so every instance shares it, it can be seeded
 * through setdata before the view is built, and onDestroy empties it.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class TabMyCoupon extends Fragment implements XListView.IXListViewListener {

    private View rootView; // 缓存Fragment view
    /**
     * Static and shared by every instance; the adapter is built over whichever list this field
     * holds when setAdapter runs.
     */
    private static List<Coupon> listCoupon = new ArrayList<>();
    private XListView lvCoupons;
    private Button btnVerify;
    private LinearLayout layoutNone, mLayoutVerify;
    private EditText etPrint;
    private TextView tvNone;

    private CouponsAdapter adapterCoupon;

    public TabMyCoupon() {
    }

    /**
     * Replaces the list reference rather than filling the existing list; findView then chooses
     * visibility from the new list's size.
     */
    public static void setdata(List<Coupon> data) {
        listCoupon = data;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once with no parent and returned again on later calls, so the views
        // found in findView belong to this same cached tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mycoupon, null);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (adapterCoupon != null) return; // 视图重建时沿用已取的券，不再取下一页
        // findView must run first, because setAdapter and setListener use lvCoupons and btnVerify,
        // and setListener also needs the adapter that setAdapter creates.
        findView();
        setAdapter();
        getCoupon();
        setListener();
    }

    private void setListener() {
        lvCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        adapterCoupon.setOnCouponItemClick(new CouponsAdapter.OnCouponItemClick() {
            @Override
            public void onClick(View view, int i) {
                // Only coupons with a non-empty detail link open the detail screen; the link
                // travels under the "couponurl" extra.
                if (!listCoupon.get(i).getGiftDetailLink().equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("couponurl", listCoupon.get(i).getGiftDetailLink());
                    intent.setClass(getContext(), CouponsDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code is rejected here, so no request is sent for it.
                if (etPrint.getText().toString().equals("")) {
                    Toast.makeText(getContext(), "兑换码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    addCoupon();
                }
            }
        });
    }

    /**
     * page is the next zero-based page to request; total holds totalElements from the last
     * successful response.
     */
    private int page = 0;
    private int total = 0;

    private void getCoupon() {
        isLoading = true;
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "gifts").buildUpon();
        // Pages hold 10 items; with page 2 the query becomes page=2&size=10.
        builder.appendQueryParameter("page", "" + page);
        builder.appendQueryParameter("size", "10");
        JsonObjectRequest activityRequest = new JsonObjectRequest(
                Request.Method.GET,
                builder.toString(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (200 == response.getInt("code")) {
                                List<Coupon> listCash = JsonParser.parserCoupons(response.getJSONObject("data").getJSONArray("content").toString());
                                L.e("listCash", String.valueOf(listCash));
                                // page advances only when the server returned at least one item,
                                // so after an empty reply the next load-more asks for the same
                                // page again. For example, if 10 items come back and 7 have status
                                // id 1, those 7 are appended and page goes from 0 to 1; the other
                                // 3 are skipped but still count as fetched.
                                if (listCash != null && listCash.size() > 0) {
                                    for (Coupon c : listCash) {
                                        if (c.getStatus().getId() == 1)
                                            listCoupon.add(c);
                                    }
                                    adapterCoupon.notifyDataSetChanged();
                                    page++;
                                }

                                // With nothing kept, the empty-state layout is shown and the list
                                // view's visibility is left unchanged.
                                if (listCoupon.size() > 0) {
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
                        // Runs whether or not parsing succeeded, so the load-more footer always
                        // stops; the error listener does the same for failed requests.
                        isLoading = false;
                        lvCoupons.stopLoadMore();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoading = false;
                        lvCoupons.stopLoadMore();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // When Constants.Agent is set, the request carries only a User-Agent header;
                // otherwise Volley's default headers are used.
                Map map;
                if (!Constants.Agent.equals("")) {
                    map = new HashMap();
                    map.put("User-Agent", Constants.Agent);
                } else {
                    map = super.getHeaders();
                }
                return map;
            }
        };
        // Both requests use this tag, so cancelling the queue by "coupons" stops either kind.
        activityRequest.setTag("coupons");
        AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
    }

    private void addCoupon() {
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "gifts/exchange").buildUpon();
        JSONObject jsonObject = new JSONObject();
        try {
            // The body is {"id": <typed code>}; a put failure leaves an empty object to be posted.
            jsonObject.put("id", etPrint.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest activityRequest = new JsonObjectRequest(
                Request.Method.POST,
                builder.toString(),
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (200 == response.getInt("code")) {
                                // The length of the data array is reported as the number of
                                // coupons redeemed.
                                int num = response.getJSONArray("data").length();

                                Toast.makeText(getContext(), "您已成功兑换" + num + "张优惠券", Toast.LENGTH_SHORT).show();
                                // Resetting the page and clearing the list before refetching
                                // rebuilds it from the first page, so coupons from earlier pages
                                // are not appended twice.
                                page = 0;
                                listCoupon.clear();
                                getCoupon();
                            } else {
                                Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map map;
                if (!Constants.Agent.equals("")) {
                    map = new HashMap();
                    map.put("User-Agent", Constants.Agent);
                } else {
                    map = super.getHeaders();
                }
                return map;
            }
        };
        activityRequest.setTag("coupons");
        AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
    }

    private void setAdapter() {
        adapterCoupon = new CouponsAdapter(getContext(), listCoupon);
        lvCoupons.setAdapter(adapterCoupon);
    }

    private void findView() {
        // getView() returns the view only after onCreateView has returned rootView, which is why
        // this runs from onActivityCreated.
        lvCoupons = (XListView) getView().findViewById(R.id.lv_mycoupon_address);
        lvCoupons.setPullRefreshEnable(false);
        // Only load-more is enabled, so onRefresh is never triggered by a pull.
        lvCoupons.setPullLoadEnable(true);
        lvCoupons.setXListViewListener(this);
        btnVerify = (Button) getView().findViewById(R.id.btn_mycoupon_verify);
        etPrint = (EditText) getView().findViewById(R.id.tv_mycoupon_print);
        layoutNone = (LinearLayout) getView().findViewById(R.id.llayout_mycoupon_showmessage);
        mLayoutVerify = (LinearLayout) getView().findViewById(R.id.llayout_mycoupon_verify);
        tvNone = (TextView) getView().findViewById(R.id.tv_mycoupon_none);
        tvNone.setTypeface(Constants.iconfont);

        // The visibility set here reflects a list seeded through setdata before the first fetch
        // returns.
        if (listCoupon.size() > 0) {
            lvCoupons.setVisibility(View.VISIBLE);
            layoutNone.setVisibility(View.GONE);
        } else {
            layoutNone.setVisibility(View.VISIBLE);
        }
    }

    private boolean isLoading = false;

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Each load-more fetches the page held in page, which the previous non-empty response
        // advanced.
        getCoupon();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared static list means the next instance starts empty and refetches from
        // its own page 0.
        listCoupon.clear();
    }
}
