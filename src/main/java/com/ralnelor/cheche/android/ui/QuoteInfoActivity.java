/*
 * Shows the details of one insurer's quote, passed in the launching intent, and lets the user
 * order it. onCreate reads the quote, the optional coupon and the "see others" flag, then binds
 * views, fills the compulsory, vehicle-tax and base-cover sections, and wires the buttons.
 * onResume picks the coupon that drives the price line: the shared Constants.gift first, else the
 * intent coupon on the first showing, else a discount request for a marketing code. The buy button
 * posts the quote as JSON, opens SubmitOrderActivity with the returned record id, and puts the
 * coupon into Constants.gift for later resumes.
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.CheCheApplication;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.adapter.QuoteInfoAdapter;
import com.ralnelor.cheche.android.model.Coupon;
import com.ralnelor.cheche.android.model.Fields;
import com.ralnelor.cheche.android.model.QuoteResult;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.util.L;
import com.ralnelor.cheche.android.view.MyListView;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.ralnelor.cheche.android.view.SubmitOrderTipDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报价详情
 * */
public class QuoteInfoActivity extends Activity {
	private MyListView mlistview;
	private List<Map<String, Object>> listInfo = new ArrayList<Map<String, Object>>();
	private ImageView imgLogo;
	private TextView tvCompanyName, tvTotalPrice;
	private TextView tvCouponInfo;
	private LinearLayout llayoutJq, llayoutCc;
	private TextView tvBoardPrice, tvForcePrice, tvBoardStatus, tvForceStatus,
			tvSeeOthers, tvTotalPriceCommercial, tvTotalPriceBase, tvZhuShi;
	private Button btnBuy;

	private ProcessLoading processLoading;// 加载等待的提示动画效果
	private TextView tvNotes;// 备注信息
	private SubmitOrderTipDialog dialogTip;// 下单失败时的提示框
	private LinearLayout layoutBase, layoutCommercial;

	private int numIns = 0;// 保险个数
	private QuoteResult quoteResult = null;// 报价信息
	/**
	 * Starts as the coupon from the intent; the discount response replaces it, and a successful
	 * order copies it into Constants.gift.
	 */
	private Coupon gift = null;;// 优惠券信息
	private boolean isFromQuote = false;// 是否显示“查看其他公司”
	/**
	 * Cleared the first time onResume runs with no shared gift, so later resumes without any
	 * coupon show only the plain total and do not request a discount again.
	 */
	private boolean isFirstLoad = true;// 首次显示时使用传入的 gift

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quoteinfo);
		// Clears any coupon stored by an earlier order, so onResume starts from the intent's
		// coupon rather than a shared one.
		Constants.gift = null;

		Intent intent = getIntent();
		// Required: setView, setAdapter and onResume all dereference quoteResult without a null
		// check.
		quoteResult = (QuoteResult) intent.getSerializableExtra("quoteResult");
		gift = (Coupon) intent.getSerializableExtra("gift");
		isFromQuote = intent.getBooleanExtra("isFromQuote", false);

		// findView must run first because the three calls after it use the fields it assigns.
		findView();
		setView();
		setAdapter();
		setListener();
	}

	private void findView() {
		View titleLayout = findViewById(R.id.include_quotoinfo_title);
		((TextView) titleLayout.findViewById(R.id.tv_titlecommon))
				.setText("报价详情");
		ImageView imgBack = (ImageView) titleLayout
				.findViewById(R.id.img_titlecommon_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Shown while the order request runs and dismissed in both of that request's callbacks.
		processLoading = new ProcessLoading(this, "正在下单...");
		dialogTip = new SubmitOrderTipDialog(this);
		btnBuy = (Button) findViewById(R.id.btn_quoteinfo_buy);
		layoutBase = (LinearLayout) findViewById(R.id.llayout_quoteinfo_base);
		layoutCommercial = (LinearLayout) findViewById(R.id.llayout_quoteinfo_commercial);

		llayoutJq = (LinearLayout) findViewById(R.id.llayout_quoteinfo_jiaoqiang);
		llayoutCc = (LinearLayout) findViewById(R.id.llayout_quoteinfo_chechuan);
		imgLogo = (ImageView) findViewById(R.id.img_qutoinfo_logo);
		tvCompanyName = (TextView) findViewById(R.id.tv_qutoinfo_name);
		tvTotalPrice = (TextView) findViewById(R.id.tv_quotoinfo_totalprice);
		tvNotes = (TextView) findViewById(R.id.tv_quotoinfo_notes);
		tvForcePrice = (TextView) findViewById(R.id.tv_quotoinfo_jiaoqiangprice);
		tvBoardPrice = (TextView) findViewById(R.id.tv_quotoinfo_chechuanprice);

		tvForceStatus = (TextView) findViewById(R.id.tv_quoteinfo_jiaoqiang_status);
		tvBoardStatus = (TextView) findViewById(R.id.tv_quoteinfo_chechuan_status);

		tvSeeOthers = (TextView) findViewById(R.id.tv_quoteinfo_seeothers);
		tvTotalPriceCommercial = (TextView) findViewById(R.id.tv_quoteinfo_total_commercial);
		tvTotalPriceBase = (TextView) findViewById(R.id.tv_quoteinfo_total_base);
		tvCouponInfo = (TextView) findViewById(R.id.tv_quotoinfo_coupon);
		tvZhuShi = (TextView) findViewById(R.id.tv_quotoinfo_zhu);

		mlistview = (MyListView) findViewById(R.id.lv_quotoinfo_info);
		mlistview.setDivider(null);
		// Disabling the list leaves its rows as display only, so they do not react to touches.
		mlistview.setEnabled(false);
	}

	private void setView() {

		ImageLoader.getInstance().displayImage(
				quoteResult.getInsuranceCompany().getLogoUrl(), imgLogo,
				Constants.optionsImageLoader);
		tvCompanyName.setText(quoteResult.getInsuranceCompany().getName());
		tvSeeOthers.setVisibility(isFromQuote ? View.VISIBLE : View.GONE);

		// Set once either the compulsory or the vehicle-tax row is shown; it decides whether the
		// whole commercial block is visible.
		boolean isCommercial = false;
		// A status named "compulsory" or "autoTax" first marks that row as not insurable at 0元;
		// the field loop below runs afterwards and overwrites the row if a matching premium field
		// exists.
		if (quoteResult.getQuoteFieldStatus() != null) {
			for (int i = 0; i < quoteResult.getQuoteFieldStatus().size(); i++) {
				if (quoteResult.getQuoteFieldStatus().get(i).getFiledName()
						.equals("compulsory")) {
					tvForceStatus.setText("不可投保");
					tvForcePrice.setText("0元");
					llayoutJq.setVisibility(View.VISIBLE);

					isCommercial = true;
				}
				if (quoteResult.getQuoteFieldStatus().get(i).getFiledName()
						.equals("autoTax")) {
					tvBoardStatus.setText("不可投保");
					tvBoardPrice.setText("0元");
					llayoutCc.setVisibility(View.VISIBLE);

					isCommercial = true;
				}
			}
		}

		// Example: with a "compulsory" status and a "compulsoryPremium" field of 950, the row ends
		// up as insured at "950元", because this loop runs after the status loop.
		for (Fields field : quoteResult.getFields()) {
			if (field.getName().equals("compulsoryPremium")) {

				tvForceStatus.setText("投保");
				tvForcePrice.setText(field.getPremium() + "元");
				llayoutJq.setVisibility(View.VISIBLE);
				isCommercial = true;
			}
			if (field.getName().equals("autoTax")) {
				tvBoardStatus.setText("投保");
				tvBoardPrice.setText(field.getPremium() + "元");
				llayoutCc.setVisibility(View.VISIBLE);

				isCommercial = true;
			}
		}

		layoutCommercial.setVisibility(isCommercial ? View.VISIBLE : View.GONE);

		tvTotalPriceCommercial.setText(quoteResult.getCompulsoryTotal() + "元");
		tvTotalPriceBase.setText(quoteResult.getBaseTotal() + "元");

		// Each status description becomes a numbered line; two descriptions A and B give
		// "1.A\n2.B\n". The heading tvZhuShi appears only when statuses exist.
		if (quoteResult.getQuoteFieldStatus() != null) {
			tvZhuShi.setVisibility(View.VISIBLE);
			int i = 0;
			String field = "";
			for (i = 0; i < quoteResult.getQuoteFieldStatus().size(); i++) {
				field = field
						+ (i + 1)
						+ "."
						+ quoteResult.getQuoteFieldStatus().get(i)
								.getDescription() + "\n";
			}
			tvNotes.setText(field);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("quoteinfo");
		MobclickAgent.onResume(this);

		// Without a shared coupon, the intent coupon (or the first showing) decides the text; a
		// coupon with a non-zero amount shows a discounted payable price, otherwise the full
		// premium is shown.
		if (Constants.gift == null) {
			if (isFirstLoad || gift != null) {
				isFirstLoad = false;
				if (gift != null) {
					tvCouponInfo.setVisibility(View.VISIBLE);
					if (gift.getGiftAmount() != null
							&& Constants.strToDouble(gift.getGiftAmount()) != 0) {
						tvCouponInfo.setText("优惠："
								+ gift.getGiftType().getName()
								+ gift.getGiftAmount() + "元");
						// doFinalPrice works out the payable amount from the total premium and the
						// coupon amount; this is the only branch where the shown price differs
						// from the premium.
						String price = Constants.doFinalPrice(
								quoteResult.getTotalPremium(),
								gift.getGiftAmount());
						// Start index 5 is the length of the "实付金额：" label, so only the amount and
						// its unit are coloured.
						tvTotalPrice.setText(setTvStyle("实付金额：" + price + "元",
								5, ("实付金额：" + price + "元").length()));
					} else {
						// A zero or missing amount falls back to the display value in brackets, or
						// to just the coupon type name when that value is not positive.
						if (Constants.strToDouble(gift.getGiftDisplay()) > 0) {
							tvCouponInfo.setText("优惠："
									+ gift.getGiftType().getName() + "("
									+ gift.getGiftDisplay() + "元)");
						} else {
							tvCouponInfo.setText("优惠："
									+ gift.getGiftType().getName());
						}
						tvTotalPrice.setText(setTvStyle("实付金额："
								+ quoteResult.getTotalPremium() + "元", 5, ("实付金额："
								+ quoteResult.getTotalPremium() + "元").length()));
					}
				} else {
					// Start index 3 skips the "总计：" label; for "总计：1200元" the span covers indexes
					// 3 to 8, which is "1200元".
					tvTotalPrice.setText(setTvStyle(
							"总计：" + quoteResult.getTotalPremium() + "元", 3,
							("总计：" + quoteResult.getTotalPremium() + "元")
									.length()));
					tvCouponInfo.setVisibility(View.GONE);
					// A non-empty marketing code is checked on the server for this quote; any
					// coupon it returns updates the display asynchronously.
					if (Constants.marketing != null
							&& Constants.marketing.getCode() != null
							&& !Constants.marketing.getCode().equals("")) {
						doDiscountQuotes(quoteResult.getQuoteRecordKey(),
								Constants.marketing.getCode());
					}
				}

			} else {
				tvTotalPrice.setText(setTvStyle(
						"总计：" + quoteResult.getTotalPremium() + "元", 3,
						("总计：" + quoteResult.getTotalPremium() + "元")
								.length()));
				tvCouponInfo.setVisibility(View.GONE);
			}

		} else if (Constants.gift != null) {
			tvCouponInfo.setVisibility(View.VISIBLE);
			if (Constants.gift.getGiftAmount() != null
					&& Constants.strToDouble(Constants.gift.getGiftAmount()) != 0) {
				tvCouponInfo.setText("优惠："
						+ Constants.gift.getGiftType().getName()
						+ Constants.gift.getGiftAmount() + "元");
				String price = Constants.doFinalPrice(
						quoteResult.getTotalPremium(),
						Constants.gift.getGiftAmount());
				tvTotalPrice.setText(setTvStyle("实付金额：" + price + "元", 5,
						("实付金额：" + price + "元").length()));
			} else {
				if (Constants.strToDouble(Constants.gift.getGiftDisplay()) > 0) {
					tvCouponInfo.setText("优惠："
							+ Constants.gift.getGiftType().getName() + "("
							+ Constants.gift.getGiftDisplay() + "元)");
				} else {
					tvCouponInfo.setText("优惠："
							+ Constants.gift.getGiftType().getName());
				}
				tvTotalPrice.setText(setTvStyle("实付金额："
						+ quoteResult.getTotalPremium() + "元", 5, ("实付金额："
						+ quoteResult.getTotalPremium() + "元").length()));
			}
		} else {
			tvTotalPrice.setText(setTvStyle(
					"总计：" + quoteResult.getTotalPremium() + "元", 3, ("总计："
							+ quoteResult.getTotalPremium() + "元").length()));
			tvCouponInfo.setVisibility(View.GONE);
			if (Constants.marketing != null
					&& Constants.marketing.getCode() != null
					&& !Constants.marketing.getCode().equals("")) {
				doDiscountQuotes(quoteResult.getQuoteRecordKey(),
						Constants.marketing.getCode());
			}
		}
	}

	/**
	 * Base cover is listed only when the base total is positive; otherwise the whole base section
	 * is hidden.
	 */
	private void setAdapter() {
		if (Constants.strToDouble(quoteResult.getBaseTotal()) > 0) {
			// The fields are copied into a new list, so removing rows here leaves quoteResult's
			// own list unchanged; doQutesInfo later serializes that list in full.
			List<Fields> data = new ArrayList<Fields>();
			data.addAll(quoteResult.getFields());
			List<Fields> dataToDelete = new ArrayList<Fields>();
			for (Fields field : data) {
				if (field.getName().equals("compulsoryPremium")) {
					dataToDelete.add(field);
				}
				if (field.getName().equals("autoTax")) {
					dataToDelete.add(field);
				}
			}
			// Matches are collected first and removed after the loop, because removing from the
			// list inside a for-each loop would throw ConcurrentModificationException. The
			// compulsory and vehicle-tax entries already have their own rows.
			data.removeAll(dataToDelete);
			mlistview.setAdapter(new QuoteInfoAdapter(this, data));
		} else {
			layoutBase.setVisibility(View.GONE);
		}

	}

	private void setListener() {
		tvSeeOthers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closes this screen; the analytics event below is still sent after finish().
				finish();

				// 友盟统计 用户在报价详情页点击其他公司
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Android-Channel", CheCheApplication.channel);
				MobclickAgent.onEvent(getApplicationContext(),
						"baojiaxiangqing-qitagongsi", map);
			}
		});
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event below is logged whether the user is sent to login or the
				// order is placed.
				if (Constants.UserPhone.equals("")) {// 未登录时跳转登录页面
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					doQutesInfo();
				}

				// 友盟统计 用户在此页面点击下一步的事件
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Android-Channel", CheCheApplication.channel);
				MobclickAgent.onEvent(getApplicationContext(), "bijia-xiayibu",
						map);
			}
		});
	}

	/**
	 * Colours the characters from start up to end, end excluded, orange; SPAN_EXCLUSIVE_EXCLUSIVE
	 * keeps text inserted at either edge uncoloured.
	 */
	private SpannableString setTvStyle(String msg, int start, int end) {
		SpannableString ssdisanzhe = new SpannableString(msg);
		ssdisanzhe.setSpan(
				new ForegroundColorSpan(Color.parseColor("#ff9600")), start,
				end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssdisanzhe;
	}

	/***************************************************************************
	 * 输入优惠码优惠报价
	 * 
	 */
	private void doDiscountQuotes(String quoteRecordHashKey, String code) {
		// Posts with no body to RootApiUrl + "quotes/{key}/discount/{code}"; the quote key and the
		// code go only into the path.
		Uri uri = Uri.parse(Constants.RootApiUrl + "quotes/" + quoteRecordHashKey
				+ "/discount/" + code);
		Uri.Builder builder = uri.buildUpon();
		JsonObjectRequest qutesRequest = new JsonObjectRequest(Method.POST,
				builder.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only code 200 changes the screen; other codes, parse errors and
							// network errors (the error listener is empty) leave the current price
							// and coupon text as they are.
							if (response.getInt("code") == 200) {
								gift = JsonParser.parserCoupon(response
										.getJSONObject("data")
										.getJSONObject("gift").toString());
								if (gift != null) {
									tvCouponInfo.setVisibility(View.VISIBLE);
									L.e("GiftAmount", gift.getGiftAmount());
									// An amount string of exactly "0.00" is handled as a coupon
									// without a cash amount, so the price stays undiscounted.
									if (gift.getGiftAmount().equals("0.00")) {
										if (Constants.strToDouble(gift
												.getGiftDisplay()) > 0) {
											tvCouponInfo.setText("优惠："
													+ gift.getGiftType()
															.getName() + "("
													+ gift.getGiftDisplay()
													+ "元)");
										} else {
											tvCouponInfo.setText("\u4f18\u60e0\u52b5"
													+ gift.getGiftType()
															.getCategoryName());
										}
									} else {
										// A cash coupon also recomputes the payable price with
										// doFinalPrice, the same way onResume does.
										tvCouponInfo.setText("\u4f18\u60e0\u52b5"
												+ gift.getGiftAmount() + "元");
										String price = Constants.doFinalPrice(
												quoteResult.getTotalPremium(),
												gift.getGiftAmount());
										tvTotalPrice.setText(setTvStyle("实付金额：" + price + "元",
												5, ("实付金额：" + price + "元").length()));
									}
								}
							}
						} catch (Exception e) {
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
				// The custom User-Agent is sent only when Constants.Agent is non-empty; otherwise
				// Volley's default headers are used.
				if (!Constants.Agent.equals("")) {
					headers = new HashMap<String, String>();
					headers.put("User-Agent", Constants.Agent);
				} else {
					headers = super.getHeaders();
				}
				return headers;
			}
		};
		qutesRequest.setTag("defaultquotes");
		AppRequestQueue.getInstance().getRequestQueue().add(qutesRequest);
	}

	/***************************************************************************
	 * 下单
	 */
	private void doQutesInfo() {
		// The loading dialog is dismissed in the success callback (after both branches) and in the
		// error callback.
		processLoading.show();
		processLoading.setTitle("正在下单...");
		Uri uri = Uri.parse(Constants.RootApiUrl + "quotes");
		Uri.Builder builder = uri.buildUpon();
		JSONObject requestObject = null;
		try {
			Gson gson = new Gson();
			// Gson serializes the whole quoteResult as the body; if conversion throws,
			// requestObject stays null and the POST goes out without a body.
			requestObject = new JSONObject(gson.toJson(quoteResult));

		} catch (Exception e) {
			e.printStackTrace();
		}
		JsonObjectRequest qutesRequest = new JsonObjectRequest(Method.POST,
				builder.toString(), requestObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("code") == 200) {
								// The new record id and the full quote are both passed on to
								// SubmitOrderActivity.
								int quoteRecordId = response.getJSONObject(
										"data").getInt("quoteRecordId");

								Intent intent = new Intent();
								intent.setClass(QuoteInfoActivity.this,
										SubmitOrderActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("quoteResult",
										quoteResult);
								intent.putExtras(mBundle);
								intent.putExtra("quoteRecordId", quoteRecordId);
								startActivity(intent);
								// Storing the coupon in Constants.gift makes onResume show it
								// through the shared-coupon branch when the user returns here.
								if (gift != null) {
									Constants.gift = gift;
								}
							} else {
								// Any other code shows the server's "message" in the order tip
								// dialog.
								dialogTip.show();
								dialogTip.setContent(response
										.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Placed after the try block, so the dialog also closes when parsing the
						// response throws a JSONException.
						processLoading.dismiss();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						processLoading.dismiss();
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

		qutesRequest.setTag("quotesInfo");
		AppRequestQueue.getInstance().getRequestQueue().add(qutesRequest);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("quoteinfo");
		MobclickAgent.onPause(this);

		// Sends this event on every pause, not only when the page is first opened.
		MobclickAgent.onEvent(getApplicationContext(), "quoteinfo");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending order request by its tag so its callback no longer runs after the
		// activity is destroyed.
		AppRequestQueue.getInstance().getRequestQueue()
				.cancelAll("quotesInfo");
	}
}
