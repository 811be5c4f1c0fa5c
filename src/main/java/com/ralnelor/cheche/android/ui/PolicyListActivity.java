/*
 * Shows the user's policies as a paged list fetched from the "bills" endpoint. onCreate binds the
 * views, attaches the adapter to listPolicy, requests the first page and registers an item click
 * that opens PolicyDetailActivity with the tapped Policy. A successful response appends its
 * policies to listPolicy and advances page. When the list footer asks for more, onLoadMore waits
 * 500 ms and then calls getPolicy unless isLoading shows a request still in flight. onDestroy
 * drops any pending delayed call and cancels the requests tagged "policylist".
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.adapter.PolicyListAdapter;
import com.ralnelor.cheche.android.model.Policy;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.util.L;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.ralnelor.cheche.android.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyListActivity extends Activity implements XListView.IXListViewListener {

    private XListView lvPolicy;
    private PolicyListAdapter adapterpolicy;

    /**
     * Given to the adapter in setAdapter. New pages are appended to this same instance, followed
     * by notifyDataSetChanged.
     */
    private List<Policy> listPolicy = new ArrayList<Policy>();

    private ProcessLoading processLoading;
    private LinearLayout llayoutShowmessage;
    private TextView tvNone;
    /**
     * Created with the activity on the main thread, so the delayed load-more runs on the UI
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * True from the moment getPolicy queues a request until either the success listener or the
     * error listener finishes.
     */
    private boolean isLoading = false;
    /**
     * Page index sent as the "page" query parameter, starting at 0. It advances only when a
     * non-empty page arrives, so an empty or failed response leaves the next load asking for the
     * same page.
     */
    private int page = 0;
    /**
     * Limits the blocking progress dialog to the first request. Later pages rely on the list's
     * footer.
     */
    private boolean isFirstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policylist);

        findView();
        setAdapter();
        getPolicy();
        setListener();
    }

    private void findView() {
        //set title
        View title_layout = findViewById(R.id.include_policylist_title);
        ((TextView)title_layout.findViewById(R.id.tv_titlecommon)).setText("电子保单");
        ImageView imgBack = ((ImageView)title_layout.findViewById(R.id.img_titlecommon_back));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        processLoading = new ProcessLoading(this,"请求保单...");
        llayoutShowmessage = (LinearLayout)findViewById(R.id.llayout_policylist_showmessage);
        tvNone = (TextView)findViewById(R.id.tv_policylist_none);
        tvNone.setTypeface(Constants.iconfont);

        lvPolicy = (XListView)findViewById(R.id.lv_policylist);
        // Pull-to-refresh is off, which is why onRefresh is empty. Only load-more at the bottom
        // triggers fetches.
        lvPolicy.setPullRefreshEnable(false);
        lvPolicy.setPullLoadEnable(true);
        lvPolicy.setXListViewListener(this);
    }

    private void setAdapter() {
        adapterpolicy = new PolicyListAdapter(getApplicationContext(),listPolicy);
        lvPolicy.setAdapter(adapterpolicy);
    }

    private void setListener() {
        lvPolicy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),PolicyDetailActivity.class);
                Bundle bundle = new Bundle();

                // position is offset by the list header
                bundle.putSerializable("policy", listPolicy.get(position-1));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void getPolicy() {
        if(isFirstLoad){
            isFirstLoad = false;
            processLoading.show();
        }

        isLoading = true;
        // With page equal to 2, the URL becomes RootApiUrl followed by "bills?page=2".
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "bills").buildUpon();
        builder.appendQueryParameter("page", "" + page);

        JsonObjectRequest activityRequest = new JsonObjectRequest(Request.Method.GET,builder.toString(),null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            // Any code other than 200 leaves the list and the empty-state message
                            // untouched. It still falls through to the state reset below.
                            if(code == 200){
                                List<Policy> listCash = JsonParser.parserPolicylist(response.getJSONObject("data").getJSONArray("content").toString());
                                if(listCash != null && listCash.size()>0){
                                    listPolicy.addAll(listCash);
                                    adapterpolicy.notifyDataSetChanged();
                                    page ++;
                                }

                                // The empty-state message depends on the total loaded so far, so
                                // it appears only when no page has ever returned policies.
                                if(listPolicy.size() > 0){
                                    llayoutShowmessage.setVisibility(View.GONE);
                                }else{
                                    llayoutShowmessage.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try/catch so that a JSON parse failure still clears
                        // isLoading, stops the footer and dismisses the dialog.
                        isLoading = false;
                        lvPolicy.stopLoadMore();
                        processLoading.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.e("onErrorResponse"," " + error.toString());
                        isLoading = false;
                        lvPolicy.stopLoadMore();
                        processLoading.dismiss();
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // When Agent is non-empty, a fresh map containing only User-Agent replaces the
                // default headers. Otherwise Volley's default headers from super are used
                // unchanged.
                Map<String, String> headers = !Constants.Agent.equals("") ? new HashMap<String, String>()
                        : super.getHeaders();
                if (!Constants.Agent.equals("")) {
                    headers.put("User-Agent", Constants.Agent);
                }
                return headers;
            }
        };

        // Must match the tag passed to cancelAll in onDestroy.
        activityRequest.setTag("policylist");
        // Sets a 100000 ms initial timeout, with Volley's default retry count and backoff
        // multiplier.
        activityRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("policylist");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("policylist");
        MobclickAgent.onPause(this);
        MobclickAgent.onEvent(getApplicationContext(), "policylist");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load-more still waiting its 500 ms would queue a request after the cancel below.
        mHandler.removeCallbacksAndMessages(null);
        AppRequestQueue.getInstance().getRequestQueue().cancelAll("policylist");
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // The 500 ms delay runs before the isLoading check. If a request is still in flight, only
        // the footer is stopped, and the skipped page is requested on the next load-more.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isLoading){
                    getPolicy();
                }else{
                    lvPolicy.stopLoadMore();
                }
            }
        }, 500);
    }
}
