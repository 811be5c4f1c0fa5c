/*
 * Confirms a quoted car-insurance purchase and submits it as an order. onCreate reads the quote id
 * and QuoteResult from the intent and fills the views from that quote, the vehicle in
 * Constants.userAuto and the gift in Constants.gift. It then starts two GET requests: one for
 * valid coupons and one for the user's saved addresses. Address and coupon choices from other
 * screens come back through onActivityResult and are written into the shared userOrder, which the
 * submit button validates and PUTs to the quote's order endpoint. Depending on the response code,
 * a dialog, the underwriting-result screen or the payment screen follows, and every request is
 * tagged so onDestroy can cancel it.
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.Address;
import com.ralnelor.cheche.android.model.Channel;
import com.ralnelor.cheche.android.model.Coupon;
import com.ralnelor.cheche.android.model.Fields;
import com.ralnelor.cheche.android.model.Order;
import com.ralnelor.cheche.android.model.QuoteResult;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.CheckoutUtils;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.util.L;
import com.ralnelor.cheche.android.view.CustomConfirmDialog;
import com.ralnelor.cheche.android.view.NoInsureDialog;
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

//提交订单页面
public class SubmitOrderActivity extends Activity {

	private SubmitOrderTipDialog dialogTip;// 提示框
	private ProcessLoading processLoading;// 处理中的Dialog

	private QuoteResult quoteResult = null;

	private Button btnSubmit;// 提交
	private LinearLayout llayoutCostDetail;// 费用明细

	private RelativeLayout rlayoutAddress;// 配送地址
	private RelativeLayout rlayoutSendAddress;// 配送地址内容
	private TextView tvChoose;// 点击选择
	private TextView tvNext;// 下一步提供更多服务
	private TextView tvAddressName;
	private TextView tvAddressPhone;
	private TextView tvAddressArea;

	private RelativeLayout rlayoutCoupon;// 优惠券
	private TextView tvCouponNum;// 张可用
	private TextView tvCouponStatus;// 未使用
	
	private TextView tvGifttype;//优惠券-●
	private TextView tvCostCoupon;// 优惠券0.00

	private TextView tvAuto;//被保车辆
	private TextView tvInsBase;// 商业险
	private TextView tvInsCommercial;// 交强险/车船税

	private ImageView imgLogo;//报价公司log
	private TextView tvCompanyName;//报价公司名称
	private TextView tvNum;//报价项数
	private TextView tvPriceTotal;//和合计跟费用明细中的合计一致
	// 费用明细-合计/优惠折后价同支付页面金额
	private TextView tvpriceFinal;
	private TextView tvCostCommercial;// 交强险/车船税
	private TextView tvCostBase;// 商业险

	private NoInsureDialog noInsureDialog;//已投保提示框

	/**
	 * Collects everything the order PUT sends: area, insured name and ID number, channel, gift id
	 * and delivery address. doNewOrder serializes this whole object with Gson, so any field set
	 * here ends up in the request body.
	 */
	private Order userOrder = new Order();// 下单的User信息
	/**
	 * Filled only by the getCoupon response, which appends to it. CouponsActivity receives this
	 * list, and the index it returns is looked up in the same list, so its order must stay as
	 * loaded.
	 */
	private List<Coupon> listCoupon = new ArrayList<Coupon>();// 优惠券列表
	/**
	 * Index into listCoupon of the chosen coupon; -1 until getCoupon finds Constants.gift in the
	 * list or a coupon result arrives. A negative value from CouponsActivity means the coupon was
	 * cleared.
	 */
	private int position = -1;// 使用的优惠券
	
	private EditText etName;
	private EditText etIdentify;
	/**
	 * 从快速报价跳转的id,用于做快速下单流程
	 * */
	private int quoteRecordId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submitorder);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing; the value goes both into the order URL path and
		// into the quoteId query parameter.
		quoteRecordId = intent.getIntExtra("quoteRecordId", 0);

		// setView dereferences this without a null check, so the caller must always pass a
		// QuoteResult.
		quoteResult = (QuoteResult) intent.getSerializableExtra("quoteResult");

		// findView must run first, because setView and setListener use the view fields it assigns.
		// The two network calls return later and update those views when their responses arrive.
		findView();
		setView();
		setListener();
		getCoupon();
		getDefaultAddress();// 获取默认地址

	}

	/**
	 * Binds every view, builds the three dialogs once for reuse, and makes the title's back arrow
	 * close this screen.
	 */
	private void findView() {
		View titleLayout = findViewById(R.id.include_submit_title);
		TextView tvTitlecommon = (TextView) titleLayout
				.findViewById(R.id.tv_titlecommon);
		tvTitlecommon.setText("确认订单");
		ImageView imgTitleBack = (ImageView) titleLayout
				.findViewById(R.id.img_titlecommon_back);
		imgTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		processLoading = new ProcessLoading(SubmitOrderActivity.this, "正在提交...");
		dialogTip = new SubmitOrderTipDialog(SubmitOrderActivity.this);
		noInsureDialog = new NoInsureDialog(SubmitOrderActivity.this);

		btnSubmit = (Button) findViewById(R.id.btn_submit_submit);

		rlayoutAddress = (RelativeLayout) findViewById(R.id.rlayout_submit_address);
		rlayoutCoupon = (RelativeLayout) findViewById(R.id.rlayout_submit_coupon);
		llayoutCostDetail = (LinearLayout) findViewById(R.id.llayout_submitorder_pricedetail);

		rlayoutSendAddress = (RelativeLayout) findViewById(R.id.rlayout_submit_sendaddress);
		tvAddressName = (TextView) findViewById(R.id.tv_submitorder_sendaddressname);
		tvAddressPhone = (TextView) findViewById(R.id.tv_submitorder_sendaddressphone);
		tvAddressArea = (TextView) findViewById(R.id.tv_submitorder_sendaddressarea);
		tvChoose = (TextView) findViewById(R.id.tv_submitorder_clieckchoosed);

		tvNext = (TextView) findViewById(R.id.tv_submitorder_doublenext);
		tvCouponNum = (TextView) findViewById(R.id.tv_submitorder_couponnum);
		tvCouponStatus = (TextView) findViewById(R.id.tv_submitorder_couponstatus);

		tvAuto = (TextView) findViewById(R.id.tv_submitorder_auto);
		tvInsBase = (TextView) findViewById(R.id.tv_submitorder_ins_base);
		tvInsCommercial = (TextView) findViewById(R.id.tv_submitorder_ins_commercial);

		imgLogo = (ImageView) findViewById(R.id.img_submitorder_logo);
		tvCompanyName = (TextView) findViewById(R.id.tv_submitorder_name);
		tvNum = (TextView) findViewById(R.id.tv_submitorder_number);
		tvPriceTotal = (TextView) findViewById(R.id.tv_submitorder_pricetotal);

		tvpriceFinal = (TextView) findViewById(R.id.tv_submitorder_pricefinal);
		tvCostCommercial = (TextView) findViewById(R.id.tv_submitorder_cost_commercial);
		tvCostBase = (TextView) findViewById(R.id.tv_submitorder_cost_base);
		tvCostCoupon = (TextView) findViewById(R.id.tv_submitorder_cost_coupon);
		
		tvGifttype = (TextView) findViewById(R.id.tv_submitorder_gifttype);
		
		etName = (EditText) findViewById(R.id.et_submitorder_name);
		etIdentify = (EditText) findViewById(R.id.et_submitorder_identify);
	}

	/**
	 * Fills the screen from the quote and prepares userOrder. The insured name and ID number
	 * stored here are only defaults; the submit handler replaces them with what the user typed.
	 */
	@SuppressWarnings("deprecation")
	private void setView() {
		// Any exception while reading Constants.userAuto is printed and skipped, so the screen
		// still renders, but userOrder then lacks the insured data and channel. The channel id is
		// fixed at 4.
		try {
			if (Constants.userAuto.getArea() != null) {
				userOrder.setArea(Constants.userAuto.getArea());
			}
			userOrder.setInsuredName(Constants.userAuto.getOwner());// 车主名
			userOrder.setInsuredIdNo(Constants.userAuto.getIdentity());// 车主身份证号
			userOrder.setChannel(new Channel(Long.valueOf(4)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The commercial-insurance line is shown only when the base total parses to more than 0.
		if (Constants.strToDouble(quoteResult.getBaseTotal()) > 0) {
			tvInsBase.setVisibility(View.VISIBLE);
			tvInsBase.setText(Constants.showInsPackageInfo("商业险："
					+ quoteResult.getInsInfoExeptCommercial()));
		} else {
			tvInsBase.setVisibility(View.GONE);
		}
		tvAuto.setText("被保车辆：" + Constants.userAuto.getLicensePlateNo());

		// 根据报价项和报价状态显示交强险/车船税
		L.e("quoteResult", quoteResult.toString());
		// isShow controls whether the compulsory/tax line appears at all; isCompulsoryPremium only
		// chooses the cost box's background.
		boolean isShow = false;
		boolean isCompulsoryPremium = false;
		String strCompulsory = "";// 交强险
		String strAutoTax = "";// 车船税

		// First pass: the compulsory premium and the vehicle tax count as quoted when the quote's
		// fields contain entries with these names.
		for (Fields fields : quoteResult.getFields()) {
			if (fields.getName().equals("compulsoryPremium")) {
				strCompulsory = "交强险";
				isCompulsoryPremium = true;
				isShow = true;
			}
			if (fields.getName().equals("autoTax")) {
				strAutoTax = "车船税";
				isShow = true;
			}
		}

		// Only when neither item was quoted does the code look at the field statuses. Each
		// disabled entry writes its own "not insurable" text; when both are disabled, the combined
		// message at the end replaces whichever one was written last.
		if (strCompulsory.equals("") && strAutoTax.equals("")) {
			if (quoteResult.getQuoteFieldStatus() != null) {
				for (int i = 0; i < quoteResult.getQuoteFieldStatus().size(); i++) {
					if (quoteResult.getQuoteFieldStatus().get(i).getFiledName()
							.equals("compulsory")
							&& !quoteResult.getQuoteFieldStatus().get(i)
									.isEnabled()) {
						strCompulsory = "不可投保";
						tvInsCommercial.setText("交强险：不可投保");
						isShow = true;
					}
					if (quoteResult.getQuoteFieldStatus().get(i).getFiledName()
							.equals("autoTax")
							&& !quoteResult.getQuoteFieldStatus().get(i)
									.isEnabled()) {
						strAutoTax = "不可投保";
						tvInsCommercial.setText("车船税：不可投保");
						isShow = true;
					}
				}

				if (strCompulsory.equals("不可投保")
						&& strAutoTax.equals("不可投保")) {
					tvInsCommercial.setText("交强险和车船税：不可投保");
				}
			}
		} else {
			// The separator appears only when both items are present. Both quoted gives
			// "交强险和车船税：交强险／车船税"; only the compulsory premium gives "交强险和车船税：交强险".
			String str = strCompulsory.equals("") || strAutoTax.equals("") ? ""
					: "／";
			tvInsCommercial.setText("交强险和车船税：" + strCompulsory + str
					+ strAutoTax);

		}

		// The line is hidden when neither item was quoted and neither was reported disabled.
		tvInsCommercial.setVisibility(isShow ? View.VISIBLE : View.GONE);
		// 有交强险报价时使用高亮背景
		tvCostCommercial
				.setBackgroundResource(isCompulsoryPremium ? R.drawable.bg_round_browncorners
						: R.drawable.bg_round_greybg_browncorners);
		tvAuto.setText("被保车辆：" + Constants.userAuto.getLicensePlateNo());

		tvNum.setText(quoteResult.getQuotedFieldsNum() + "");
		tvPriceTotal.setText(quoteResult.getTotalPremium() + "元");

		ImageLoader.getInstance().displayImage(
				quoteResult.getInsuranceCompany().getLogoUrl(), imgLogo,
				Constants.optionsImageLoader);
		tvCompanyName.setText(quoteResult.getInsuranceCompany().getName());

		tvpriceFinal.setText(quoteResult.getTotalPremium() + "元");

		// Offset 8 is the index of the second newline in "交强险\n+车船税\n": 3 characters, newline, 4
		// characters. The orange span therefore covers that newline and the amount, for example
		// "\n950.00元".
		String strCostCommercial = "交强险\n+车船税\n" + quoteResult.getCompulsoryTotal()
				+ "元";
		tvCostCommercial.setText(setTvStyle(strCostCommercial, 8,
				strCostCommercial.length()));

		// "商业险\n\n" has the first newline at index 3, so the span colours both newlines and the
		// amount.
		String strCostBase = "商业险\n\n" + quoteResult.getBaseTotal() + "元";
		tvCostBase.setText(setTvStyle(strCostBase, 3, strCostBase.length()));

		// Constants.gift is a coupon selected before this screen opened. A null or "0.00" amount
		// is treated as a non-cash gift: it shows "+", shows its display value when that is
		// positive, and leaves the final price at the full premium. Any other amount is deducted.
		if (Constants.gift != null) {
			llayoutCostDetail.setVisibility(View.VISIBLE);
			userOrder.setGiftId(Constants.gift.getId());
			if (Constants.gift.getGiftAmount() == null
					|| Constants.gift.getGiftAmount().equals("0.00")) {
				tvGifttype.setText("+");
				if (Constants.strToDouble(Constants.gift.getGiftDisplay()) > 0) {
					// The colour starts at the name's length, which is the newline after the name.
					// With a three-character name, indexes 3 to the end (newline, value and "元")
					// turn orange.
					tvCostCoupon.setText(setTvStyle(
							Constants.gift.getGiftType().getName() + "\n"
									+ Constants.gift.getGiftDisplay() + "元",
							Constants.gift.getGiftType().getName().length(),
							(Constants.gift.getGiftType().getName() + "\n"
									+ Constants.gift.getGiftDisplay() + "元")
									.length()));
				} else {
					tvCostCoupon.setText("\n"
							+ Constants.gift.getGiftType().getName() + "\n");
				}
				tvCouponStatus.setText(Constants.gift.getGiftType()
						.getName());
				tvCouponStatus.setTextColor(Color
						.parseColor("#ff9f00"));
			} else {
				tvGifttype.setText("-");
				tvCostCoupon.setText(setTvStyle(
						Constants.gift.getGiftType().getName() + "\n"
								+ Constants.gift.getGiftAmount() + "元",
						Constants.gift.getGiftType().getName().length(),
						(Constants.gift.getGiftType().getName() + "\n"
								+ Constants.gift.getGiftAmount() + "元")
								.length()));
				// Cash coupon: the final price shown comes from Constants.doFinalPrice applied to
				// the total premium and the gift amount. The status line shows the display value,
				// not the amount.
				tvpriceFinal.setText(Constants.doFinalPrice(
						quoteResult.getTotalPremium(),
						Constants.gift.getGiftAmount())
						+ "元");
				tvCouponStatus.setText("-"
						+ Constants.gift.getGiftDisplay() + "元");
				tvCouponStatus.setTextColor(Color
						.parseColor("#ff9f00"));
			}
		} else {
			// With no gift, an empty gift id is stored, and doNewOrder checks for that empty id
			// before passing giftId to the payment screen.
			llayoutCostDetail.setVisibility(View.GONE);
			userOrder.setGiftId("");
			
			tvGifttype.setText("-");
			String strCostCoupon = "优惠劵\n\n" + "0.00元";
			tvCostCoupon.setText(setTvStyle(strCostCoupon, 3,
					strCostCoupon.length()));
			tvCouponStatus.setText("未使用");
			tvCouponStatus.setTextColor(Color.parseColor("#999999"));
		}
	}

	/**
	 * Wires the submit button and the two rows that open the address and coupon pickers. Those
	 * pickers report back through onActivityResult.
	 */
	private void setListener() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in a fixed order (address, name, empty ID, ID format), and only the
				// first failure is shown as a toast.
				if (userOrder.getDeliveryAddress() == null) {
					Toast.makeText(getApplicationContext(), "您还未选择地址",
							Toast.LENGTH_SHORT).show();
				} else {
					String name = etName.getText().toString();
					String identify = etIdentify.getText().toString();
					if(name.equals("") || !CheckoutUtils.validateName(name)){
						Toast.makeText(getApplicationContext(), "姓名格式不正确", Toast.LENGTH_SHORT)
						.show();
					}else if(identify.equals("")){
						Toast.makeText(getApplicationContext(), "身份证不能为空", Toast.LENGTH_SHORT)
						.show();
					}else if(!CheckoutUtils.IDCardValidate(identify).equals("true")){
						Toast.makeText(getApplicationContext(), CheckoutUtils.IDCardValidate(identify), Toast.LENGTH_SHORT)
						.show();
					}else{
						// The typed values replace the car-owner defaults set in setView, so they
						// are what gets submitted.
						userOrder.setInsuredName(name);
						userOrder.setInsuredIdNo(identify);
						
						// A compulsory total of 0 or less means the compulsory premium and tax
						// can't be paid with this order. The user must confirm this in a dialog
						// before doNewOrder runs; dismissing the dialog sends nothing.
						if(Constants.strToDouble(quoteResult.getCompulsoryTotal()) > 0){
							doNewOrder(userOrder);
						}else{
							final CustomConfirmDialog dialog = new CustomConfirmDialog(
									SubmitOrderActivity.this);
							dialog.show();
							dialog.setDialogInfo("提示", "您的交强险、车船税目前不可缴纳，确定继续支付？", null,
									"确定");
							dialog.setOnDialogClickRight(new CustomConfirmDialog.OnDialogClickRight() {

								@Override
								public void onClick(View v) {
									doNewOrder(userOrder);
								}
							});
						}

						// 友盟统计
						Map<String, String> map = new HashMap<String, String>();
						// Logged once validation passes, even if the user then dismisses the
						// confirmation dialog.
						MobclickAgent.onEvent(getApplicationContext(),
								"zhifuxuanze-xiayibu", map);
					}
				}
			}
		});

		// onActivityResult switches on the result code, not on this request code, so the address
		// screen must finish with result code 1 and put an Address extra under "deliveryAddress".
		rlayoutAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SubmitOrderActivity.this,
						SendAddressActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		// Does nothing until getCoupon has loaded at least one coupon. The picker receives the
		// list, the current gift id and the status text, and must answer with result code 3 and an
		// index in "gift".
		rlayoutCoupon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listCoupon.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(SubmitOrderActivity.this,
							CouponsActivity.class);
					intent.putExtra("coupons", (ArrayList<Coupon>) listCoupon);
					intent.putExtra("couponsid", userOrder.getGiftId());
					intent.putExtra("useCoupons", tvCouponStatus.getText());
					startActivityForResult(intent, 3);
				}
			}
		});
	}

	/**
	 * Colours the characters in the range [length1, length2) orange. Both indexes must lie within
	 * strMsg, or setSpan throws an IndexOutOfBoundsException.
	 */
	private SpannableString setTvStyle(String strMsg, int length1, int length2) {
		SpannableString ssdisanzhe = new SpannableString(strMsg);

		ssdisanzhe.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9600")),
				length1, length2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssdisanzhe;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch is on resultCode. Cases 1 and 3 read extras from data without a null check, so
		// those results must always carry an intent.
		switch (resultCode) {
		case 1: // 更换送货地址
			Address address = (Address) data
					.getSerializableExtra("deliveryAddress");
			userOrder.setDeliveryAddress(address);
			rlayoutSendAddress.setVisibility(View.VISIBLE);
			tvChoose.setVisibility(View.GONE);
			tvNext.setVisibility(View.VISIBLE);
			tvAddressName.setText(address.getName());
			tvAddressPhone.setText(address.getMobile());
			// Null province, city or district parts are skipped. For example, province "北京市", a
			// null city and district "朝阳区" give "北京市朝阳区" followed by the street.
			String area = "";
			if (address.getProvinceName() != null) {
				area += address.getProvinceName();
			}
			if (address.getCityName() != null) {
				area += address.getCityName();
			}
			if (address.getDistrictName() != null) {
				area += address.getDistrictName();
			}
			tvAddressArea.setText(area + address.getStreet());
			break;
		case 3://优惠劵
			// A missing extra yields 0, which selects the first coupon. Only an explicit negative
			// index clears the selection.
			position = data.getIntExtra("gift", 0);
			if (position >= 0) {
				llayoutCostDetail.setVisibility(View.VISIBLE);
				// Writing the static Constants.gift keeps the choice after this screen closes.
				// getCoupon and setView also read this shared value.
				Constants.gift = listCoupon.get(position);
				int type = listCoupon.get(position).getGiftType()
						.getCategory();
				// Category 4 is shown the same way as a gift with no amount: "+" and the coupon
				// name, and the final price is the full premium.
				if (4 == type) {
					userOrder.setGiftId(listCoupon.get(position).getId());
					tvpriceFinal.setText(quoteResult.getTotalPremium() + "元");
					tvCouponStatus.setText(listCoupon.get(position)
							.getGiftType().getName());
					tvCouponStatus.setTextColor(Color.parseColor("#ff9f00"));
					tvGifttype.setText("+");
					if(Constants.strToDouble(listCoupon.get(position).getGiftDisplay()) > 0){
						tvCostCoupon.setText(setTvStyle(
								listCoupon.get(position).getGiftType().getName()
										+ "\n"
										+ listCoupon.get(position)
												.getGiftDisplay() + "元",
										listCoupon.get(position).getGiftType()
												.getName().length(), (listCoupon
										.get(position).getGiftType().getName()
										+ "\n"
										+ listCoupon.get(position)
												.getGiftDisplay() + "元")
										.length()));
					}else{
						tvCostCoupon.setText("\n"
								+ listCoupon.get(position).getGiftType().getName() + "\n");
					}
				} else {
					// Cash coupon: the gift id is stored and the final price is recomputed with
					// doFinalPrice. Unlike setView, the cost line here shows the display value
					// rather than the amount.
					userOrder.setGiftId(listCoupon.get(position).getId());
					tvCouponStatus.setText("-"
							+ listCoupon.get(position).getGiftDisplay()
							+ "元");
					tvCouponStatus.setTextColor(Color.parseColor("#ff9f00"));
					tvpriceFinal.setText(Constants.doFinalPrice(
							quoteResult.getTotalPremium(), listCoupon
									.get(position).getGiftAmount())
							+ "元");
					tvGifttype.setText("-");
					tvCostCoupon.setText(setTvStyle(
							listCoupon.get(position).getGiftType().getName()
									+ "\n"
									+ listCoupon.get(position).getGiftDisplay()
									+ "元", listCoupon.get(position)
									.getGiftType().getName().length(), (listCoupon
									.get(position).getGiftType().getName()
									+ "\n"
									+ listCoupon.get(position).getGiftDisplay() + "元")
									.length()));
				}
			} else {
				// Clearing resets the static gift, the order's gift id and every coupon view to
				// the "unused" state with the full premium.
				Constants.gift = null;
				llayoutCostDetail.setVisibility(View.GONE);
				userOrder.setGiftId("");
				tvCouponStatus.setText("未使用");
				tvCouponStatus.setTextColor(Color.parseColor("#999999"));
				tvpriceFinal.setText(quoteResult.getTotalPremium() + "元");
				String strCostCoupon = "优惠劵\n\n" + "0.00元";
				tvCostCoupon.setText(setTvStyle(strCostCoupon, 3,
						strCostCoupon.length()));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取优惠券
	 * */
	private void getCoupon() {
		// Requests the first page of up to 50 valid gifts; any coupons past the first 50 are never
		// loaded. Network errors and non-200 codes leave the list empty and the count text
		// unchanged.
		Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "gifts").buildUpon();
		builder.appendQueryParameter("status", "valid");
		builder.appendQueryParameter("page", "0");
		builder.appendQueryParameter("size", "50");
		JsonObjectRequest activityRequest = new JsonObjectRequest(
				com.android.volley.Request.Method.GET, builder.toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("code") == 200) {
								listCoupon.addAll(JsonParser.parserCoupons(response
										.getJSONObject("data")
										.getJSONArray("content").toString()));
								if (listCoupon.size() > 0) {
									tvCouponNum.setText(listCoupon.size()
											+ "张可用");
									
									// When a gift was preselected, position becomes the index of
									// the last coupon whose id matches it. If none matches,
									// position stays -1 and the views keep what setView drew.
									if(Constants.gift != null){
										for (int i = 0; i < listCoupon.size(); i++) {
											if (Constants.gift.getId().equals(
													listCoupon.get(i).getId())) {
												position = i;
											}
										}
									}else{
										// With no preselected gift, the first coupon returned is
										// auto-selected and written to the static Constants.gift.
										// The views are then redrawn with the same rules setView
										// uses.
										Constants.gift = listCoupon.get(0);
										
										if (Constants.gift != null) {
											llayoutCostDetail.setVisibility(View.VISIBLE);
											userOrder.setGiftId(Constants.gift.getId());
											if (Constants.gift.getGiftAmount() == null
													|| Constants.gift.getGiftAmount().equals("0.00")) {
												tvGifttype.setText("+");
												if (Constants.strToDouble(Constants.gift.getGiftDisplay()) > 0) {
													tvCostCoupon.setText(setTvStyle(
															Constants.gift.getGiftType().getName() + "\n"
																	+ Constants.gift.getGiftDisplay() + "元",
																	Constants.gift.getGiftType().getName().length(),
																	(Constants.gift.getGiftType().getName() + "\n"
																			+ Constants.gift.getGiftDisplay() + "元")
																			.length()));
												} else {
													tvCostCoupon.setText("\n"
															+ Constants.gift.getGiftType().getName() + "\n");
												}
												tvCouponStatus.setText(Constants.gift.getGiftType()
														.getName());
												tvCouponStatus.setTextColor(Color
														.parseColor("#ff9f00"));
											} else {
												tvGifttype.setText("-");
												tvCostCoupon.setText(setTvStyle(
														Constants.gift.getGiftType().getName() + "\n"
																+ Constants.gift.getGiftAmount() + "元",
																Constants.gift.getGiftType().getName().length(),
																(Constants.gift.getGiftType().getName() + "\n"
																		+ Constants.gift.getGiftAmount() + "元")
																		.length()));
												tvpriceFinal.setText(Constants.doFinalPrice(
														quoteResult.getTotalPremium(),
														Constants.gift.getGiftAmount())
														+ "元");
												tvCouponStatus.setText("-"
														+ Constants.gift.getGiftDisplay() + "元");
												tvCouponStatus.setTextColor(Color
														.parseColor("#ff9f00"));
											}
										} else {
											llayoutCostDetail.setVisibility(View.GONE);
											userOrder.setGiftId("");
											
											tvGifttype.setText("-");
											String strCostCoupon = "优惠劵\n\n" + "0.00元";
											tvCostCoupon.setText(setTvStyle(strCostCoupon, 3,
													strCostCoupon.length()));
											tvCouponStatus.setText("未使用");
											tvCouponStatus.setTextColor(Color.parseColor("#999999"));
										}
									}
								} else {
									tvCouponNum.setText("暂无可用");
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
			// When Constants.Agent is non-empty, the request sends only a User-Agent header built
			// from it; otherwise it uses Volley's default headers. Constants.Agent must not be
			// null, or equals throws.
			@Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = null;
                if (!Constants.Agent.equals("")) {
                    headers = new HashMap<String, String>();
                    headers.put("User-Agent",Constants.Agent);
                }else{
                    headers = super.getHeaders();
                }
                return headers;
            };
		};
		// The shared "submitorder" tag lets onDestroy cancel this request together with the other
		// two.
		activityRequest.setTag("submitorder");
		AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
	}

	/**
	 * 获取默认地址
	 * */
	private void getDefaultAddress() {
		// Loads up to 5 saved addresses and uses the first one as the delivery address. The fields
		// are rendered the same way as a picked address in onActivityResult, and errors leave the
		// address unchosen.
		Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "users/address").buildUpon();
		builder.appendQueryParameter("page", "0");
		builder.appendQueryParameter("size", "5");
		JsonObjectRequest activityRequest = new JsonObjectRequest(
				com.android.volley.Request.Method.GET, builder.toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("code") == 200) {
								List<Address> listCash = JsonParser
										.parserAddress(response
												.getJSONObject("data")
												.getJSONArray("content")
												.toString());
								if (listCash != null && listCash.size() > 0) {
									Address address = listCash.get(0);
									userOrder.setDeliveryAddress(address);
									rlayoutSendAddress.setVisibility(View.VISIBLE);
									tvChoose.setVisibility(View.GONE);
									tvNext.setVisibility(View.VISIBLE);
									tvAddressName.setText(address.getName());
									tvAddressPhone.setText(address.getMobile());
									String area = "";
									if (address.getProvinceName() != null) {
										area += address.getProvinceName();
									}
									if (address.getCityName() != null) {
										area += address.getCityName();
									}
									if (address.getDistrictName() != null) {
										area += address.getDistrictName();
									}
									tvAddressArea.setText(area
											+ address.getStreet());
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
                Map<String, String> headers = null;
                if (!Constants.Agent.equals("")) {
                    headers = new HashMap<String, String>();
                    headers.put("User-Agent",Constants.Agent);
                }else{
                    headers = super.getHeaders();
                }
                return headers;
            };
		};
		activityRequest.setTag("submitorder");
		AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
	}

	
	/**
	 * 下单
	 * */
	private void doNewOrder(Order mOrder) {
		// The loading dialog is dismissed in both the success and error listeners, so it closes
		// however the request ends.
		processLoading.show();

		// The quote id appears twice: in the path quotes/{id}/order and as the quoteId query
		// parameter.
		Uri.Builder builder = Uri
				.parse(Constants.RootApiUrl + "quotes/" + quoteRecordId + "/order")
				.buildUpon();
		builder.appendQueryParameter("quoteId", quoteRecordId + "");

		JSONObject objectOrder = null;
		try {
			// The request body is built from the userOrder field, not from the mOrder argument. If
			// the conversion throws, the exception is printed and objectOrder stays null.
			objectOrder = new JSONObject(new Gson().toJson(userOrder));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		JsonObjectRequest qutesRequest = new JsonObjectRequest(com.android.volley.Request.Method.PUT,
				builder.toString(), objectOrder, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject objectQuotes) {
						try {
							// Code 2009 opens the already-insured dialog, whose buttons dial the
							// service number or open OrderActivity with isfromquote. Code 2003
							// reports a duplicate order for this vehicle, and any other non-200
							// code shows the server's message.
							if (objectQuotes.getInt("code") == 2009) {
								noInsureDialog.show();
								noInsureDialog
										.setOnDialogClickRight(new NoInsureDialog.OnDialogClickRight() {

											@Override
											public void onClick(View view) {
												Intent it = new Intent();
												it.setAction(Intent.ACTION_DIAL);// 调到拨号界面
												it.setData(Uri.parse("tel:"
														+ Constants.ServicePhoneNum));
												startActivity(it);

											}
										});
								noInsureDialog
										.setOnDialogClickLeft(new NoInsureDialog.OnDialogClickLeft() {

											@Override
											public void onClick(View view) {
												Intent intent = new Intent(
														SubmitOrderActivity.this,
														OrderActivity.class);
												intent.putExtra(
														"isfromquote", true);
												startActivity(intent);
											}
										});
							} else if (objectQuotes.getInt("code") == 2003) {
								// 重复下单
								dialogTip.show();
								dialogTip.setContent("该车辆已下单，不可重复下单");
							}
							else if (objectQuotes.getInt("code") == 200) {
								// With code 200, an underwriting failure goes to
								// UnderwritingResultActivity with payresultflag 100 and closes
								// this screen. Otherwise PayActivity opens with the order number,
								// logo, paid amount, times and any gift id, and this screen stays
								// on the back stack.
								boolean insureFailure = objectQuotes
										.getJSONObject("data").getBoolean(
												"insureFailure");
								if (insureFailure == true) {
									Toast.makeText(
											SubmitOrderActivity.this
													.getApplicationContext(),
											"核保失败", Toast.LENGTH_SHORT)
											.show();
									Intent intent = new Intent();
									intent.setClass(
											SubmitOrderActivity.this
													.getApplicationContext(),
											UnderwritingResultActivity.class);
									intent.putExtra("payresultflag", 100);
									intent.putExtra(
											"orderId",
											objectQuotes.getJSONObject("data")
													.getString("purchaseOrderNo"));
									startActivity(intent);
									SubmitOrderActivity.this.finish();
								} else {
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(),
											PayActivity.class);
									intent.putExtra(
											"orderId",
											objectQuotes.getJSONObject("data")
													.getString("purchaseOrderNo"));
									intent.putExtra(
											"companyLogo",
											objectQuotes
													.getJSONObject("data")
													.getJSONObject("insurance")
													.getJSONObject(
															"insuranceCompany")
													.getString("logoUrl"));
									intent.putExtra(
											"price",
											objectQuotes.getJSONObject("data")
													.getString("paidAmount"));

									if (userOrder.getGiftId() != null && !userOrder.getGiftId().equals("")){
										intent.putExtra(
												"giftId", userOrder.getGiftId());
									}
									intent.putExtra(
											"createTime",
											objectQuotes.getJSONObject("data")
													.getString("createTime"));
									intent.putExtra(
											"expireTime",
											objectQuotes.getJSONObject("data")
													.getString("expireTime"));
									startActivity(intent);
								}
							} else {
								dialogTip.show();
								dialogTip.setContent(objectQuotes.getString("message"));
							}
						} catch (Exception e) {
							// Any exception here, including a JSONException from a missing key in
							// the response, is only printed. Because the dismiss call sits outside
							// the try, the loading dialog still closes.
							e.printStackTrace();
						}
						processLoading.dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						processLoading.dismiss();
					}
				}){

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = null;
					if (!Constants.Agent.equals("")) {
						headers = new HashMap<String, String>();
						headers.put("User-Agent",Constants.Agent);
					}else{
						headers = super.getHeaders();
					}
					return headers;
				};
			};
			// 500000 ms is a 500-second timeout. With one retry allowed, Volley may send the PUT a
			// second time after a timeout.
			qutesRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
			qutesRequest.setTag("submitorder");
			AppRequestQueue.getInstance().getRequestQueue().add(qutesRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start/end and resume/pause are paired across onResume and onPause for the analytics
		// SDK.
		MobclickAgent.onPageStart("submitorder");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("submitorder");
		MobclickAgent.onPause(this);
		// A "submitorder" event is logged on every pause, not just once per visit.
		MobclickAgent.onEvent(getApplicationContext(), "submitorder");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The coupon, default-address and order requests are all tagged "submitorder", so none of
		// them runs on after this screen is gone.
		AppRequestQueue.getInstance().getRequestQueue()
				.cancelAll("submitorder");
	}

	@Override
	// 获取触摸事件
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Only ACTION_DOWN is checked, so the keyboard hides when a touch begins outside the
		// focused EditText. The touch is then dispatched as usual, so the touched view still gets
		// it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			View v = getCurrentFocus();

			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// v is non-null here, because isShouldHideInput returns true only for a
					// non-null EditText.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	// 时刻监听当前焦点的EditText是否应该隐藏
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// The bounds come from getLocationInWindow and are compared with strict inequalities. For
		// an EditText at left 40, top 300, 600 wide and 100 high, a touch at (40, 350) lies on the
		// edge, returns true, and hides the keyboard.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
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
