/*
 * Shows the user's coupons in three tabs. onCreate binds the views and builds the loading dialog,
 * then getCoupon sends one GET request to the gifts endpoint for the current page of ten. The
 * response listener sorts each coupon into one of three lists by status id, and only then does
 * setAdapter build the tabs, so the tab counts reflect what has been loaded. Touch dispatch is
 * overridden so that a tap outside a focused text field hides the keyboard.
 */
package com.ralnelor.cheche.android.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.CheCheApplication;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.adapter.MyCouponAdapter;
import com.ralnelor.cheche.android.model.Coupon;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.util.L;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponActivity extends AppCompatActivity {


    private ViewPager mViewPager;
    private TabLayout mTableLayout;
    private MyCouponAdapter mAdapter;

    private ProcessLoading mProcessLoading;
    /**
     * Zero-based page index sent as the page query parameter. It advances by one only after a
     * response carries at least one coupon.
     */
    private int page = 0;
    /**
     * Only the response listener fills these lists: status id 1 goes here, 3 goes to CouponUsed
     * and 4 goes to CouponOverdue. Their sizes become the counts in the tab titles.
     */
    private List<Coupon> listCoupon = new ArrayList<Coupon>();
    private List<Coupon> CouponUsed = new ArrayList<>();
    private List<Coupon> CouponOverdue = new ArrayList<>();
    /**
     * Index 0 counts listCoupon, 1 counts CouponOverdue and 2 counts CouponUsed. The array is
     * rewritten on each setAdapter call.
     */
    private String[] TabTitle = new String[3];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycoupon);
        // findView must run first, because getCoupon shows the mProcessLoading dialog that
        // findView creates.
        findView();
        getCoupon();
    }

    private void findView() {
        mTableLayout = (TabLayout) findViewById(R.id.coupon_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.coupon_viewpager);
        View titleLayout = findViewById(R.id.include_mycoupon_title);

        TextView mTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
        mTitle.setText("优惠券");

        ImageView back = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCouponActivity.this.finish();
            }
        });

        mProcessLoading = new ProcessLoading(this, "加载中...");
    }

    private void setAdapter() {

        // Counts are taken at call time. For example, 3 coupons with id 1, none with id 4 and 2
        // with id 3 give (3), (0) and (2) in the three titles.
        TabTitle[0] = "未使用" + "(" + listCoupon.size() + ")";
        TabTitle[1] = "已过期" + "(" + CouponOverdue.size() + ")";
        TabTitle[2] = "已使用" + "(" + CouponUsed.size() + ")";

        // A new adapter is built on each call from the titles array. setupWithViewPager must
        // follow setAdapter so the tabs are created from the pager's adapter.
        mAdapter = new MyCouponAdapter(getSupportFragmentManager(), this, TabTitle);
        mViewPager.setAdapter(mAdapter);
        mTableLayout.setupWithViewPager(mViewPager);
        mTableLayout.setTabMode(TabLayout.MODE_FIXED);

    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("mycoupon");
        MobclickAgent.onResume(this);
    }

    private void getCoupon() {

        // The dialog stays up until one of the two listeners dismisses it.
        mProcessLoading.show();
        mProcessLoading.setTitle("获取优惠券信息...");

        // For page 0 the request URL is the root API URL followed by gifts?page=0&size=10.
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "gifts").buildUpon();
        builder.appendQueryParameter("page", page + "");
        builder.appendQueryParameter("size", "10");

        JsonObjectRequest activityRequest = new JsonObjectRequest(
                Request.Method.GET,
                builder.toString(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        mProcessLoading.dismiss();

                        try {
                            // Any code other than 200 skips both the sorting and setAdapter. A
                            // missing key throws JSONException, which is only printed.
                            if (response.getInt("code") == 200) {
                                List<Coupon> listCash = JsonParser.parserCoupons(response.getJSONObject("data").getJSONArray("content").toString());
                                L.e("listCash", String.valueOf(listCash));

                                // An empty or null list still reaches setAdapter and gives three
                                // tabs counted (0), but the page number advances only when coupons
                                // arrived.
                                if (listCash != null && listCash.size() > 0) {

                                    for (Coupon cash : listCash) {
                                        // Status ids other than 1, 3 and 4 fall through every
                                        // branch and are not added to any list.
                                        if (cash.getStatus().getId() == 1) {
                                            listCoupon.add(cash);
                                        } else if (cash.getStatus().getId() == 3) {
                                            CouponUsed.add(cash);
                                        } else if (cash.getStatus().getId() == 4) {
                                            CouponOverdue.add(cash);
                                        }
                                    }
                                    page = page + 1;
                                }
                                setAdapter();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The toast uses the application context rather than this activity.
                Toast.makeText(CheCheApplication.getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                mProcessLoading.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;
                // When Constants.Agent is set, the request carries only a User-Agent header with
                // that value. Otherwise the superclass's default headers are used.
                if (!Constants.Agent.equals("")) {
                    headers = new HashMap<>();
                    headers.put("User-Agent", Constants.Agent);
                } else {
                    headers = super.getHeaders();
                }
                return headers;
            }
        };
        // The tag lets onDestroy cancel this request if the screen closes first.
        activityRequest.setTag("coupons");
        AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
    }

   @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("mycoupon");
        MobclickAgent.onPause(this);
        MobclickAgent.onEvent(getApplicationContext(),"mycoupon");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling by the "coupons" tag stops Volley from delivering a late response to
        // listeners that use this activity's views.
        AppRequestQueue.getInstance().getRequestQueue().cancelAll("coupons");
    }

    //点击EditText以外区域 输入法消失
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag=false;
        // On ACTION_DOWN the keyboard check runs before the normal dispatch, so the tapped view
        // still receives the touch.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null){
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Every other action goes to the window first and falls back to onTouchEvent only when no
        // view consumed it.
        if (getWindow().superDispatchTouchEvent(ev)) {
            flag=true;

        }else{
            flag= onTouchEvent(ev);
        }

        return flag;
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its bounds
     * in the window. Example: a field at (40, 200) sized 300 by 60 accepts x from 41 to 339 and y
     * from 201 to 259 under the strict comparisons. A touch at (100, 300) returns true and hides
     * the keyboard, while one at (100, 230) returns false. A touch exactly on an edge counts as
     * outside.
     */
    private  boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0,0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


}
