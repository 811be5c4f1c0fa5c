/*
 * Shows a renewal-quote tab where the user picks an insurance company from a grid, enters or
 * confirms an identity number, and asks the server for a default quote. All car data comes from
 * the shared Constants.userAuto, which the host QuoteActivity can swap. When the activity flags a
 * change, the tab refreshes its labels and reloads companies if the area differs. Company lists
 * come from the "companies" endpoint filtered by area with renew=true. A quote is a POST to
 * "quotes/default" whose reply opens QuoteInfoActivity, an order prompt or a message dialog. Every
 * request carries the "tabreinsurance" tag so onDestroy can cancel them together.
 */
package com.ralnelor.cheche.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.adapter.AutoInfoAdapter;
import com.ralnelor.cheche.android.model.InsuranceCompany;
import com.ralnelor.cheche.android.model.QuoteResult;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.CheckoutUtils;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.view.MyGridView;
import com.ralnelor.cheche.android.view.OrderTipDialog;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.ralnelor.cheche.android.view.swipemenulistview.CustomShowMsgDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TabReInsurance extends Fragment {


    /**
     * Inflated once and reused across view recreations, which is why onDestroyView detaches it
     * from its old parent.
     */
    private View rootView;
    private MyGridView gridview;
    private AutoInfoAdapter autoInfoAdapter;
    private Button btnReInsurance;
    private EditText etIdentify;
    private RequestQueue mQueue;
    private ProcessLoading processLoading;
    /**
     * The one list handed to the adapter; it is only cleared and appended to, never replaced, so
     * notifyDataSetChanged sees every change and grid positions map straight onto it.
     */
    private List<InsuranceCompany> list = new ArrayList<InsuranceCompany>();
    private RelativeLayout rlayoutAutos;
    private TextView tvAutoIcon,tvLicensePlateNo,tvAutoName;
    /**
     * isFirst stays true until the views are found and wired; isLoading blocks a second quote
     * request while one is in flight.
     */
    private boolean isFirst = true,isLoading = false;
    /**
     * Area id whose company list was last loaded, 0 until a reply arrives; refreshByAuto compares
     * against it and doDefaultQutes falls back to it when the car has no area.
     */
    private int autoAreaId = 0;

    public TabReInsurance(){
        // Takes the app-wide Volley queue, so tagged requests from this tab share it with the rest
        // of the app.
        mQueue = AppRequestQueue.getInstance().getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Later calls return the cached view instead of inflating a fresh layout, so typed text
        // and grid state survive.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_reinsurance,null);

        }

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Because rootView is reused, views are looked up and listeners attached only on the first
        // call.
        if(isFirst){
            isFirst = false;
            findViews();
            setListener();

        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // Loads companies only once views exist (isFirst false), the list is still empty and the
        // tab is visible. A visibility change before onActivityCreated is skipped by this guard.
        if(!isFirst && list.size() == 0 && getUserVisibleHint()){
            getCompany();
        }

        if(isVisibleToUser){
            // Prefills the stored identity only into an empty field, so text the user typed is
            // never overwritten; this reads Constants.userAuto, which must be non-null here.
            if(etIdentify!=null&&etIdentify.getText().toString().equals("")&&Constants.userAuto.getIdentity()!=null){
                etIdentify.setText(Constants.userAuto.getIdentity());
            }

            // The change flag is cleared before refreshing so a later visibility change does not
            // refresh the same car again.
            if(((QuoteActivity) getActivity()).isAutoChange()){

                ((QuoteActivity) getActivity()).setIsAutoChange(false);
                refreshByAuto();
            }
        }
    }

    private void findViews() {

        // Created here because doDefaultQutes shows and dismisses it; a quote requested before
        // findViews runs would have no dialog.
        processLoading = new ProcessLoading(getActivity(),"获取报价...");
        gridview = (MyGridView) getView().findViewById(R.id.gv_autoinfo_logo);
        btnReInsurance = (Button) getView().findViewById(R.id.btn_tabreinsurance);
        etIdentify = (EditText) getView().findViewById(R.id.et_tabreinsurance_identify);
        rlayoutAutos = (RelativeLayout) getView().findViewById(R.id.rlayout_tabreinsurance_autos);
        tvAutoIcon = (TextView) getView().findViewById(R.id.tv_tabreinsurance_car);
        tvLicensePlateNo = (TextView) getView().findViewById(R.id.tv_tabreinsurance_autono);
        tvAutoName = (TextView) getView().findViewById(R.id.tv_tabreinsurance_name);
        // Labels are filled only when a car exists; the icon typeface is applied either way.
        if(Constants.userAuto!=null) {
            tvAutoName.setText(Constants.userAuto.getOwner());
            tvLicensePlateNo.setText(Constants.userAuto.getLicensePlateNo());
        }
        tvAutoIcon.setTypeface(Constants.iconfont);

    }

    private void setListener() {

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The selection lives in the adapter; its position indexes the shared list, which
                // isAutoinfoEffect relies on to find the company id.
                autoInfoAdapter.setSelector(position);
                autoInfoAdapter.notifyDataSetChanged();

            }
        });
        btnReInsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 isAutoinfoEffect();
            }
        });
        rlayoutAutos.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // An empty UserPhone is treated as not logged in, so the login screen opens
                // instead of the car picker.
                if(Constants.UserPhone.equals("")){
                    Intent intent = new Intent();
                    intent.setClass(getContext(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    ((QuoteActivity)getActivity()).showAutoDialog();
                }
            }
        });

        etIdentify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Runs the checks in order: a company must be selected (selector -1 means none), then the
     * identity must be non-blank, then it is validated; only if every check passes does the quote
     * request go out. With no adapter yet (companies not loaded) the click does nothing.
     */
    private void isAutoinfoEffect(){

        if(autoInfoAdapter!=null){

            if(autoInfoAdapter.getSelector()==-1){

                Toast.makeText(getContext(), "请选择保险公司", Toast.LENGTH_SHORT).show();
                return;
            }else{

                // Only spaces are stripped, so "   " counts as empty while other whitespace does
                // not.
                if(etIdentify.getText().toString().replaceAll(" ","").equals("")){
                    Toast.makeText(getContext(),"身份证号不能为空",Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    // a masked identity number is only checked for length
                    if(etIdentify.getText().toString().contains("*****")){

                        // A masked number cannot be fully validated, so only its length is
                        // checked: for example "110101*****1234" has 6+5+4 = 15 characters and is
                        // accepted.
                        if(etIdentify.getText().toString().length()==15||etIdentify.getText().toString().length()==18){

                            Constants.userAuto.setIdentity(etIdentify.getText().toString());

                        }else{

                            Toast.makeText(getContext(),"身份证号码长度应该为15位或18位",Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }else {
                        // If the validator throws, the stack trace is printed and the flow still
                        // reaches the quote request without updating the stored identity.
                        try {

                            // The validator returns the string "true" for a valid number and
                            // otherwise a message, which is shown as the toast; on failure it is
                            // called twice.
                            if(CheckoutUtils.IDCardValidate(etIdentify.getText().toString()).equals("true")){
                                Constants.userAuto.setIdentity(etIdentify.getText().toString());
                            }else{

                                Toast.makeText(getContext(),CheckoutUtils.IDCardValidate(etIdentify.getText().toString()),Toast.LENGTH_SHORT).show();
                                return;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                // The company id is turned into a string so doDefaultQutes can place it verbatim
                // inside the companyIds JSON array.
                doDefaultQutes(list.get(autoInfoAdapter.getSelector()).getId()+"");

            }

        }

    }

    /**
     * Copies the current car's identity, owner and plate into the views. Companies are reloaded
     * only when the car has an area different from the loaded one: loaded 5, new car 5 means no
     * reload; new car 7 reloads; a car with no area keeps the current list.
     */
    public void refreshByAuto() {

        etIdentify.setText(Constants.userAuto.getIdentity());
        tvAutoName.setText(Constants.userAuto.getOwner());
        tvLicensePlateNo.setText(Constants.userAuto.getLicensePlateNo());

        if(Constants.userAuto.getArea() != null && Constants.userAuto.getArea().getId() != autoAreaId){
            getCompanyByAuto();
        }

    }

    /**
     * Clears the list and selection before requesting so a company from the previous area cannot
     * be chosen while the new list loads. On success it appends to the same list and either
     * notifies the existing adapter or creates one.
     */
    private void getCompanyByAuto() {

        if(Constants.userAuto.getArea()!=null){

            if(autoInfoAdapter!=null){
                list.clear();
                autoInfoAdapter.setSelector(-1);
                autoInfoAdapter.notifyDataSetChanged();
            }

            // 列表属于请求时车辆的地区；回答到达前车辆可能已换成没有地区的车
            final int areaId = Constants.userAuto.getArea().getId();
            Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "companies").buildUpon();
            builder.appendQueryParameter("area",""+areaId);
            builder.appendQueryParameter("renew","true");

            JsonObjectRequest activityRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<org.json.JSONObject>() {
                @Override
                public void onResponse(org.json.JSONObject response) {
                    // Set as soon as any reply arrives, before the code is checked, so a non-200
                    // reply also marks this area as loaded and refreshByAuto will not request it
                    // again.
                    autoAreaId = areaId;
                    try {
                        if (response.getInt("code") == 200) {
                            List<InsuranceCompany> listCash = JsonParser.parserInsuranceCompany(response.getJSONArray("data").toString());
                            if (listCash != null) {
                                list.addAll(listCash);

                                if(autoInfoAdapter!=null){
                                    autoInfoAdapter.notifyDataSetChanged();
                                }else{
                                    autoInfoAdapter = new AutoInfoAdapter(getContext(), list);
                                    gridview.setAdapter(autoInfoAdapter);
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

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {


                    return super.getHeaders();
                }
            };

            // The tag lets onDestroy cancel this request together with the others from this tab.
            activityRequest.setTag("tabreinsurance");
            mQueue.add(activityRequest);

        }
    }

    /**
     * Sends one quote request at a time; isLoading is reset in both the success and error
     * callbacks. The body is {"auto": the serialized car, "pref": preferences}. For companyIds "3"
     * and area 12, pref becomes {"companyIds":[3],"flowType":2,"areaId":12}.
     */
    private void doDefaultQutes(String companyIds) {

        if(!isLoading){

            isLoading = true;
            processLoading.show();

            Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "quotes/default").buildUpon();

            JSONObject jsonRequest = new JSONObject() ;

            try {

                // The car is turned into JSON by Gson and re-parsed so it can be nested as an
                // object rather than a string. A JSONException here leaves the body partly filled
                // and the request is still sent.
                JSONObject autoObj = new JSONObject(new Gson().toJson(Constants.userAuto));
                JSONObject pref = new JSONObject("{\"companyIds\":["+companyIds+"],\"flowType\":2,\"areaId\":"+(Constants.userAuto.getArea()!=null?Constants.userAuto.getArea().getId():autoAreaId)+"}");

                jsonRequest.put("auto", autoObj);
                jsonRequest.put("pref", pref);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest activityRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), jsonRequest, new Response.Listener<org.json.JSONObject>() {
                @Override
                public void onResponse(org.json.JSONObject response) {

                    try {
                        // Code 200 opens the quote screen, 2009 offers the order dialog, and any
                        // other code shows a message dialog.
                        if(response.getInt("code")==200){

                            QuoteResult quoteResult = JsonParser.parserQuoteResult(response.getJSONObject("data").toString());

                            Intent intent = new Intent();
                            intent.setClass(getContext(), QuoteInfoActivity.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable( "quoteResult", quoteResult);
                            // The package is passed separately next to the whole result, with
                            // flowType 2 matching the value sent in pref.
                            mBundle.putSerializable( "insurancePackage", quoteResult.getInsurancePackage());

                            intent.putExtras(mBundle);
                            intent.putExtra("flowType", 2);

                            startActivity(intent);
                        }else if(response.getInt("code")==2009){

                            OrderTipDialog orderTipDialog = new OrderTipDialog(getContext());
                            orderTipDialog.show();
                            orderTipDialog.setOnDialogClickRight(new OrderTipDialog.OnDialogClickRight() {
                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent();

                                    // The dialog's right button sends users who are not logged in
                                    // to the login screen and others to their orders.
                                    if (Constants.UserPhone.equals("")) {
                                        intent.setClass(getContext(), LoginActivity.class);
                                    } else {
                                        intent.setClass(getContext(), OrderActivity.class);
                                    }


                                    startActivity(intent);
                                }
                            });

                        }else{
                            try {
                                String msg = "";
                                // 2013: field validation errors with hints per field
                                if(response.getInt("code")==2013){

                                    // Concatenates each field label with its hints followed by
                                    // spaces: data [{"fieldLabel":"A","hints":["x","y"]}] gives
                                    // "Ax y ".
                                    for(int m=0;m<response.getJSONArray("data").length();m++){

                                        msg = msg + response.getJSONArray("data").getJSONObject(m).getString("fieldLabel");
                                        for(int i=0;i<response.getJSONArray("data").getJSONObject(m).getJSONArray("hints").length();i++){
                                            msg = msg + response.getJSONArray("data").getJSONObject(m).getJSONArray("hints").getString(i) + " ";
                                        }

                                    }
                                }else{
                                    // For codes other than 2013 the server's message field is
                                    // shown as is.
                                    msg = response.getString("message");
                                }
                                CustomShowMsgDialog showMsgDialog = new CustomShowMsgDialog(getContext());
                                showMsgDialog.show();
                                showMsgDialog.setContent(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs after every branch, including caught exceptions, so the loading dialog
                    // always closes and the button works again.
                    processLoading.dismiss();
                    isLoading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A network failure or timeout also closes the dialog and clears the flag,
                    // with no message shown.
                    processLoading.dismiss();
                    isLoading = false;
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> headers;
                    // A custom User-Agent is sent only when Constants.Agent is non-empty;
                    // otherwise Volley's default headers are kept.
                    if (!Constants.Agent.equals("")) {
                        headers = new HashMap<String, String>();
                        headers.put("User-Agent", Constants.Agent);
                    } else {
                        headers = super.getHeaders();
                    }
                    return headers;
                }
            };

            // A 60-second timeout with one retry, so the loading dialog can stay up for well over
            // a minute before the error callback runs.
            activityRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

            activityRequest.setTag("tabreinsurance");
            mQueue.add(activityRequest);
        }

    }

    /**
     * Initial company load for the current car's area, called from setUserVisibleHint while the
     * list is empty. Unlike getCompanyByAuto it records the area only on a 200 reply and always
     * builds a new adapter.
     */
    private void getCompany() {

        if(Constants.userAuto.getArea()!=null){


            // 列表属于请求时车辆的地区；回答到达前车辆可能已换成没有地区的车
            final int areaId = Constants.userAuto.getArea().getId();
            Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "companies").buildUpon();
            builder.appendQueryParameter("area",""+areaId);
            builder.appendQueryParameter("renew","true");

            JsonObjectRequest activityRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<org.json.JSONObject>() {
                @Override
                public void onResponse(org.json.JSONObject response) {

                    try {
                        if (response.getInt("code") == 200) {
                            autoAreaId = areaId;
                            List<InsuranceCompany> listCash = JsonParser.parserInsuranceCompany(response.getJSONArray("data").toString());
                            if (listCash != null) {
                                list.addAll(listCash);
                                // A new adapter over the same list resets the selection to
                                // whatever the adapter starts with.
                                autoInfoAdapter = new AutoInfoAdapter(getContext(), list);
                                gridview.setAdapter(autoInfoAdapter);
                                autoInfoAdapter.notifyDataSetChanged();

                            }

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
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {


                    return super.getHeaders();
                }
            };

            activityRequest.setTag("tabreinsurance");
            mQueue.add(activityRequest);

        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Page-view tracking; the start here and the end in onPause must stay paired.
        MobclickAgent.onPageStart("TabAutoInfo"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TabAutoInfo");
    }


    @Override
    public void onDestroyView() {
        // The cached rootView is removed from its old container so the next onCreateView can
        // attach it again without a parent already set.
        super.onDestroyView();

        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops Volley from delivering replies to this fragment after it is
        // destroyed.
        mQueue.cancelAll("tabreinsurance");
    }
}
