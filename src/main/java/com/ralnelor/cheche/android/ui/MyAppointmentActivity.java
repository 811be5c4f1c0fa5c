/*
 * Shows a list of appointments fetched from the server, or an empty-state layout when there are
 * none. onCreate binds the views first and then starts a single GET request, so the response
 * handler finds the list view, empty layout and button already set. The response fills the shared
 * listAppointment, attaches the adapter and wires the button to OrderActivity. The request is
 * tagged so onDestroy can cancel it. The title-bar arrow and the back key both return to
 * MainActivity, and onResume and onPause report page views to the analytics agent.
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.adapter.AppointmentAdapter;
import com.ralnelor.cheche.android.model.Appointment;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * “我的预约”页面
 * 
 */
public class MyAppointmentActivity extends Activity{
	private TextView tvNone;
	private Button btnAppointment;
	private ListView lvAppointment;
	private AppointmentAdapter adapterAppointment;
	/**
	 * Backing data for the adapter, filled only by the response handler, which appends to it.
	 */
	private List<Appointment> listAppointment = new ArrayList<Appointment>();
	/**
	 * Application-wide Volley queue; the same instance adds the request and cancels it by tag in
	 * onDestroy.
	 */
	private RequestQueue mQueue = AppRequestQueue.getInstance()
			.getRequestQueue();
	private LinearLayout layoutNone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setView looks up its views, and setView must run before
		// getAppointment so the callback finds non-null fields.
		setContentView(R.layout.activity_myappointment);
		
		setView();// 初始化界面
		getAppointment();// 获取预约列表
	}

	/**
	 * 初始化界面
	 */
	private void setView() {
		View title = findViewById(R.id.include_myappointment_title);// 设置标题栏
		((TextView) title.findViewById(R.id.tv_titlecommon)).setText("我的预约");
		ImageView imgBack = (ImageView) title
				.findViewById(R.id.img_titlecommon_back);
		imgBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity in the task to the front and finishes
				// the activities above it, this one included, instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		lvAppointment = (ListView)findViewById(R.id.lv_myappointment_appointment);//预约列表
		
		layoutNone = (LinearLayout)findViewById(R.id.llayout_myappointment_showmessage);// 无预约时显示的布局
		btnAppointment = (Button)findViewById(R.id.btn_myappointment_appointment);// 预约按钮
		tvNone = (TextView)findViewById(R.id.tv_myappointment_none);// 无预约时显示的图标
		// The none indicator is a glyph in the icon font, so its text renders as an icon only with
		// this typeface.
		tvNone.setTypeface(Constants.iconfont);
	}
	
	/**
	 * 设置Adapter
	 */
	private void setAdapter(){
		// The adapter wraps the same list object the response handler filled, and it is built only
		// when that list is non-empty.
		adapterAppointment = new AppointmentAdapter(getApplicationContext(),listAppointment);
		lvAppointment.setAdapter(adapterAppointment);
	}
	
	/**
	 * 获取预约列表
	 */
	private void getAppointment(){
		// With size set to 100 the URL becomes RootApiUrl + "appointments?size=100", asking the
		// server for a page of 100 entries.
		Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "appointments").buildUpon();
		builder.appendQueryParameter("size", "100");// 加载预约数
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int code = response.getInt("code");
							// Only a body code of 200 is handled; any other code leaves the page
							// as it is, with neither the list nor the empty layout changed.
							if(code == 200){
								// Expected shape is {code, data:{content:[...]}}; a missing key
								// throws a JSONException, which the catch below swallows after
								// printing it.
								String dataArray = response.getJSONObject("data").getJSONArray("content")// 获取list的JSONArray格式
										.toString();
								listAppointment.addAll(JsonParser.parserAppointment(dataArray));// 解析Json数据传进appointment对象
								// Both branches give the button the same handler that opens
								// OrderActivity; they differ only in whether the adapter is set
								// and whether the empty layout is hidden or shown.
								if(listAppointment.size() > 0){
									setAdapter();
									layoutNone.setVisibility(View.GONE);
									btnAppointment.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View v) {
											Intent intentToOrder = new Intent();
											intentToOrder.setClass(MyAppointmentActivity.this, OrderActivity.class);
											startActivity(intentToOrder);
										}
									});
								}else{
									layoutNone.setVisibility(View.VISIBLE);
									btnAppointment.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View v) {
											Intent intentToOrder = new Intent();
											intentToOrder.setClass(MyAppointmentActivity.this, OrderActivity.class);
											startActivity(intentToOrder);
										}
									});
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}){
				@Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers;
                    // A non-empty Constants.Agent replaces the default headers with a single
                    // User-Agent entry; otherwise the headers from the base request are used.
                    if(!Constants.Agent.equals("")){
                    	headers = new HashMap<String, String>();
                    	headers.put("User-Agent", Constants.Agent);
                    }else{
                    	headers = super.getHeaders();
                    }
                    return headers;
                }
		};
		// 添加到Application唯一的请求队列中
		request.setTag("appointment");
		mQueue.add(request);
	}
	
	/**
	 * 实现结束时activity跳转
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back goes to MainActivity through CLEAR_TOP, as the title-bar arrow does, before the
		// default key handling in super runs.
		case KeyEvent.KEYCODE_BACK: // 用户按下返回时直接跳转到首页
			Intent intentBack = new Intent();
			intentBack.setClass(getApplicationContext(), MainActivity.class);
			intentBack.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentBack);
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 友盟统计数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts on resume and ends on pause, so each visible period is counted
		// under the same page name.
		MobclickAgent.onPageStart("myappointment");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("myappointment");
		MobclickAgent.onPause(this);
		// An event is also logged on every pause, not only when the page is left for good.
		MobclickAgent.onEvent(getApplicationContext(), "myappointment");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the request tagged "appointment" in getAppointment, so Volley does not deliver
		// its response to this destroyed activity.
		mQueue.cancelAll("appointment");
	}
}
