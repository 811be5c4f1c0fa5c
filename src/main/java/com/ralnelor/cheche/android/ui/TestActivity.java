/*
 * Runs a test screen: a pull-to-refresh list with swipe menus shows six fixed labels, and tapping
 * a row fires a test action. One action downloads the area tree from the API and stores it as
 * province, city and county tables in a local database. Another opens a share dialog that sends a
 * screenshot to WeChat or Weibo. onCreate opens the database and registers the WeChat handle, then
 * wires views, adapter, listeners and extra rows in that order. The database handle is used by the
 * area loader and the search helpers, and onDestroy closes it. Refresh and load-more only wait two
 * seconds before stopping the list's spinner.
 */
package com.ralnelor.cheche.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.City;
import com.ralnelor.cheche.android.model.County;
import com.ralnelor.cheche.android.model.Provincial;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.ImageUtils;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.util.ShareUtils;
import com.ralnelor.cheche.android.view.PullToRefreshSwipeMenuListView;
import com.ralnelor.cheche.android.view.ShareDialog;
import com.ralnelor.cheche.android.view.pulltorefresh.RefreshTime;
import com.ralnelor.cheche.android.view.swipemenulistview.SwipeMenu;
import com.ralnelor.cheche.android.view.swipemenulistview.SwipeMenuCreator;
import com.ralnelor.cheche.android.view.swipemenulistview.SwipeMenuItem;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("Registered")
public class TestActivity extends Activity implements
		PullToRefreshSwipeMenuListView.IXListViewListener, IWeiboHandler.Response {

	public String Agent = "{\"cc.dev\":\"HTC 608t\",\"cc.uuid\":\"98f10382-3909-37ce-9f03-1e4eb2f9541b\",\"cc.os\":\"Android\",\"cc.osver\":\"Android 4.1.2\",\"cc.ver\":\"1.1.0\",\"cc.app\":\"cheche\",\"cc.other\":\"00000\"}";
	public String UserPhone = "00000000000";
	
	/**
	 * Declared but never assigned here; testWebSocket has an empty body.
	 */
	private WebSocketClient mWebSocketClient;
	private PullToRefreshSwipeMenuListView lvTest;
	private AppAdapter adapter;
	private List<String> list;
	private Handler mHandler;
	private ImageView imgTest;
	private LinearLayout llayoutCompany;
    /**
     * Requests are added to the app-wide Volley queue from AppRequestQueue rather than a queue
     * owned by this activity.
     */
    private RequestQueue mQueue = AppRequestQueue.getInstance()
			.getRequestQueue();
    
    // 微信接口
	private IWXAPI wxapi = WXAPIFactory.createWXAPI(this, null);
	// 新浪接口
	private IWeiboShareAPI mWeiboShareAPI = null;
	
	// 地址数据库
	private DbUtils dbPLace;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		// The handle must exist before any list action runs, because getAllAreasAlias and the
		// search helpers read and write through it.
		dbPLace = DbUtils.create(this, "area.db");
		
		// 注册到微信
		wxapi.registerApp("WX_APP_ID");

		// The order matters: setAdapter and setListener use lvTest, which findViews assigns, and
		// setView needs llayoutCompany from the same method.
		findViews();
		setAdapter();
		setListener();
		setView();
		
	}

	private void findViews() {
		imgTest = (ImageView) findViewById(R.id.img_test);
		ImageLoader.getInstance().displayImage(
				"file:///storage/sdcard0/DCIM/100MEDIA/IMAG0002_1.jpg",
				imgTest, Constants.optionsImageLoader);
		
		llayoutCompany = (LinearLayout) findViewById(R.id.llayout_company);
		
		lvTest = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_test);

		// SwipeMenu
		lvTest.setPullRefreshEnable(true);
		// This activity receives onRefresh and onLoadMore, since it implements the list's listener
		// interface.
		lvTest.setXListViewListener(this);

		// Created on the UI thread, so the runnables posted in onRefresh and onLoadMore run there
		// and may touch the list.
		mHandler = new Handler();

		// The creator builds two buttons for each row in add order, so "Open" is menu index 0 and
		// the delete icon is index 1; onMenuItemClick relies on these indexes.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("Open");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_launcher);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		lvTest.setMenuCreator(creator);

	}

	private void setAdapter() {
		list = new ArrayList<String>();
		list.add("获取可用优惠券");
		list.add("上传图片");
		list.add("done查询默认、全面、经济套餐");
		list.add("选中报价，持久化相关参数");
		list.add("获取推荐报价列表(非登陆状态)");
		list.add("所有地区");
		// AppAdapter reads the shared list field directly, so removing from list and then calling
		// notifyDataSetChanged updates the rows.
		adapter = new AppAdapter();
		lvTest.setAdapter(adapter);
	}

	private void setListener() {
		lvTest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are shifted down by one, so the row at position 0, the pull-to-refresh
				// header slot, never matches a case. The sixth label ("所有地区") is at position 6,
				// which becomes case 5.
				switch (position - 1) {
				case 5:
					Toast.makeText(getApplicationContext(), "触发",
							Toast.LENGTH_SHORT).show();
					
					getAllAreasAlias();
					break;
				// Matches only when the clicked position is 10. Each dialog button takes a new
				// screenshot of this activity at click time.
				case 9:
					
					final ShareDialog shareDialog = new ShareDialog(TestActivity.this);
					shareDialog.show();
					shareDialog.setOnDialogClickLeft(new ShareDialog.OnDialogClickLeft() {
						@Override
						public void onClick(View v) {
							ShareUtils.shareImgToWxFriends(wxapi, ImageUtils.takeScreenShot(TestActivity.this));
						}
					});
					shareDialog.setOnDialogClickMiddle(new ShareDialog.OnDialogClickMiddle() {
						@Override
						public void onClick(View v) {
							ShareUtils.shareImgToWxTimeLine(wxapi, ImageUtils.takeScreenShot(TestActivity.this));
						}
					});
					shareDialog.setOnDialogClickRight(new ShareDialog.OnDialogClickRight() {
						@Override
						public void onClick(View v) {
							ShareUtils.shareImgToSina(TestActivity.this, mWeiboShareAPI);
						}
					});
					
					break;
				}
			}
		});

		lvTest.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// index follows the add order in the SwipeMenuCreator: 0 is "Open" and does
				// nothing, 1 is the delete item.
				switch (index) {
				case 0:
					break;
				case 1:
					// delete
					list.remove(position);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		});

		// set SwipeListener
		lvTest.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		// 0: 成功, 1: 取消, 2: 失败
		switch (baseResponse.errCode) {
		case 0:
			Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(getApplicationContext(),
					"分享失败" + "Error Message: " + baseResponse.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		}
		
	}
	
	private void setView() {
		LayoutInflater mInflater = LayoutInflater
				.from(getApplicationContext());
		
		// Inflating with attachToRoot false returns the row itself, which is then added by hand,
		// giving nine copies of item_testcompelete stacked in llayoutCompany.
		for (int i = 0; i < 9; i++) {
			View view = mInflater.inflate(R.layout.item_testcompelete, llayoutCompany, false);
			EditText et_autoinfo_owner = (EditText) view.findViewById(R.id.et_autoinfo_owner);
			llayoutCompany.addView(view);
		}
	}

	private void testWebSocket() {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbPLace.close();
	}
	
	private void getAreas() {
		RequestParams params = new RequestParams(); 
		// Sends versionMillis as 0, the same value getAllAreasAlias puts in its query string.
		params.addBodyParameter("versionMillis", "0");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, Constants.RootApiUrl + "areas/list",
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				}
		);
	}
	
	private void searchCity(int i) {
		try {
			// Loads every City row first, then the ones whose id lies strictly between i and i +
			// 10000. For i = 140000 that is ids 140001 to 149999.
			List<City> city = dbPLace.findAll(Selector
					.from(City.class));
			
			Log.e("山西省", city.toString());
			
			List<City> city1 = dbPLace.findAll(Selector.from(City.class).where(WhereBuilder.b("id", ">", i).and("id", " < ", i + 10000)));

			Log.e("山西省", city1.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void searchCounty(int i) {
		try {
			// Selects counties with ids strictly between i and i + 100, sorted by id. For i =
			// 130100 that is 130101 to 130199.
			List<County> county = dbPLace.findAll(Selector
					.from(County.class)
					.where(WhereBuilder.b("id", ">", i).and("id", " < ", i + 100)).orderBy("id"));
			Log.e("石家庄市", county.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getAllAreasAlias() {
		// Builds a GET URL with versionMillis=0 as a query parameter. The response is processed on
		// the main thread by Volley's listener.
		Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "areas/").buildUpon();
		builder.appendQueryParameter("versionMillis", "0");
		JsonObjectRequest qutesRequest = new JsonObjectRequest(Request.Method.GET,
				builder.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("获取地区：", response.toString());
						
						try {
							int reqCode = response.getInt("code");
							if (reqCode == 200) {
								String data = response.getJSONObject("data")
										.getString("areaList");
								// getString on an empty JSON array yields "[]". An empty list
								// therefore leaves the stored tables untouched instead of wiping
								// them.
								if (data.equals("[]")) {
									Log.e("为空", "weikong");
								} else {
									// The three tables are cleared before anything is saved, so a
									// later failure leaves them partly filled rather than holding
									// the old data.
									if (dbPLace.tableIsExist(Provincial.class)) {
										dbPLace.deleteAll(Provincial.class);
									}
									if (dbPLace.tableIsExist(City.class)) {
										dbPLace.deleteAll(City.class);
									}
									if (dbPLace.tableIsExist(County.class)) {
										dbPLace.deleteAll(County.class);
									}
									JSONArray jsonArray = response
											.getJSONObject("data")
											.getJSONArray("areaList");

									// 获取全部省份
									List<Provincial> listProvincial = JsonParser
											.parserProvincial(jsonArray
													.toString());
									// Each saveAll has its own catch, so a database error in one
									// batch logs and lets the remaining provinces, cities and
									// counties still be saved.
									try {
										dbPLace.saveAll(listProvincial);
									} catch (DbException e) {
										e.printStackTrace();
									}

									// 获取省份下的全部城市
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONArray jsonArray2 = jsonArray
												.getJSONObject(i).getJSONArray(
														"children");
										// 保存本省份全部城市
										try {
											dbPLace.saveAll(JsonParser
													.parserCity(jsonArray2
															.toString()));
										} catch (DbException e) {
											e.printStackTrace();
										}

										// 获取城市下面的地区列表并保存（地区下没有children字段）
										for (int j = 0; j < jsonArray2.length(); j++) {
												try {
													dbPLace.saveAll(JsonParser
															.parserCounty(jsonArray2.getJSONObject(j)
																	.getJSONArray("children").toString()));
												} catch (DbException e) {
													e.printStackTrace();
												}
										}
									}

								}
							}
						} catch (Exception e) {
							Log.e("JSONException", e.toString());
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
				// When Constants.Agent is non-empty, the returned map replaces Volley's default
				// headers and carries only User-Agent.
				if (!Constants.Agent.equals("")) {
					HashMap<String, String> header = new HashMap<String, String>();
					// APP标识
					header.put("User-Agent", Constants.Agent);
					return header;
				} else {
					return super.getHeaders();
				}
			}
		};
		// The tag lets the queue cancel this request as a group through cancelAll("areasAlias").
		qutesRequest.setTag("areasAlias");
		mQueue.add(qutesRequest);
	}
	
	class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a fresh view is inflated; a recycled convertView already carries its ViewHolder
			// in its tag.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_test, null);
				// The constructor stores itself with setTag, so the instance is not kept here and
				// getTag below retrieves it.
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.tv_name.setText(list.get(position));
			return convertView;
		}

		class ViewHolder {
			ImageView iv_icon;
			TextView tv_name;

			public ViewHolder(View layout) {
				iv_icon = (ImageView) layout.findViewById(R.id.iv_icon);
				tv_name = (TextView) layout.findViewById(R.id.tv_name);
				layout.setTag(this);
			}
		}
	}

	/**
	 * Converts dp to pixels with the screen density and truncates toward zero. At density 2.0, 90
	 * dp gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void onLoad() {
		// Reads back the time saved by onRefresh and shows it in the header before the spinner
		// stops.
		lvTest.setRefreshTime(RefreshTime
				.getRefreshTime(getApplicationContext()));
		lvTest.stopRefresh();

	}

	@Override
	public void onRefresh() {
		// 延时后记录刷新时间并结束刷新
		mHandler.postDelayed(new Runnable() {

			public void run() {
				// Month-day hour:minute in the default locale. It is saved before onLoad runs, so
				// the header shows the time of this refresh.
				SimpleDateFormat df = new SimpleDateFormat(
						"MM-dd HH:mm", Locale.getDefault());
				RefreshTime
						.setRefreshTime(getApplicationContext(), df.format(new Date()));
				onLoad();
			}
		}, 2000L);
	}

	@Override
	public void onLoadMore() {
		// 延时后结束加载
		mHandler.postDelayed(new Runnable() {
			// Only stops the spinner after the delay; no rows are added.
			public void run() {
				onLoad();
			}
		}, 2000L);
	}

	public int Add(int a, int b) {
		// Returns a plus twice b, so Add(3, 4) gives 11.
		return a+2*b;
	}
	
	public void testing(int b) {
		
		
	}
}
