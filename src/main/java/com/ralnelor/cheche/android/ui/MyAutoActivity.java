/*
 * Shows the signed-in user's vehicles, fetched 10 at a time from the users/auto endpoint with
 * Volley and appended to mAutoList, which AutoAdapter renders. onResume clears the list and
 * requests page 0; pulling up calls onLoadMore, which after a delay calls getDatas again while
 * page * 10 is below the server total and no load is running. Deletes start from the swipe menu or
 * a row's delete button and remove the row at that position once the server answers 200. Requests
 * are tagged "myauto" so onDestroy can cancel any still pending, and both the back icon and the
 * back key return to MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.Auto;
import com.ralnelor.cheche.android.model.OpenArea;
import com.ralnelor.cheche.android.model.SupplementInfo;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.view.PullToRefreshSwipeMenuListView;
import com.ralnelor.cheche.android.view.swipemenulistview.SwipeMenu;
import com.ralnelor.cheche.android.view.swipemenulistview.SwipeMenuCreator;
import com.ralnelor.cheche.android.view.swipemenulistview.SwipeMenuItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAutoActivity extends Activity implements
		PullToRefreshSwipeMenuListView.IXListViewListener {

	private PullToRefreshSwipeMenuListView mListView;
	private AutoAdapter mAdapter;
	private List<Auto> mAutoList = new ArrayList<Auto>();
	private Button btnAdd;
	private RelativeLayout rlayoutAdd;
	private LinearLayout llayoutmessage;
	private TextView tvNone;
	/**
	 * True from the start of getDatas until its success or error callback, so onLoadMore never
	 * sends a second page request while one is in flight.
	 */
	private boolean isLoading = false;
	/**
	 * Zero-based index of the next page to request; it moves on only after a non-empty page
	 * arrives and is reset to 0 in onResume.
	 */
	private int page = 0;
	/**
	 * totalElements from the latest list response. With total 25, pages 0, 1 and 2 are fetched;
	 * then page is 3, 3 * 10 = 30 is not below 25, and loading stops.
	 */
	private int total = 0;
	/**
	 * Created on the main thread in findViews; onLoadMore uses it to run its page check after a
	 * delay.
	 */
	private Handler mHandler;
	/**
	 * Shared target that getAreaSupplementInfo fills with the supplement field list before passing
	 * it to gotoAutoElements.
	 */
	private OpenArea openArea = new OpenArea();
	private Request<JSONObject> listRequest;//最近一次发出的取车辆列表请求

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myauto);
		findViews();
		setAdapter();
		setListener();
	}

	private void findViews() {
		View titleLayout = this.findViewById(R.id.include_myauto_title);
		((TextView) titleLayout.findViewById(R.id.tv_titlecommon)).setText("我的车辆");
		ImageView imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MainActivity.class);
				// With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
				// this one included, are finished instead of a new copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		rlayoutAdd = (RelativeLayout) this.findViewById(R.id.rlayout_myauto_add);
		llayoutmessage = (LinearLayout) this.findViewById(R.id.llayout_myauto_showmessage);
		tvNone = (TextView) this.findViewById(R.id.tv_myauto_none);
		tvNone.setTypeface(Constants.iconfont);
		btnAdd = (Button) this.findViewById(R.id.btn_myauto_add);
		mListView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.lv_myauto_auto);
		// Only pull-up paging is enabled, which is why onRefresh can stay empty.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mHandler = new Handler();

		// Each row's swipe menu gets a single 90dp red "delete" item, so the menu click listener
		// only ever sees index 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
	}

	private void setAdapter() {
		mAdapter = new AutoAdapter();
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Requests page number `page` with size 10 and appends the parsed vehicles; the success and
	 * error callbacks both clear isLoading and end the list footer's loading state.
	 */
	private void getDatas() {
		isLoading = true;
		Uri.Builder builder = Uri.parse(
				Constants.RootApiUrl + "users/auto").buildUpon();
		builder.appendQueryParameter("page", page + "");
		builder.appendQueryParameter("size", "10");
		JsonObjectRequest activityRequest = new JsonObjectRequest(Request.Method.GET,
				builder.toString(), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Only code 200 changes the list; any other code leaves it as it was, but
					// still falls through to clear isLoading below.
					if (response.getInt("code") == 200) {
						List<Auto> listCash = JsonParser
								.parserAutolist(response.getJSONObject("data")
										.getJSONArray("content").toString());
						total = response.getJSONObject("data").getInt(
								"totalElements");
						// page is bumped only when the page held vehicles, so an empty page is
						// asked for again on the next load rather than skipped.
						if (listCash != null && listCash.size() > 0) {
							mAutoList.addAll(listCash);
							mAdapter.notifyDataSetChanged();
							page++;
						}

						// Toggles between the list and the empty-message layout based on the whole
						// list, not just this page.
						if (mAutoList.size() > 0) {
							mListView.setVisibility(View.VISIBLE);
							llayoutmessage.setVisibility(View.GONE);
						} else {
							mListView.setVisibility(View.GONE);
							llayoutmessage.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try so a JSON parse failure still ends the loading state.
				isLoading = false;
				mListView.stopLoadMore();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				isLoading = false;
				mListView.stopLoadMore();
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
		activityRequest.setTag("myauto");
		// add returns the queued request; keeping it lets onResume cancel a reply that would
		// otherwise land in the freshly cleared list.
		listRequest = AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
	}

	/**
	 * Sends an HTTP DELETE with the id both in the path and as a query parameter; on code 200 the
	 * row at the captured position is removed. Errors are ignored, so the row stays.
	 */
	private void deleteAuto(String id, final int position) {
		Uri.Builder builder = Uri.parse(
				Constants.RootApiUrl + "autos/" + id).buildUpon();
		builder.appendQueryParameter("id", id);
		JsonObjectRequest activityRequest = new JsonObjectRequest(
				Request.Method.DELETE, builder.toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("code") == 200) {
								mAutoList.remove(position);
								mAdapter.notifyDataSetChanged();
								// Deleting the last vehicle switches to the empty-message layout,
								// mirroring getDatas.
								if(mAutoList.size()==0){
									mListView.setVisibility(View.GONE);
									llayoutmessage.setVisibility(View.VISIBLE);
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
		activityRequest.setTag("myauto");
		AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
	}

	private void setListener() {
		// The add layout and the add button both open NewautoActivity with no extras, which is the
		// create case; editing passes "editauto" instead.
		rlayoutAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyAutoActivity.this, NewautoActivity.class);
				MyAutoActivity.this.startActivity(intent);
			}
		});
		
		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyAutoActivity.this, NewautoActivity.class);
				MyAutoActivity.this.startActivity(intent);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list positions are offset by one for the header view
				if (mAutoList.get(position - 1).getArea() != null) {
					// Rows whose vehicle has no area do nothing when tapped; otherwise a new
					// OpenArea is built from the vehicle area's id, name and short code and sent
					// under "areas".
					OpenArea area = new OpenArea(mAutoList.get(position - 1).getArea().getId(),
							mAutoList.get(position - 1).getArea().getName(), mAutoList.get(position - 1).getArea().getShortCode());
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							BuyAutoInsActivity.class);
					intent.putExtra("TAG", "MyAutoActivity");
					Bundle bundle = new Bundle();
					bundle.putSerializable("areas", area);
					intent.putExtras(bundle);
					// The plate number is sent with the area short code removed. For plate "XY123"
					// and short code "XY" the extra is "123"; String.replace removes every
					// occurrence, not only a leading one.
					intent.putExtra("plateNo", mAutoList.get(position - 1)
							.getLicensePlateNo().replace(mAutoList.get(position - 1).getArea().getShortCode(), ""));
					MyAutoActivity.this.startActivity(intent);
				}
			}
		});

		mListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// position is used directly as an index into mAutoList, with no header offset.
				switch (index) {
				case 0:
					deleteAuto("" + mAutoList.get(position).getId(), position);
					break;
				}

			}
		});
	}
	
	/**
	 * Looks up which extra vehicle fields the city needs, stores the list in the shared openArea
	 * (null when the server returns none) and then opens AutoElementsActivity for the vehicle at
	 * position.
	 */
	private void getAreaSupplementInfo(final int position, final String cityCode){
		Uri.Builder builder = Uri.parse(
				Constants.RootApiUrl + "autos/supplementInfo").buildUpon();
		builder.appendQueryParameter("cityCode", cityCode);
		JsonObjectRequest activityRequest = new JsonObjectRequest(Request.Method.GET,
				builder.toString(), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("code") == 200) {
								List<SupplementInfo> list = JsonParser.parserSupplementInfo(response
										.getJSONArray("data").toString());
								if(list!=null && list.size()>0){
									openArea.setSupplementInfo(list);
								}else{
									openArea.setSupplementInfo(null);
								}
								
								gotoAutoElements(mAutoList.get(position), openArea);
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
		activityRequest.setTag("myauto");
		AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
	}
	
	/**
	 * Opens AutoElementsActivity when the city needs a field the vehicle lacks; otherwise stores
	 * the vehicle in Constants.userAuto and Constants.cacheAuto and opens QuoteActivity. The
	 * openArea parameter hides the field of the same name.
	 */
	private void checkSupplementInfo(final Auto auto, String cityCode, final OpenArea openArea){
		Uri.Builder builder = Uri.parse(
				Constants.RootApiUrl + "autos/supplementInfo").buildUpon();
		builder.appendQueryParameter("cityCode", cityCode);
		JsonObjectRequest activityRequest = new JsonObjectRequest(Request.Method.GET,
				builder.toString(), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("code") == 200) {
								List<SupplementInfo> list = JsonParser.parserSupplementInfo(response
										.getJSONArray("data").toString());
								if(list!=null && list.size()>0){
									openArea.setSupplementInfo(list);
									// Only two field paths are checked: "auto.autoType.code" is
									// missing when the type or its code is null, and
									// "auto.enrollDate" when the enroll date is null. The first
									// missing one returns early, so QuoteActivity is not started.
									for(int i=0;i<openArea.getSupplementInfo().size();i++){
										if(openArea.getSupplementInfo().get(i).getFieldPath().equals("auto.autoType.code")){
											if(auto.getAutoType()==null){
												gotoAutoElements(auto, openArea);
												return;
											}else if(auto.getAutoType().getCode()==null){
												gotoAutoElements(auto, openArea);
												return;
											}
										}
										if(openArea.getSupplementInfo().get(i).getFieldPath().equals("auto.enrollDate")){
											if(auto.getEnrollDate()==null){
												gotoAutoElements(auto, openArea);
												return;
											}
										}
									}
									
									
									
									Constants.userAuto = auto;
									Constants.cacheAuto = auto;
									Intent intent = new Intent();
									intent.putExtra("ActivityTAG", "MyAutoActivity");
									intent.setClass(getApplicationContext(), QuoteActivity.class);
									startActivity(intent);
								}else{
									Constants.userAuto = auto;
									Constants.cacheAuto = auto;
									Intent intent = new Intent();
									intent.putExtra("ActivityTAG", "MyAutoActivity");
									intent.setClass(getApplicationContext(), QuoteActivity.class);
									startActivity(intent);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or server error the user is sent to BuyAutoInsActivity with
						// no extras.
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
		activityRequest.setTag("myauto");
		AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
	}
	
	/**
	 * Sets Constants.userAuto and hands the area to AutoElementsActivity under the "openArea" key.
	 */
	private void gotoAutoElements(Auto auto, OpenArea areas){
		Constants.userAuto = auto;
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("openArea", areas);
		intent.putExtras(mBundle);
		intent.setClass(getApplicationContext(), AutoElementsActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The check runs 2000 ms later on the main thread. If every page is loaded or a load is
		// already running, the footer is only stopped.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (page * 10 < total && !isLoading) {
					getDatas();
				} else {
					mListView.stopLoadMore();
				}
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by the shared "myauto" tag drops list, delete and supplement requests alike,
		// so no callback touches this activity's views after it is destroyed.
		AppRequestQueue.getInstance().getRequestQueue().cancelAll("myauto");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back opens MainActivity with CLEAR_TOP and then still passes the event to the
		// superclass.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Reads mAutoList directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class AutoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAutoList.size();
		}

		@Override
		public Auto getItem(int position) {
			return mAutoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_myauto, null);
				// The ViewHolder constructor stores itself as the view's tag, which the getTag
				// cast below depends on.
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.tvNo.setText(mAutoList.get(position).getLicensePlateNo());
			holder.tvOwner.setText(mAutoList.get(position).getOwner());
			// The selection mark is always hidden on this screen.
			holder.imgChoose.setVisibility(View.INVISIBLE);

			// Listeners are set again on every bind because a recycled row view can now show a
			// different position.
			holder.btnEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), NewautoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("editauto", mAutoList.get(position));
					intent.putExtras(bundle);
					MyAutoActivity.this.startActivity(intent);
				}
			});

			holder.btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteAuto("" + mAutoList.get(position).getId(), position);
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView tvNo;
			TextView tvOwner;
			ImageView imgChoose;
			Button btnEdit;
			Button btnDelete;

			public ViewHolder(View view) {
				tvNo = (TextView) view.findViewById(R.id.tv_myauto_no);
				tvOwner = (TextView) view.findViewById(R.id.tv_myauto_owner);
				imgChoose = (ImageView) view.findViewById(R.id.img_myauto_choose);
				btnEdit = (Button) view.findViewById(R.id.btn_item_myauto_edit);
				btnDelete = (Button) view.findViewById(R.id.btn_item_myauto_delete);
				view.setTag(this);
			}
		}
	}

	/**
	 * Converts dp to pixels with the screen density and truncates; at density 2.0, dp2px(90) gives
	 * 180.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("myauto");
		MobclickAgent.onResume(this);
		// Every resume, including the return from adding or editing a vehicle, drops the list and
		// reloads from page 0.
		page = 0;
		mAutoList.clear();
		mAdapter.notifyDataSetChanged();
		if (listRequest != null) {
			listRequest.cancel();//还没回来的旧请求不再追加到清空后的列表
		}
		getDatas();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Ends the page timing started in onResume and also records a "myauto" event with the
		// analytics library.
		MobclickAgent.onPageEnd("myauto");
		MobclickAgent.onPause(this);
		MobclickAgent.onEvent(getApplicationContext(), "myauto");
	}

}
