/*
 * Hosts a two-page pager with a quote tab and a renewal tab, and seeds the quote tab with an
 * insurance package from the launching intent or a built-in default. It lets the user pick one of
 * their vehicles from a dialog. A picked vehicle is routed by its element state in one of two
 * ways. It may go straight into the visible tab through the shared Constants.userAuto and
 * Constants.cacheAuto fields, or, after the city's supplement-info list is fetched from the API,
 * into AutoElementsActivity to fill in data; the result of that activity refreshes the quote tab.
 * Both tab fragments are cached in activity fields so the adapter and the activity address the
 * same instances, and every network request carries one tag so onDestroy can cancel them together.
 */
package com.ralnelor.cheche.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.Auto;
import com.ralnelor.cheche.android.model.InsurancePackage;
import com.ralnelor.cheche.android.model.OpenArea;
import com.ralnelor.cheche.android.model.SupplementInfo;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.view.CallServiceDialog;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.ralnelor.cheche.android.view.UserAutoDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuoteActivity extends FragmentActivity {

    protected ProcessLoading processLoading;
    /**
     * Read from the "TAG" intent extra in onCreate and handed to the quote tab together with the
     * insurance package; it is null when the extra is absent.
     */
    private String TAG;
    /**
     * Set and read only through the accessor pair further down.
     */
    private boolean isAutoChange;
    private MainPagerAdapter mAdapter;
    private ViewPager pagerAutoInfo;

    /**
     * Shared Volley queue from AppRequestQueue; every request added here is tagged "quoteactivity"
     * so onDestroy can cancel any still pending.
     */
    private RequestQueue mQueue = AppRequestQueue.getInstance().getRequestQueue();
    /**
     * Vehicle picker, created once in findViews and reused by showAutoDialog and onResume.
     */
    private UserAutoDialog dialogAutos;
    /**
     * Cached tab fragments, filled either by getItem on first creation or by onAttachFragment when
     * the fragment manager restores them.
     */
    private TabQuote tabQuote;
    private TabReInsurance tabReInsurance;
    private String plateNumber;
    private String identify;
    private String userName;
    private OpenArea openArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote);

        // findViews must run before setAdapter, because setAdapter attaches the adapter to
        // pagerAutoInfo, which is only looked up at the end of findViews.
        findViews();
        setAdapter();
        Intent intent = getIntent();
        TAG = intent.getStringExtra("TAG");
        InsurancePackage ins = (InsurancePackage) intent.getSerializableExtra("insurancePackage");
        // With no "insurancePackage" extra, a default package is parsed from JSON: compulsory
        // cover and auto tax on, third-party amount 200000 with its iop flag, damage with its iop
        // flag, and the remaining covers off or null.
        if (ins == null) {
            String insPackage = "{\"compulsory\":true,\"autoTax\":true,\"thirdPartyAmount\":200000,\"thirdPartyIop\":true,\"damage\":true,\"damageIop\":true,\"theft\":false,\"theftIop\":false,\"engine\":false,\"engineIop\":false,\"glass\":false,\"glassType\":null,\"driverAmount\":null,\"driverIop\":false,\"passengerAmount\":null,\"passengerIop\":false,\"spontaneousLoss\":false,\"scratchAmount\":null,\"scratchIop\":false,\"uniqueString\":null}";
            ins = JsonParser.parserInsurancePackage(insPackage);
        }
        ((TabQuote) mAdapter.getItem(0)).setInsurancePackage(ins,TAG);
    }

    private void findViews() {
        dialogAutos = new UserAutoDialog(this);
        ImageView imgBack = (ImageView) findViewById(R.id.img_autoinfo_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The forward icon opens a call-service dialog; only its right-hand button acts, and
        // ACTION_DIAL fills the dialer with the service number rather than placing the call.
        ImageView imgForword = (ImageView) findViewById(R.id.img_autoinfo_forward);
        imgForword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final CallServiceDialog dialog = new CallServiceDialog(QuoteActivity.this);
                dialog.show();
                dialog.setOnDialogClickRight(new CallServiceDialog.OnDialogClickRight() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + Constants.ServicePhoneNum));
                        startActivity(intent);
                    }

                });
            }
        });

        pagerAutoInfo = (ViewPager) findViewById(R.id.viewpager_autoinfo);
    }

    private void setAdapter() {

        mAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pagerAutoInfo.setAdapter(mAdapter);
    }

    /**
     * Shows the vehicle picker, or starts LoginActivity instead when Constants.UserPhone is empty;
     * the dialog listeners below are attached in both cases.
     */
    public void showAutoDialog() {
        if (Constants.UserPhone.equals("")) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        } else {
            dialogAutos.show();
        }
        // The left button leaves the flow: BuyAutoInsActivity is started with
        // FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing instance in the task,
        // and then this activity finishes.
        dialogAutos.setOnDialogClickLeft(new UserAutoDialog.OnDialogClickLeft() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), BuyAutoInsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                dialogAutos.dismiss();
            }
        });
        dialogAutos.setOnItemClickListener(new UserAutoDialog.OnItemClick() {

            @Override
            public void onClick(Auto auto) {

                // On the renewal page the picked vehicle is used directly, whatever its element
                // state. On the quote page the state decides: 3 always goes to
                // AutoElementsActivity after loading supplement info, 2 does nothing, and 1 first
                // checks for missing required fields. Any other value is ignored.
                if (1 == pagerAutoInfo.getCurrentItem()) {
                    Constants.userAuto = auto;
                    ((TabReInsurance) mAdapter.getItem(1)).refreshByAuto();
                } else if (3 == auto.getAutoElements()) {
                    // The area is built from the vehicle's own area id, name and short code, and
                    // the id also becomes the cityCode query parameter.
                    OpenArea openArea = new OpenArea(auto.getArea().getId(), auto.getArea().getName(), auto.getArea().getShortCode());
                    getAreaSupplementInfo(auto, auto.getArea().getId() + "", openArea);
                } else if (2 == auto.getAutoElements()) {
                    // nothing to do for this element state
                } else if (1 == auto.getAutoElements()) {
                    OpenArea openArea = new OpenArea(auto.getArea().getId(), auto.getArea().getName(), auto.getArea().getShortCode());
                    checkSupplementInfo(auto, auto.getArea().getId() + "", openArea);
                }
            }
        });
    }

    /**
     * Fetches the supplement-info field list for cityCode, stores it on openArea and opens
     * AutoElementsActivity without checking the vehicle's fields, unlike checkSupplementInfo.
     */
    private void getAreaSupplementInfo(final Auto auto, String cityCode, final OpenArea openArea) {

        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "autos/supplementInfo").buildUpon();
        builder.appendQueryParameter("cityCode", cityCode);
        JsonObjectRequest activityRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a body whose code is 200 is acted on; any other code, and a
                    // JSONException, leave the screen as it is.
                    if (response.getInt("code") == 200) {
                        List<SupplementInfo> list = null;
                        list = JsonParser.parserSupplementInfo(response.getJSONArray("data").toString());
                        // An empty or null parsed list is stored as null rather than as an empty
                        // list.
                        if (list != null && list.size() > 0) {
                            openArea.setSupplementInfo(list);
                        } else {
                            openArea.setSupplementInfo(null);
                        }
                        gotoAutoElements(auto, openArea);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // With a non-empty Constants.Agent the request sends only a User-Agent header;
            // otherwise the request's default headers are used.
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
        activityRequest.setTag("quoteactivity");
        mQueue.add(activityRequest);
    }

    /**
     * Fetches the city's supplement-info fields and decides whether the picked vehicle has the
     * required data to be quoted directly or must go to AutoElementsActivity first.
     */
    private void checkSupplementInfo(final Auto auto, String cityCode, final OpenArea openArea) {

        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "autos/supplementInfo").buildUpon();
        builder.appendQueryParameter("cityCode", cityCode);
        JsonObjectRequest activityRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        List<SupplementInfo> list = null;
                        list = JsonParser.parserSupplementInfo(response.getJSONArray("data").toString());
                        if (list != null && list.size() > 0) {
                            openArea.setSupplementInfo(list);
                            // Each required field path is scanned, and the first one the vehicle
                            // lacks opens AutoElementsActivity and returns, so no tab refresh
                            // happens. Example: a list holding "auto.enrollDate" with a vehicle
                            // whose enroll date is null goes to AutoElementsActivity. A vehicle
                            // with an auto type code and an enroll date falls through to the
                            // refresh below.
                            for (int i = 0; i < openArea.getSupplementInfo().size(); i++) {
                                if (openArea.getSupplementInfo().get(i).getFieldPath().equals("auto.autoType.code")) {
                                    // A missing type and a type with a null code both count as
                                    // absent.
                                    if (auto.getAutoType() == null) {
                                        gotoAutoElements(auto, openArea);
                                        return;
                                    } else if (auto.getAutoType().getCode() == null) {
                                        gotoAutoElements(auto, openArea);
                                        return;
                                    }
                                }

                                if (openArea.getSupplementInfo().get(i).getFieldPath().equals("auto.enrollDate")) {
                                    if (auto.getEnrollDate() == null) {
                                        gotoAutoElements(auto, openArea);
                                        return;
                                    }
                                }
                            }

                            // The vehicle is complete, so it becomes Constants.userAuto. On the
                            // quote page it also becomes Constants.cacheAuto before the quote tab
                            // refreshes from it.
                            Constants.userAuto = auto;
                            if (pagerAutoInfo.getCurrentItem() == 0) {
                                Constants.cacheAuto = auto;
                                ((TabQuote) mAdapter.getItem(0)).refreshByAuto();
                            } else if (1 == pagerAutoInfo.getCurrentItem()) {
                                ((TabReInsurance) mAdapter.getItem(1)).refreshByAuto();
                            }
                        } else {
                            // When the city lists no required fields, the vehicle is accepted as
                            // it is, by the same steps as above.
                            Constants.userAuto = auto;
                            if (pagerAutoInfo.getCurrentItem() == 0) {
                                Constants.cacheAuto = auto;
                                ((TabQuote) mAdapter.getItem(0)).refreshByAuto();
                            } else if (1 == pagerAutoInfo.getCurrentItem()) {
                                ((TabReInsurance) mAdapter.getItem(1)).refreshByAuto();
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request sends the user to BuyAutoInsActivity, with no flags, so this
                // activity stays on the stack.
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), BuyAutoInsActivity.class);
                startActivity(intent);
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
        activityRequest.setTag("quoteactivity");
        mQueue.add(activityRequest);
    }

    /**
     * Stores the vehicle in Constants.userAuto before starting AutoElementsActivity, so that the
     * result handler reads the same shared field; the launch uses request code 5.
     */
    private void gotoAutoElements(Auto auto, OpenArea openArea) {
        Constants.userAuto = auto;
        Intent intent = new Intent();
        intent.putExtra("isFromQuote", true);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("openArea", openArea);
        intent.putExtras(mBundle);
        intent.setClass(getApplicationContext(), AutoElementsActivity.class);
        startActivityForResult(intent, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check is on result code 5 set by the called activity, not on the request code. Only
        // on the quote page is Constants.userAuto copied into cacheAuto and the quote tab
        // refreshed.
        if (5 == resultCode) {
            if (pagerAutoInfo.getCurrentItem() == 0) {
                Constants.cacheAuto = Constants.userAuto;
                ((TabQuote) mAdapter.getItem(0)).refreshByAuto();

            }
        }
    }

    public boolean isAutoChange() {
        return isAutoChange;
    }

    public void setIsAutoChange(boolean isAutoChange) {
        this.isAutoChange = isAutoChange;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // After a rotation or process restore the pager shows the tabs the fragment manager
        // restores, so those become the ones the activity talks to.
        if (fragment instanceof TabQuote) {
            tabQuote = (TabQuote) fragment;
        } else if (fragment instanceof TabReInsurance) {
            tabReInsurance = (TabReInsurance) fragment;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every pending request tagged "quoteactivity" so no response handler runs after
        // the activity is destroyed.
        mQueue.cancelAll("quoteactivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("autoinfo");
        MobclickAgent.onResume(this);
        // The flag is cleared before the dialog opens so it takes effect for one resume only;
        // refreshDatas is then called on the shown dialog.
        if (Constants.isFromBuy) {
            Constants.isFromBuy = false;
            dialogAutos.show();
            dialogAutos.refreshDatas();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // These page-end and pause analytics calls pair with the page-start and resume calls in
        // onResume under the same "autoinfo" page name.
        MobclickAgent.onPageEnd("autoinfo");
        MobclickAgent.onPause(this);
        MobclickAgent.onEvent(getApplicationContext(), "autoinfo");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent instead of the one that
        // first started the activity.
        setIntent(intent);
        Intent in = getIntent();
        InsurancePackage insurancePackage = (InsurancePackage) in.getSerializableExtra("insurancePackage");
        // Any exception thrown while quoting from the new package is printed and swallowed, and
        // the activity stays open.
        try {
            ((TabQuote) mAdapter.getItem(0)).quoteFromCustomPackage(insurancePackage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MainPagerAdapter extends FragmentPagerAdapter {
        /**
         * The pager has two pages: position 0 is the quote tab and position 1 the renewal tab.
         */
        private final String[] TITLES = {"车险比价", "续保报价"};

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position must be 0 or 1, because getCount reports the length of TITLES, which is 2.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (QuoteActivity.this.tabQuote == null) {
                        QuoteActivity.this.tabQuote = new TabQuote();
                    }
                    // The tab is created once (or taken over in onAttachFragment when restored) and
                    // cached in the activity, so each later getItem(0) returns the same fragment the
                    // activity talks to directly.
                    fragment = QuoteActivity.this.tabQuote;
                    break;
                case 1:
                    if (QuoteActivity.this.tabReInsurance == null) {
                        QuoteActivity.this.tabReInsurance = new TabReInsurance();
                    }
                    // The renewal tab is cached the same way as position 0; any other position
                    // returns null.
                    fragment = QuoteActivity.this.tabReInsurance;
                    break;
            }
            return fragment;
        }
    }

}
