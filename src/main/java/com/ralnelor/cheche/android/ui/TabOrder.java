/*
 * Lists the user's orders under three tabs: unpaid (status 1,2), paid (status 5) and all (status 1
 * to 10), each filled page by page from the orders API. Views, lists, page counters, the selected
 * tab and the loading flag are static, so every instance shares them and the static setBtnSelector
 * and getMyOrders need no instance. onStart binds the views, then setBtnSelector marks a tab, asks
 * getMyOrders for its next page and shows what that list already holds; the response appends the
 * page and advances the counter. Refresh, onResume with isNeedRefresh and onDestroyView reset
 * counters and lists, while load-more asks for the next page.
 */
package com.ralnelor.cheche.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.CheCheApplication;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.Policy;
import com.ralnelor.cheche.android.model.UserOrder;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.util.L;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.ralnelor.cheche.android.view.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TabOrder extends Fragment implements XListView.IXListViewListener {

    /**
     * Set true when getMyOrders queues a request and false again in both of its listeners; shared
     * by all instances, it stops load-more and a repeated tap on the same tab from sending a
     * second request.
     */
    private static boolean isLoading = false;

    /**
     * Static so the static setBtnSelector and getMyOrders can reach it; it holds a reference to
     * one of the three lists below, swapped by setDatas.
     */
    @SuppressLint("StaticFieldLeak")
    private static MyOrderAdapter adapterOrder;

    // 加载提示框
    @SuppressLint("StaticFieldLeak")
	private static ProcessLoading processLoading;

    @SuppressLint("StaticFieldLeak")
    private static XListView lvOrder;

    @SuppressLint("StaticFieldLeak")
    private static Button btnUnPay, btnPaied, btnAll;

    @SuppressLint("StaticFieldLeak")
	private static LinearLayout layoutMsg;// 订单列表为空时显示

    /**
     * Each list keeps the pages fetched so far for its tab, appended in arrival order; being
     * static, they outlive any one instance until cleared.
     */
    private static List<UserOrder> listUnPay = new ArrayList<>();// 待付款订单
    private static List<UserOrder> listPayed = new ArrayList<>();
    private static List<UserOrder> listAll = new ArrayList<>();// 所有订单

    private TextView tvNone;// 订单列表为空时显示

    /**
     * 1 unpaid, 2 paid, 3 all; it starts at 1 and is kept across instances, so a new view reopens
     * the last tab.
     */
    private static int selector = 1;// 当前选择列表类型

    private View rootView;

    /**
     * Next page number to request: index 0 unpaid, 1 paid, 2 all; pages start at 0 and a counter
     * only moves when a non-empty page arrives.
     */
    private static int[] orderPages = {0, 0, 0};

    /**
     * Checked and cleared in onResume; when true, all lists are emptied and the selected tab
     * reloads from page 0.
     */
    public static boolean isNeedRefresh = false;

    /**
     * Runs the delayed load-more; its callbacks are dropped in onDestroyView.
     */
    private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// onDestroyView empties the lists and drops the view, so a later onCreateView inflates a new
		// one and onStart binds it and loads it again.
		if(rootView == null){
			// Inflated without a parent; onDestroyView removes it from its container and drops it.
			rootView = inflater.inflate(R.layout.activity_myorder, null);
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
        // The static views may be another instance's (another screen of orders, or one already
        // destroyed): this instance's views are bound instead and the lists start over.
        if (lvOrder != rootView.findViewById(R.id.lv_myorder)) {
            orderPages[0] = 0;
            orderPages[1] = 0;
            orderPages[2] = 0;
            clear();
            isLoading = false;
            // findViews must run first because setAdapter needs lvOrder, and setBtnSelector needs
            // the buttons, layoutMsg and the adapter; with isLoading just cleared and the counters
            // at 0, it always requests page 0 of the selected tab.
            findViews();
            setAdapter();
            setBtnSelector(selector);
            setListener();
        }
	}

    private void findViews() {
		// Kept in a static field so the static request path can show and dismiss it; it is built
		// on this fragment's context.
		processLoading = new ProcessLoading(getContext(),"正在请求...");
		
		lvOrder = (XListView) getView().findViewById(R.id.lv_myorder);
		lvOrder.setPullRefreshEnable(true);
		lvOrder.setPullLoadEnable(true);
		lvOrder.setXListViewListener(this);
		lvOrder.setOnItemClickListener(null);

        btnUnPay = (Button) getView().findViewById(R.id.btn_myorder_unpay);
        btnPaied = (Button) getView().findViewById(R.id.btn_myorder_paied);
        btnAll = (Button) getView().findViewById(R.id.btn_myorder_all);
        layoutMsg = (LinearLayout) getView().findViewById(R.id.llayout_myorder_showmessage);

        tvNone = (TextView) getView().findViewById(R.id.tv_myorder_none);
        // tvNone is drawn with the icon font held in Constants.iconfont.
        tvNone.setTypeface(Constants.iconfont);
	}

    private void setAdapter() {

		// The adapter starts on the unpaid list; setBtnSelector and the responses switch it with
		// setDatas.
		adapterOrder = new MyOrderAdapter(CheCheApplication.getContext(), listUnPay);
		lvOrder.setAdapter(adapterOrder);
	}

    private void setListener() {

        btnUnPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty Constants.UserPhone sends the tap to LoginActivity, and the tab only
                // changes when a phone is set; the other two buttons follow the same rule.
                if (Constants.UserPhone.equals("")) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    setBtnSelector(1);
                }
            }
        });

        btnPaied.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Constants.UserPhone.equals("")) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    setBtnSelector(2);
                }
            }
        });

        btnAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Constants.UserPhone.equals("")) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    setBtnSelector(3);
                }
            }
        });
	}

	/**
	 * 设置历史订单按钮的样式
	 * 
	 * @param style 1 待付款, 2 已付款, 3 所有订单
	 */
	public static void setBtnSelector(int style) {
        // While this tab's request is still out its page counter has not moved, so asking again
        // would fetch the same page twice and list its orders twice.
        boolean fetch = !isLoading || selector != style;
        // Updated before the request is queued, so the response compares its own style against the
        // newly selected tab.
        selector = style;

        Drawable drawable, drawableun;

        // From API 21 the theme-taking getDrawable overload is used with no theme; older versions
        // use the single-argument one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = CheCheApplication.getContext().getResources().getDrawable(R.drawable.btn_green_underline, null);
            drawableun = CheCheApplication.getContext().getResources().getDrawable(R.drawable.btn_transparent_underline, null);
        } else {
            drawable = CheCheApplication.getContext().getResources().getDrawable(R.drawable.btn_green_underline);
            drawableun = CheCheApplication.getContext().getResources().getDrawable(R.drawable.btn_transparent_underline);
        }

        // setCompoundDrawables draws nothing without bounds; drawableun takes the green drawable's
        // minimum size, so both underlines fill the same box.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        drawableun.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        // Each case underlines its button, requests that tab's next page, then at once shows what
        // the list already holds; e.g. switching to tab 2 with an empty listPayed shows layoutMsg
        // until the response adds orders.
        switch (style) {
            case 1:
                btnUnPay.setCompoundDrawables(null, null, null, drawable);
                btnPaied.setCompoundDrawables(null, null, null, drawableun);
                btnAll.setCompoundDrawables(null, null, null, drawableun);
                if (fetch) getMyOrders(1);

                if (listUnPay.size() > 0) {
                    adapterOrder.setDatas(listUnPay);
                    adapterOrder.notifyDataSetChanged();
                    lvOrder.setVisibility(View.VISIBLE);
                    layoutMsg.setVisibility(View.GONE);
                } else {
                    lvOrder.setVisibility(View.GONE);
                    layoutMsg.setVisibility(View.VISIBLE);
                }
			
			break;
            case 2:
                btnUnPay.setCompoundDrawables(null, null, null, drawableun);
                btnPaied.setCompoundDrawables(null, null, null, drawable);
                btnAll.setCompoundDrawables(null, null, null, drawableun);
                if (fetch) getMyOrders(2);

                if (listPayed.size() > 0) {
                    adapterOrder.setDatas(listPayed);
                    adapterOrder.notifyDataSetChanged();
                    lvOrder.setVisibility(View.VISIBLE);
                    layoutMsg.setVisibility(View.GONE);
                } else {
                    lvOrder.setVisibility(View.GONE);
                    layoutMsg.setVisibility(View.VISIBLE);
                }
			
			break;
            case 3:
                btnUnPay.setCompoundDrawables(null, null, null, drawableun);
                btnPaied.setCompoundDrawables(null, null, null, drawableun);
                btnAll.setCompoundDrawables(null, null, null, drawable);
                if (fetch) getMyOrders(3);

                if (listAll.size() > 0) {
                    adapterOrder.setDatas(listAll);
                    adapterOrder.notifyDataSetChanged();
                    lvOrder.setVisibility(View.VISIBLE);
                    layoutMsg.setVisibility(View.GONE);
                } else {
                    lvOrder.setVisibility(View.GONE);
                    layoutMsg.setVisibility(View.VISIBLE);
                }
			
			break;
		}
	}
	
	/*
	 * 历史订单
	 */
    private static synchronized void getMyOrders(int style) {

		// With an empty Constants.UserPhone nothing happens: no dialog, no request, and isLoading
		// keeps its value.
		if (!Constants.UserPhone.equals("")) {
	        processLoading.show();
			// Set before queuing; the success and error listeners both clear it.
			isLoading = true;
			
			// For tab 1 on its first page the query is status=1,2 (Uri.Builder percent-encodes the
			// comma), page=0 and size=10; any style other than 1 to 3 sends no status or page.
			Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "orders").buildUpon();
	    	if(style == 1){
	    		builder.appendQueryParameter("status", "1,2");
	    		builder.appendQueryParameter("page", ""+orderPages[0]);
	    	}else if(style == 2){
	    		builder.appendQueryParameter("status", "5");
	    		builder.appendQueryParameter("page", ""+orderPages[1]);
	    	}else if(style == 3){
	    		builder.appendQueryParameter("status", "1,2,3,4,5,6,7,8,9,10");
	    		builder.appendQueryParameter("page", ""+orderPages[2]);
	    	}
	    	// Ten orders are asked for on every page.
	    	builder.appendQueryParameter("size", "10");
	    	
			JsonObjectRequest activityRequest = 
                    new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
                            // Dismissed first, so the dialog closes on any success response, even
                            // one whose code is not 200 or whose body fails to parse.
                            processLoading.dismiss();
							L.e("getMyOrders", response.toString());
						try {
							// Only code 200 with a non-empty data.content array changes anything;
							// otherwise lists, counters and adapter are left as they were.
							if (response.getInt("code") == 200) {
								List<UserOrder> listCash = JsonParser
										.parserUserOrders(response
												.getJSONObject("data").getJSONArray(
                                                        "content").toString());
								// An empty page leaves the counter where it was, so the next
								// load-more asks for the same page again.
								if(listCash!=null&&listCash.size()>0){
									if(style == 1){
                                        // E.g. page 0 arrives, the counter becomes 1, and the next
                                        // load-more of this tab asks for page 1.
                                        orderPages[0]++;

										// Pages are appended, not replaced, and accumulate until
										// one of the resets empties the list.
										listUnPay.addAll(listCash);
										if (selector == style) adapterOrder.setDatas(listUnPay);
									}else if(style == 2){
                                        orderPages[1]++;
                                        
										listPayed.addAll(listCash);
										if (selector == style) adapterOrder.setDatas(listPayed);
									}else if(style == 3){
                                        orderPages[2]++;

										listAll.addAll(listCash);
										if (selector == style) adapterOrder.setDatas(listAll);
									}
                                    // A response may belong to a tab the user has since left;
                                    // the adapter, visibility and redraw only change while that
                                    // tab is still selected.
                                    if (selector == style) {
                                        lvOrder.setVisibility(View.VISIBLE);
                                        layoutMsg.setVisibility(View.GONE);
                                        adapterOrder.notifyDataSetChanged();
                                    }
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
                            // Reached after a JSONException too, so the pull indicators always
                            // stop and further loads are allowed.
                            isLoading = false;
						lvOrder.stopLoadMore();
						lvOrder.stopRefresh();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					    lvOrder.stopLoadMore();
					    lvOrder.stopRefresh();
                        processLoading.dismiss();
                        // Shows the Volley error's message as a short toast.
                        Toast.makeText(CheCheApplication.getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        // The page counter is untouched, so a retry asks for the same page.
                        isLoading = false;
                    }
				}) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // A User-Agent header is sent only when Constants.Agent is non-empty;
                    // otherwise Volley's default headers are used.
                    if (!Constants.Agent.equals("")) {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("User-Agent", Constants.Agent);
                        return headers;
                    } else {
                        return super.getHeaders();
                    }
                }
            };
			// The tag groups these requests so the queue can cancel them together by tag.
			activityRequest.setTag("myorder");
                AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
		}
    }

    /**
     * Requests bills/{orderId}; on code 200 parses data into a Policy and opens
     * PolicyDetailActivity with it under "policy". It uses its own dialog and never touches
     * isLoading.
     */
    private void getMyPolicy(String orderId) {
        final ProcessLoading processLoading = new ProcessLoading(getContext(), "请求保单...");
        processLoading.show();
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "bills/"+orderId).buildUpon();
        JsonObjectRequest activityRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                L.e("请求保单", response.toString());
							try {
								if (response.getInt("code") == 200) {
                                    Policy policy = JsonParser.parserPolicy(response.getString("data"));
									Intent intent = new Intent();
                                    intent.setClass(getContext(), PolicyDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("policy", policy);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
                                // Runs after a non-200 code or a JSONException as well, so the
                                // dialog always closes once a response arrives.
                                processLoading.dismiss();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
                            // A failed policy request only closes the dialog; nothing is shown to
                            // the user.
                            processLoading.dismiss();
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    if (!Constants.Agent.equals("")) {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("User-Agent", Constants.Agent);
                        return headers;
                    } else {
                        return super.getHeaders();
                    }
                }
            };
                activityRequest.setTag("myorder");
                AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking: starts here and ends in onPause under the same page name.
        MobclickAgent.onPageStart("TabOrder");
        if (isNeedRefresh) {
            // Cleared first so later resumes do not reload again.
            isNeedRefresh = false;
            orderPages[0] = 0;
            orderPages[1] = 0;
            orderPages[2] = 0;
            listUnPay.clear();
            listPayed.clear();
            listAll.clear();
            // Redraws the now empty list before the reload's response arrives.
            adapterOrder.notifyDataSetChanged();
            getMyOrders(selector);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TabOrder");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Counters and lists are reset here without notifying the adapter, unless another
        // instance has since bound the static views and shows these lists.
        if (lvOrder == rootView.findViewById(R.id.lv_myorder)) {
            orderPages[0] = 0;
            orderPages[1] = 0;
            orderPages[2] = 0;
            listUnPay.clear();
            listPayed.clear();
            listAll.clear();
        }
        ((ViewGroup) rootView.getParent()).removeView(rootView);
        rootView = null;
        // A load-more still waiting its 500 ms would request for a list that is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
	}

    @Override
    public void onRefresh() {
        orderPages[0] = 0;
        orderPages[1] = 0;
        orderPages[2] = 0;
        listUnPay.clear();
        listPayed.clear();
        listAll.clear();
        adapterOrder.notifyDataSetChanged();
        // Unlike onLoadMore, this does not wait for a running request.
        getMyOrders(selector);
    }

    @Override
    public void onLoadMore() {
        // After 500 ms a running request only stops the footer indicator; otherwise the next page
        // of the tab selected at that moment is requested.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isLoading) {
                    getMyOrders(selector);
                } else {
                    lvOrder.stopLoadMore();
                }
            }
        }, 500);
    }

	/**
	 * Empties the three lists without resetting the page counters or notifying the adapter;
	 * onStart resets the counters alongside it.
	 */
	public static void clear(){
		listAll.clear();
		listPayed.clear();
		listUnPay.clear();
	}

	/**
	 * Holds a reference to one of the fragment's static lists rather than a copy, so items added
	 * to that list show after notifyDataSetChanged.
	 */
	class MyOrderAdapter extends BaseAdapter {

		private List<UserOrder> list;
		private Context context;

		/**
		 * Only a non-null list is stored.
		 */
		public MyOrderAdapter(Context context, List<UserOrder> items) {
			this.context = context;
			if (items != null) {
				this.list = items;
			}
		}

        /**
         * A null list is ignored and the current one kept.
         */
        public void setDatas(List<UserOrder> items) {
			if (items != null) {
				this.list = items;
			}
		}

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
			// Row ids are the positions themselves.
			return position;
		}

		/**
		 * Looked-up child views are cached in the row's tag, so a recycled row skips findViewById.
		 */
		class Holder {
			ImageView imgLogo;
			TextView tvDate, tvStatus, tvLicenceNo, tvInsNum, tvPrice, tvDoView, tvDetail, tvMsg;
			RelativeLayout rlayout_item_quote;
		}
        /**
         * default_image is shown while loading, for an empty URI and on failure; images are cached
         * in memory and EXIF orientation is applied.
         */
        private DisplayImageOptions options;
        {
            // 显示图片的配置
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_image)
                    .showImageForEmptyUri(R.drawable.default_image).showImageOnFail(R.drawable.default_image).cacheInMemory(true)
                    .considerExifParams(true).build();
        }

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_myorder, null);
				holder = new Holder();
				holder.imgLogo = (ImageView) convertView.findViewById(R.id.img_item_myorder_logo);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_item_myorder_date);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_item_myorder_status);
                holder.tvLicenceNo = (TextView) convertView.findViewById(R.id.tv_item_myorder_licenceno);
				holder.tvInsNum = (TextView) convertView.findViewById(R.id.tv_item_myorder_insnum);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_item_myorder_price);
				holder.tvDoView = (TextView) convertView.findViewById(R.id.tv_item_myorder_doview);
				holder.tvDetail = (TextView) convertView.findViewById(R.id.tv_goto_detail);
				holder.tvMsg = (TextView) convertView.findViewById(R.id.tv_item_myorder_msg);
				holder.rlayout_item_quote = (RelativeLayout) convertView.findViewById(R.id.rlayout_item_quote);
				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}
            // With an amend amount the row reads 补缴金额 and the amount to two decimals, e.g. 12.5
            // gives "12.50元"; otherwise 共计 and the paid amount as it stands.
            if (list.get(position).getPurchaseOrder().getAmendAmount() == null) {
                holder.tvMsg.setText("共计：");
                holder.tvPrice.setText(list.get(position).getPurchaseOrder().getPaidAmount() + "元");
            } else {
                holder.tvMsg.setText("补缴金额：");
                holder.tvPrice.setText(String.format("%.2f", list.get(position).getPurchaseOrder().getAmendAmount()) + "元");
            }
			// Tapping the row opens MyOrderDetailActivity with the order taken by position from
			// the list of the selected tab, and "position" always false.
			holder.rlayout_item_quote.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    Intent intent = new Intent();
					intent.setClass(getContext(), MyOrderDetailActivity.class);
					Bundle bundle = new Bundle();
					if (selector == 1) {
						bundle.putSerializable("orderdetail", listUnPay.get(position));
						bundle.putBoolean("position", false);
                        bundle.putBoolean("ShowImageTab", listUnPay.get(position).getPurchaseOrder().isShowImageTab());
					} else if (selector == 2) {
						bundle.putSerializable("orderdetail", listPayed.get(position));
						bundle.putBoolean("position", false);
                        bundle.putBoolean("ShowImageTab", listPayed.get(position).getPurchaseOrder().isShowImageTab());
					} else if (selector == 3) {
						bundle.putSerializable("orderdetail", listAll.get(position));
						bundle.putBoolean("position", false);
                        bundle.putBoolean("ShowImageTab", listAll.get(position).getPurchaseOrder().isShowImageTab());
					}
					bundle.putInt("TabIndex", selector);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			// Same as the row tap, except "position" carries the order's isNeedUploadImage value.
			holder.tvDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    Intent intent = new Intent();
					intent.setClass(getContext(), MyOrderDetailActivity.class);
					Bundle bundle = new Bundle();
					if (selector == 1) {
						bundle.putSerializable("orderdetail", listUnPay.get(position));
                        bundle.putBoolean("position", listUnPay.get(position).getPurchaseOrder().isNeedUploadImage());
                        bundle.putBoolean("ShowImageTab", listUnPay.get(position).getPurchaseOrder().isShowImageTab());
                    } else if (selector == 2) {
						bundle.putSerializable("orderdetail", listPayed.get(position));
                        bundle.putBoolean("position", listPayed.get(position).getPurchaseOrder().isNeedUploadImage());
                        bundle.putBoolean("ShowImageTab", listPayed.get(position).getPurchaseOrder().isShowImageTab());
                    } else if (selector == 3) {
						bundle.putSerializable("orderdetail", listAll.get(position));
                        bundle.putBoolean("position", listAll.get(position).getPurchaseOrder().isNeedUploadImage());
                        bundle.putBoolean("ShowImageTab", listAll.get(position).getPurchaseOrder().isShowImageTab());
                    }
					bundle.putInt("TabIndex", selector);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
            holder.tvDate.setText(list.get(position).getPurchaseOrder().getCreateTime());
            // Reads 需要上传照片 when the order needs photos, otherwise 查看详情.
            holder.tvDetail.setText(list.get(position).getPurchaseOrder().isNeedUploadImage() ? "需要上传照片" : "查看详情");
            ImageLoader.getInstance().displayImage(
                    list.get(position).getQuoteRecord().getInsuranceCompany().getLogoUrl(), holder.imgLogo, options);
            holder.tvLicenceNo.setText(list.get(position).getPurchaseOrder().getAuto().getLicensePlateNo());
            holder.tvStatus.setText(list.get(position).getPurchaseOrder().getStatus() == null ? "" : list.get(position).getPurchaseOrder().getStatus().getStatus());
            // Only rows whose status id is 5 get the policy link; others clear both text and
            // listener, since a recycled row keeps the previous ones.
            if (list.get(position).getPurchaseOrder().getStatus() != null && list.get(position).getPurchaseOrder().getStatus().getId() == 5) {
                holder.tvDoView.setText("查看电子保单");
                holder.tvDoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        // The order number is what getMyPolicy puts in the bills path.
                        getMyPolicy(list.get(position).getPurchaseOrder().getOrderNo());
					}
				});
			} else {
				holder.tvDoView.setText("");
				holder.tvDoView.setOnClickListener(null);
			}
			// E.g. 4 fields give "共选择4个险种", 7 characters, so the span runs from 3 to 4 and colours
			// just "4"; 12 fields give 8 characters and colour "12".
			holder.tvInsNum.setText(
					setTvStyle("共选择"+list.get(position).getQuoteRecord().getFields().size()+"个险种",3, 
							("共选择"+list.get(position).getQuoteRecord().getFields().size()+"个险种").length()-3));
			return convertView;
		}

		/**
		 * Colours the characters from start up to but not including end with #ff9f00;
		 * exclusive-exclusive means text inserted at either edge does not take the colour.
		 */
		private SpannableString setTvStyle(String msg, int start, int end) {
			SpannableString ssdisanzhe = new SpannableString(msg);
			ssdisanzhe.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9f00")), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return ssdisanzhe;
		}

	}
}
