/*
 * Bottom-sheet dialog that lists the user's Auto entries page by page from the users/auto
 * endpoint. onCreate lays out the window, binds the views, adapter and listeners, then requests
 * page 0. Each successful response appends to listAutos, and a pull-up load-more requests the next
 * page while fewer than total rows have been fetched. isLoading and autosRequest track the request
 * in flight, and refreshDatas uses them to restart from page 0.
 */
package com.ralnelor.cheche.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.adapter.UserAutosAdapter;
import com.ralnelor.cheche.android.model.Auto;
import com.ralnelor.cheche.android.ui.LoginActivity;
import com.ralnelor.cheche.android.ui.UploadImageActivity;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAutoDialog extends Dialog {

	/**
	 * Shared Volley queue from AppRequestQueue; each fetch is added to it.
	 */
	private RequestQueue mQueue = AppRequestQueue.getInstance().getRequestQueue();
	private List<Auto> listAutos = new ArrayList<Auto>();
	private UserAutosAdapter adapterAuto;
	
	private int page = 0;//当前显示的页数
	private int total=0;//数据总条数
	
	private Button btnLeft;
	private Button btnRight;
	
	private TextView tvShow;
	private XListView lvAutos;
	
	/**
	 * Bound to the looper of the thread that constructs the dialog. The delayed load-more check
	 * runs there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set when getAutos starts and cleared by the response or error handler. Load-more does not
	 * fetch while it is set.
	 */
	private boolean isLoading = false;
	private Request<JSONObject> autosRequest;//最近一次发出的取车辆请求
	
	private Context mContext;
	
    private OnDialogClickLeft onDialogClickLeft;
    private OnDialogClickRight onDialogClickRight;

    private OnItemClick onItemClickListener;
	
    public interface OnItemClick{
    	public void onClick(Auto auto);
    }
    public interface OnDialogClickLeft{
    	public void onClick(View v);
    }
    public interface OnDialogClickRight{
    	public void onClick(View v, int index);
    }
    
    public void setOnDialogClickLeft(OnDialogClickLeft onDialogClickLeft){
    	this.onDialogClickLeft=onDialogClickLeft;
    }
    public void setOnDialogClickRight(OnDialogClickRight onDialogClickRight){
    	this.onDialogClickRight=onDialogClickRight;
    }
    public void setOnItemClickListener(OnItemClick onItemClick){
    	this.onItemClickListener=onItemClick;
    }
	/**
	 * 构造方法
	 * @param context 当前activity
	 */
	public UserAutoDialog(Context context) {
		super(context, R.style.dialog_common);
		this.mContext=context;
	}
	
	/**
	 * 刷新数据方法，外部调用dialog时重新获取数据
	 */
	public void refreshDatas(){
		// Resets paging and fetches again from page 0. Responses update the list views, so this
		// must not run before onCreate. A page-0 request still running (the one onCreate starts
		// when show() creates the dialog) is not sent a second time. A later page still running
		// is cancelled, so its reply is not added to the cleared list.
		if (isLoading && page == 0) {
			return;
		}
		if (autosRequest != null) {
			autosRequest.cancel();
		}
		page = 0;
		total=0;
		listAutos.clear();
		getAutos();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_userauto);
		
		//配置DIALOG界面
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setAttributes(lp);
		
		findViews();
		setAdapter();
		setListener();
		
		
		//获取数据
		getAutos();
	}
	/**
	 * 构建界面控件
	 */
	private void findViews(){
		tvShow=(TextView)findViewById(R.id.tv_buyautoins_showauto);
		lvAutos=(XListView)findViewById(R.id.lv_buyautoins_showauto);

		// Pull-to-refresh is off, so only pull-up load-more drives paging.
		lvAutos.setPullRefreshEnable(false);
		lvAutos.setPullLoadEnable(true);

		btnLeft=(Button)findViewById(R.id.btn_buyautoins_newauto);
		btnRight=(Button)findViewById(R.id.btn_buyautoins_takephoto);
		
	}
	/**
	 * 添加页面适配器
	 */
	private void setAdapter(){
		adapterAuto = new UserAutosAdapter(mContext,listAutos);
		lvAutos.setAdapter(adapterAuto);
	}
	/**
	 * 设置监听事件
	 */
	private void setListener(){
		//listview控件条目的点击设置效果
		lvAutos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismisses first, so the listener runs with the dialog already closed.
				dismiss();
				if(onItemClickListener!=null){
					// The click position is one more than the list index, so position 1 maps to
					// the first entry in listAutos.
					onItemClickListener.onClick(listAutos.get(position-1));
				}
			}
		});
		//按钮左边设置
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button does not dismiss the dialog; the listener decides.
				if(onDialogClickLeft!=null){
					onDialogClickLeft.onClick(v);
				}
			}
		});
		//按钮右边设置
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent=new Intent();
				// With an empty UserPhone, the user goes to LoginActivity with prePage set to
				// "uploadimg". Otherwise the user goes straight to UploadImageActivity.
				if(Constants.UserPhone.equals("")){
					intent.setClass(mContext, LoginActivity.class);
					intent.putExtra("prePage", "uploadimg");
				}else{
					intent.setClass(mContext, UploadImageActivity.class);
				}
				mContext.startActivity(intent);
			}
		});
		//上拉加载更多数据
		lvAutos.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// The check runs 1.5 s after the pull. Example with total 23: pages 0, 1 and 2
				// load. Then page is 3, 30 < 23 is false, and the footer stops.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						// page counts the pages fetched, and 10 matches the size sent in getAutos.
						if (page * 10 < total&&!isLoading) {
							getAutos();
						} else {
							L.e("stopLoadMore()", "page="+page+",total="+total+",isloading="+isLoading);
							lvAutos.stopLoadMore();
						}
					}
				}, 1500);
			}
		});
	}
	
	/**
	 * 获取用户车辆数据
	 */
	private void  getAutos(){
		isLoading = true;
		// For page 2 the URL ends in users/auto?page=2&size=10.
		Uri.Builder builder =Uri.parse(Constants.RootApiUrl + "users/auto").buildUpon();  
		builder.appendQueryParameter("page", ""+page);
		builder.appendQueryParameter("size", "10");
        JsonObjectRequest activityRequest = new JsonObjectRequest(
        		Request.Method.GET,builder.toString(),null,
                new Response.Listener<JSONObject>(){

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only code 200 changes total or the list. Other codes still fall
							// through to stop loading.
							if(response.getInt("code")==200){
								// total is read again from every response, so it follows the
								// server's latest count.
								total=response.getJSONObject("data").getInt("totalElements");
								List<Auto> listCash = JsonParser.parserAutolist(response.getJSONObject("data").getJSONArray("content").toString());
								// page advances only when items arrived. After an empty page, the
								// next load-more asks for the same page again if page*10 < total.
								if(listCash!=null&&listCash.size()>0){
									listAutos.addAll(listCash);
									adapterAuto.notifyDataSetChanged();
									page++;
								}
								// An empty list hides the list view and shows tvShow in its place.
								if(listAutos.size()>0){
									lvAutos.setVisibility(View.VISIBLE);
									tvShow.setVisibility(View.GONE);
								}else{
									lvAutos.setVisibility(View.GONE);
									tvShow.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							// A parse failure is only printed. The handler then still stops
							// loading below.
							e.printStackTrace();
						}
						// Reached on every success path, so the footer stops and isLoading clears
						// even when the JSON was bad.
						lvAutos.stopLoadMore();
						isLoading = false;
					}
                }
        , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {L.e("");
                    	// page and the list stay unchanged, so the next load-more retries the same
                    	// page.
                    	lvAutos.stopLoadMore();
                    	isLoading = false;
                    }
                }){
      
            /**
             * 设置User-Agent请求头
             */
            @Override
    		public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = null;
                // A non-empty Agent replaces the default headers with a map holding only
                // User-Agent.
                if (!Constants.Agent.equals("")) {
                    headers = new HashMap<String, String>();
                    headers.put("User-Agent", Constants.Agent);
                } else {
                    headers = super.getHeaders();
                }
                return headers;
            }
        };
        // The tag "myauto" lets a cancelAll by tag on the queue reach these requests.
        activityRequest.setTag("myauto");
        // 60 s timeout with one retry. A backoff multiplier of 1.0 keeps the retry at 60 s too.
        activityRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        
        // RequestQueue.add returns the request it was given. It is kept so refreshDatas can cancel
        // it.
        autosRequest = mQueue.add(activityRequest);
	
	}
}
