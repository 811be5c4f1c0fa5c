/*
 * Lets the user build a car insurance package from checkboxes and spinners, keeps a running count
 * of chosen coverages, and then either requests a quote for it or passes it on to QuoteActivity.
 * onCreate reads the intent extras. If no package came in, it fetches a default package from the
 * server; otherwise setInsView fills the views from the package it was given. setInsView then
 * calls setListener, whose listeners write every change back into the shared insurancePackage
 * field and call getInsCount. The glass, scratch, spontaneous-loss and engine riders are only
 * accepted while the damage box is checked; otherwise a tip dialog is shown and the choice is
 * reverted.
 */
package com.ralnelor.cheche.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.CheCheApplication;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.GlassType;
import com.ralnelor.cheche.android.model.InsurancePackage;
import com.ralnelor.cheche.android.model.QuoteResult;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.view.CallServiceDialog;
import com.ralnelor.cheche.android.view.CustomAutoInsFormDialog;
import com.ralnelor.cheche.android.view.CustomAutoTipDialog;
import com.ralnelor.cheche.android.view.OrderTipDialog;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.ralnelor.cheche.android.view.QuoteTipDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:自定义报价选择险种界面
 */
public class CustomAutoInsFormActivity extends Activity{

	/**
	 * btnTotle shows the coverage count written by getInsCount; btnSelect starts the quote or
	 * hand-off step.
	 */
	private Button btnSelect,btnTotle;
	private TextView tvDisanzhe,tvSunshi,tvPosui,tvHuahen,tvSiji,tvChengke,tvDaoqiang,tvZiran,
		tvSheshui,tvMianpei,tvChange;
	private CheckBox cbJiaoqiang,cbSunshi,cbDaoqiang,cbZiran,cbFadongji,cbMianpei;
	private Spinner spDisanzhe,spPosui,spHuahen,spSiji,spChengke;
	private ArrayAdapter<String> disanzheAdapter = null;
	private ArrayAdapter<String> posuiAdapter = null;
	private ArrayAdapter<String> huahenAdapter = null;
	private ArrayAdapter<String> sijiAdapter = null;
	private ArrayAdapter<String> chengkeAdapter = null;

	/**
	 * Index i of each label array is the spinner position the listeners and setInsView translate
	 * to and from package amounts. For example, disanzhe index 3 "20万" corresponds to a
	 * third-party amount of 200000, and index 0 "不投" in every array means the coverage is not
	 * bought.
	 */
	private String [] disanzhe = {"不投","5万","10万","20万","30万","50万","100万","150万","200万","250万","300万"};
	private String [] posui = {"不投","国产","进口"};
	private String [] huahen = {"不投","2千","5千","1万","2万"};
	private String [] siji = {"不投","1万","2万","5万","10万","20万"};
	private String [] chengke = {"不投","1万/座","2万/座","5万/座","10万/座","20万/座"};
	private String TAG;

	/**
	 * Replaced in onCreate by the "insurancePackage" extra, which may be null; a null value
	 * triggers the default-package request instead of setInsView.
	 */
	private InsurancePackage insurancePackage = new InsurancePackage();

	private ProcessLoading processLoading;
	/**
	 * isAdjustment picks the back icon. The two isShow flags let the damage-cancel dialog clear
	 * cbZiran and cbFadongji without each of them popping its own "needs damage" tip.
	 */
	private boolean isAdjustment = false,isShowZiran = true,isShowSheShui = true;

	private CustomAutoInsFormDialog customAutoInsFormDialog;
	private CustomAutoTipDialog customAutoTipDialog;

	/**
	 * Both come from intent extras. When both are non-null, btnSelect quotes directly, and
	 * companyId takes precedence over the marketing company id in the quote body.
	 */
	private String  marketingCode = null,companyId = null;;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customautoinsform);

		// The extras must be read before findView, because findView uses isAdjustment to choose
		// the back icon.
		Intent intent = getIntent();
		TAG = intent.getStringExtra("TAG");
		marketingCode = intent.getStringExtra("code");
		companyId = intent.getStringExtra("companyId");
		insurancePackage = (InsurancePackage) intent.getSerializableExtra("insurancePackage");
		isAdjustment = intent.getBooleanExtra("adjustment", false);
		findView();
		setView();

		// Without a package there is nothing to map onto the spinners yet, so views and listeners
		// are set up only after the server returns a default package.
		if ( insurancePackage == null ){
			quotesDefaultInsPackage();
		} else
		{
			setInsView();
		}
	}

	private void findView(){
		// One loading indicator is shared by both network requests; each request retitles it when
		// shown.
		processLoading = new ProcessLoading(this,"请求报价...");
		
		ImageView imgBack = (ImageView)findViewById(R.id.img_customautoinsform_back);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			CustomAutoInsFormActivity.this.finish();
			}
		});

		tvChange = (TextView)findViewById(R.id.tv_customautoinsform_forward);
		// Opened as an adjustment, the screen shows a close icon instead of the black back arrow;
		// both icons simply finish the activity.
		if (isAdjustment)
			imgBack.setImageResource(R.drawable.btn_back_close);
		else
			imgBack.setImageResource(R.drawable.btn_back_black);
		btnTotle = (Button)findViewById(R.id.btn_customautionsform_totle);
		btnSelect = (Button)findViewById(R.id.btn_customautionsform_select);


		tvDisanzhe = (TextView)findViewById(R.id.tv_customautoinsform_disanzhe);
		tvSunshi = (TextView)findViewById(R.id.tv_customautoinsform_sunshi);
		tvPosui = (TextView)findViewById(R.id.tv_customautoinsform_posui);
		tvHuahen = (TextView)findViewById(R.id.tv_customautoinsform_huahen);
		tvSiji = (TextView)findViewById(R.id.tv_customautoinsform_sijizeren);
		tvChengke = (TextView)findViewById(R.id.tv_customautoinsform_chengkezeren);
		tvDaoqiang = (TextView)findViewById(R.id.tv_customautoinsform_daoqiang);
		tvZiran = (TextView)findViewById(R.id.tv_customautoinsform_ziran);
		tvSheshui = (TextView)findViewById(R.id.tv_customautoinsform_sheshui);
		tvMianpei = (TextView)findViewById(R.id.tv_customautoinsform_mianpei);

		spDisanzhe=(Spinner)findViewById(R.id.sp_customautoinsform_disanzhe);
		spPosui=(Spinner)findViewById(R.id.sp_customautoinsform_posui);
		spHuahen=(Spinner)findViewById(R.id.sp_customautoinsform_huahen);
		spSiji=(Spinner)findViewById(R.id.sp_customautoinsform_siji);
		spChengke=(Spinner)findViewById(R.id.sp_customautoinsform_chengke);

		cbJiaoqiang = (CheckBox)findViewById(R.id.cb_customautoinsform_jiaoqiang);
		cbSunshi = (CheckBox)findViewById(R.id.cb_customautoinsform_sunshi);
		cbDaoqiang = (CheckBox)findViewById(R.id.cb_customautoinsform_daoqiang);
		cbZiran = (CheckBox)findViewById(R.id.cb_customautoinsform_ziran);
		cbFadongji = (CheckBox)findViewById(R.id.cb_customautoinsform_fadongji);
		cbMianpei = (CheckBox)findViewById(R.id.cb_customautoinsform_mianpei);

		// Both dialogs are created once and reused. Their button handlers are replaced each time
		// they are shown.
		customAutoInsFormDialog = new CustomAutoInsFormDialog(CustomAutoInsFormActivity.this);
		customAutoTipDialog = new CustomAutoTipDialog(CustomAutoInsFormActivity.this);

	}

	/**
	 * Maps the package onto the views, then hands over to getInsCount and setListener. Each
	 * spinner is first set to position 0, so any amount missing from its switch shows "不投".
	 */
	private void setInsView(){
		disanzheAdapter = new ArrayAdapter<String>(this, R.layout.customautoinsform_spinner_item, disanzhe);
		disanzheAdapter.setDropDownViewResource(R.layout.customautoinsform_spinnerdownview);
		spDisanzhe.setAdapter(disanzheAdapter);

		spDisanzhe.setSelection(0,true);
		// Third-party amounts are ints matched to positions 1–10; for example, 1500000 selects
		// index 7, "150万".
		switch ( insurancePackage.getThirdPartyAmount() ){
		case 50000:spDisanzhe.setSelection(1,true); break;
		case 100000:spDisanzhe.setSelection(2,true); break;
		case 200000:spDisanzhe.setSelection(3,true); break;
		case 300000:spDisanzhe.setSelection(4,true); break;
		case 500000:spDisanzhe.setSelection(5,true); break;
		case 1000000:spDisanzhe.setSelection(6,true); break;
		case 1500000:spDisanzhe.setSelection(7,true); break;
		case 2000000:spDisanzhe.setSelection(8,true); break;
		case 2500000:spDisanzhe.setSelection(9,true); break;
		case 3000000:spDisanzhe.setSelection(10,true); break;
		}

		insurancePackage.setThirdPartyIop(insurancePackage.isThirdPartyIop());

		posuiAdapter = new ArrayAdapter<String>(this, R.layout.customautoinsform_spinner_item, posui);
		posuiAdapter.setDropDownViewResource(R.layout.customautoinsform_spinnerdownview);
		spPosui.setAdapter(posuiAdapter);

		// The glass type id is used directly as the spinner position: 1 is domestic, 2 is
		// imported, and 0 means not bought.
		if ( insurancePackage.isGlass() )
		{
			switch (insurancePackage.getGlassType().getId())
			{
			case 0: spPosui.setSelection(0,true); break;
			case 1: spPosui.setSelection(1,true); break;
			case 2: spPosui.setSelection(2,true); break;
			}
		}else{
			spPosui.setSelection(0,true);
		}


		huahenAdapter = new ArrayAdapter<String>(this, R.layout.customautoinsform_spinner_item, huahen);
		huahenAdapter.setDropDownViewResource(R.layout.customautoinsform_spinnerdownview);
		spHuahen.setAdapter(huahenAdapter);
		spHuahen.setSelection(0,true);
		// Scratch, driver and passenger amounts are strings. For example, a scratch amount of
		// "5000" selects index 2, "5千".
		switch (insurancePackage.getScratchAmount()){
		case "2000":spHuahen.setSelection(1,true); break;
		case "5000":spHuahen.setSelection(2,true); break;
		case "10000":spHuahen.setSelection(3,true); break;
		case "20000":spHuahen.setSelection(4,true); break;
		}

		insurancePackage.setScratchIop(insurancePackage.isScratchIop());

		sijiAdapter = new ArrayAdapter<String>(this, R.layout.customautoinsform_spinner_item, siji);
		sijiAdapter.setDropDownViewResource(R.layout.customautoinsform_spinnerdownview);
		spSiji.setAdapter(sijiAdapter);
		spSiji.setSelection(0,true);
		switch (insurancePackage.getDriverAmount()){
		case "10000":spSiji.setSelection(1,true); break;
		case "20000":spSiji.setSelection(2,true); break;
		case "50000":spSiji.setSelection(3,true); break;
		case "100000":spSiji.setSelection(4,true); break;
		case "200000":spSiji.setSelection(5,true); break;
		}

		insurancePackage.setDriverIop(insurancePackage.isDriverIop());

		chengkeAdapter = new ArrayAdapter<String>(this, R.layout.customautoinsform_spinner_item, chengke);
		chengkeAdapter.setDropDownViewResource(R.layout.customautoinsform_spinnerdownview);
		spChengke.setAdapter(chengkeAdapter);
		spChengke.setSelection(0,true);
		switch (insurancePackage.getPassengerAmount()){
		case "10000":spChengke.setSelection(1,true); break;
		case "20000":spChengke.setSelection(2,true); break;
		case "50000":spChengke.setSelection(3,true); break;
		case "100000":spChengke.setSelection(4,true); break;
		case "200000":spChengke.setSelection(5,true); break;
		}

		insurancePackage.setPassengerIop(insurancePackage.isPassengerIop());


		if ( insurancePackage.isCompulsory() )
			cbJiaoqiang.setChecked(true);

		if ( insurancePackage.isAutoTax() )
		{

		}

		if ( insurancePackage.isDamage() )
			cbSunshi.setChecked(true);

		if ( insurancePackage.isTheft() )
			cbDaoqiang.setChecked(true);

		if ( insurancePackage.isSpontaneousLoss() )
			cbZiran.setChecked(true);

		if ( insurancePackage.isEngine() )
			cbFadongji.setChecked(true);

		// The cbMianpei box starts checked when any one of the seven Iop flags in the package is
		// set.
		cbMianpei.setChecked(false);
		if ( insurancePackage.isDamageIop() || insurancePackage.isDriverIop() ||
				insurancePackage.isEngineIop() || insurancePackage.isPassengerIop() ||
				insurancePackage.isScratchIop() || insurancePackage.isTheftIop() ||
				insurancePackage.isThirdPartyIop()
				)
		{
			cbMianpei.setChecked(true);
		}

		// Backgrounds are set after all selections, so spinners left at "不投" start out grey.
		setBackground(spDisanzhe);
		setBackground(spPosui);
		setBackground(spChengke);
		setBackground(spSiji);
		setBackground(spHuahen);

		// The count is computed before the listeners exist, so the button text is correct on first
		// display.
		getInsCount();
		setListener();
	}

	/**
	 * Greys a spinner whose selected item is the "不投" entry. The passenger spinner uses the large
	 * drawables, presumably because its "/座" labels are longer, and every other spinner uses the
	 * normal size.
	 */
	private void setBackground(Spinner sp)
	{
		if ( sp == spChengke)
		{
			if ( sp.getSelectedItem() == "不投" )
				sp.setBackgroundResource(R.drawable.sp_customautoinsform_grey_large);
			else
				sp.setBackgroundResource(R.drawable.sp_customautoinsform_large);
		} else
			if(sp.getSelectedItem() == "不投")
			sp.setBackgroundResource(R.drawable.sp_customautoinsform_grey);
		else
			sp.setBackgroundResource(R.drawable.sp_customautoinsform);
	}

	@SuppressLint("SetTextI18n")
	private void setView(){

		tvDisanzhe.setText("99% ；适合新手，新车，经常开车");

		tvSunshi.setText("95% ；适合2年内新车、5年内新手、经常开车、常去异地的车主");

		tvPosui.setText("35% ；适合常走高速、上下班开车的车主");

		tvHuahen.setText("8% ；适合无固定停车位，新车，偶尔开车，上下班开车的车主");
		tvSiji.setText("72% ；适合经常载人的车主");

		tvChengke.setText("63% ；适合经常载人的车主");

		tvDaoqiang.setText("52% ；适合无固定停车位、3年以下新车、豪车；户外活动多的车主");

		tvZiran.setText("30% ；适合无固定停车位、新车、豪车；3年以上车龄的车主");

		tvSheshui.setText("40% ；适合易积水地区（如北京）；户外活动多的车主");

		tvMianpei.setText("90% ；建议全部购买");

	}

	private SpannableString setTvStyle(String msg, int start, int end)
	{
		SpannableString ssdisanzhe = null;
		ssdisanzhe = new SpannableString(msg);
		ssdisanzhe.setSpan(new ForegroundColorSpan(Color.parseColor("#48ba63")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssdisanzhe;
	}

	private void setListener(){
		//下一步
		btnSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( (Constants.marketing!=null && Constants.marketing.getInsuranceCompanyId() != null && !Constants.marketing.getInsuranceCompanyId().equals(""))  )
				{
					doDefaultQuotes();
				}else if ((marketingCode != null) && (companyId != null) )
				{
					doDefaultQuotes();
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(CustomAutoInsFormActivity.this,QuoteActivity.class);
					intent.putExtra("TAG", TAG);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("insurancePackage", insurancePackage);
					intent.putExtras(mBundle);
					// FLAG_ACTIVITY_CLEAR_TOP reuses an existing QuoteActivity in the task and
					// removes the activities above it, instead of stacking another copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				//友盟统计
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Android-Channel", CheCheApplication.channel);
				MobclickAgent.onEvent(getApplicationContext(), "xianzhong-xiayibu",map);
			}
		});

		//选择险种
		tvChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomAutoInsFormActivity.this.finish();
			}
		});

		//交强险
		cbJiaoqiang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				insurancePackage.setCompulsory(isChecked);
				insurancePackage.setAutoTax(isChecked);
				getInsCount();
			}
		});

		//车损险
		cbSunshi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				insurancePackage.setDamage(isChecked);
				// Unchecking damage with any rider still on (glass, scratch, spontaneous loss or
				// engine) asks for confirmation before the riders are cleared. A scratch amount
				// counts as unset when it is null, "0" or "null". Unchecking also clears the damage
				// deductible flag.
				if (!cbSunshi.isChecked() ){
					// Only the unchecking path reaches here. The damage Iop flag is cleared even
					// if the user then cancels the dialog; cancelling re-checks the box, and the
					// checked path restores the flag when cbMianpei is on.
					insurancePackage.setDamageIop(false);
					if ( insurancePackage.isGlass() ||
							insurancePackage.isSpontaneousLoss() || insurancePackage.isEngine() ||
							( insurancePackage.getScratchAmount() != null && !insurancePackage.getScratchAmount().equals("0") && !insurancePackage.getScratchAmount().equals("null"))
							)
					{
						String ss = "取消投保机动车损失险时，其附加险";
						if (insurancePackage.isGlass())
							ss += "，玻璃单独破碎险";
						if ( insurancePackage.getScratchAmount() != null && !insurancePackage.getScratchAmount().equals("0") && !insurancePackage.getScratchAmount().equals("null")  )
							ss += "，车身划痕损失险";
						if ( insurancePackage.isSpontaneousLoss() )
							ss += "，自燃损失险";
						if ( insurancePackage.isEngine() )
							ss += "，发动机特别损失险（涉水险）";

						// The dialog is shown only when a rider is actually set; otherwise damage
						// is simply dropped.
						customAutoInsFormDialog.show();
						customAutoInsFormDialog.setTipInfo("提示", ss+ "也将取消投保，是否取消？");
						//注意：只有车损投保，才能选择其附加险！
						customAutoInsFormDialog.setOnDialogClickLeft(new CustomAutoInsFormDialog.OnDialogClickLeft() {
							@Override
							public void onClick(View v) {
								// Re-checking the box runs this listener again with isChecked
								// true, so damage is set back to true in the package.
								cbSunshi.setChecked(true);
								customAutoInsFormDialog.dismiss();
							}
						});

						customAutoInsFormDialog.setOnDialogClickRight(new CustomAutoInsFormDialog.OnDialogClickRight() {
							@Override
							public void onClick(View v) {
								// These flags make the cbZiran and cbFadongji listeners skip the
								// "needs damage" dialog once when they are cleared below; each
								// listener sets its flag back to true after skipping. A box that is
								// already off is not cleared (its listener does not run), so its
								// flag stays true.
								isShowZiran = !cbZiran.isChecked();
								isShowSheShui = !cbFadongji.isChecked();
								customAutoInsFormDialog.dismiss();
								// The package rider fields are cleared directly. The spinner and
								// checkbox resets that follow keep the views in step, and their
								// own listeners clear the same fields again and refresh the count.
								insurancePackage.setSpontaneousLoss(false);
								insurancePackage.setGlass(false);
								insurancePackage.setScratchIop(false);
								insurancePackage.setEngineIop(false);
								insurancePackage.setEngine(false);
								insurancePackage.setScratchAmount(null);
								insurancePackage.setDamageIop(false);
								spPosui.setSelection(0,true);
								spHuahen.setSelection(0,true);
								cbZiran.setChecked(false);
								cbFadongji.setChecked(false);
							}
						});
					}
				} else
				{
					// Re-checking damage restores its Iop flag only while the cbMianpei box is on.
					if ( cbMianpei.isChecked() )
						insurancePackage.setDamageIop(isChecked);
				}
				getInsCount();
			}
		});


		//盗抢险
		cbDaoqiang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				insurancePackage.setTheft(isChecked);

				// The theft Iop flag follows the theft box only while cbMianpei is checked;
				// otherwise it is forced off.
				if ( cbMianpei.isChecked() )
					insurancePackage.setTheftIop(isChecked);
				else insurancePackage.setTheftIop(false);
				getInsCount();
			}
		});

		//自燃损失险
		cbZiran.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Spontaneous loss is a damage rider. Without damage the box is forced back off;
				// CompoundButton does not call this listener again from inside it, so the value
				// stored below is forced off here too.
				if (!cbSunshi.isChecked() )
				{
					cbZiran.setChecked(false);
					isChecked = false;
					if ( isShowZiran )
					showDamageDialog();
					else isShowZiran = true;
				}
				insurancePackage.setSpontaneousLoss(isChecked);
				getInsCount();
			}
		});

		//发动机特别损失险
		cbFadongji.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same damage guard as cbZiran, but driven by the isShowSheShui flag.
				if (!cbSunshi.isChecked() )
				{
					cbFadongji.setChecked(false);
					isChecked = false;
					if ( isShowSheShui )
					showDamageDialog();
					else isShowSheShui = true;
				}
				insurancePackage.setEngine(isChecked);
				// The engine Iop flag is set only when engine cover is on and cbMianpei is
				// checked. When damage is off, isChecked has already been forced to false, so the
				// flag is cleared.
				if ( cbMianpei.isChecked() )
					insurancePackage.setEngineIop(isChecked);
				else insurancePackage.setEngineIop(false);
				getInsCount();
			}
		});

		//免赔率
		cbMianpei.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning the box on sets the Iop flag only for coverages that are currently
				// chosen, read from the checkboxes and from spinner labels other than "不投".
				// Turning it off clears all seven flags unconditionally.
				if (isChecked)
				{
					if (!spHuahen.getSelectedItem().toString().equals("不投"))
						insurancePackage.setScratchIop(true);
					if (cbSunshi.isChecked() )
						insurancePackage.setDamageIop(true);
					if ( !spSiji.getSelectedItem().toString().equals("不投") )
						insurancePackage.setDriverIop(true);
					if ( cbFadongji.isChecked() )
						insurancePackage.setEngineIop(true);
					if (!spChengke.getSelectedItem().toString().equals("不投"))
						insurancePackage.setPassengerIop(true);
					if (!spDisanzhe.getSelectedItem().toString().equals("不投"))
						insurancePackage.setThirdPartyIop(true);
					if ( cbDaoqiang.isChecked() )
						insurancePackage.setTheftIop(true);
				} else{
					insurancePackage.setScratchIop(false);
					insurancePackage.setDamageIop(false);
					insurancePackage.setDriverIop(false);
					insurancePackage.setEngineIop(false);
					insurancePackage.setPassengerIop(false);
					insurancePackage.setThirdPartyIop(false);
					insurancePackage.setTheftIop(false);
				}
				getInsCount();
			}
		});


		//第三者
		spDisanzhe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position maps to amount in yuan matching the label: position 5, "50万", stores
				// 500000. Any non-zero amount takes its Iop flag from cbMianpei.
				switch (position){
				case 0:
					insurancePackage.setThirdPartyAmount(0);
					insurancePackage.setThirdPartyIop(false);
					break;
				case 1:
					insurancePackage.setThirdPartyAmount(50000);
					if ( cbMianpei.isChecked() )
						insurancePackage.setThirdPartyIop(true);
					else insurancePackage.setThirdPartyIop(false);
					break;
				case 2:
					insurancePackage.setThirdPartyAmount(100000);
					if (cbMianpei.isChecked())
						insurancePackage.setThirdPartyIop(true);
					else insurancePackage.setThirdPartyIop(false);
					break;
				case 3:
					insurancePackage.setThirdPartyAmount(200000);
					if (cbMianpei.isChecked())
						insurancePackage.setThirdPartyIop(true);
					else insurancePackage.setThirdPartyIop(false);
					break;
				case 4:
					insurancePackage.setThirdPartyAmount(300000);
					if (cbMianpei.isChecked())
						insurancePackage.setThirdPartyIop(true);
					else insurancePackage.setThirdPartyIop(false);
					break;
				case 5:
					insurancePackage.setThirdPartyAmount(500000);
					if (cbMianpei.isChecked())
						insurancePackage.setThirdPartyIop(true);
					else insurancePackage.setThirdPartyIop(false);
					break;
				case 6:
					insurancePackage.setThirdPartyAmount(1000000);
					if (cbMianpei.isChecked())
						insurancePackage.setThirdPartyIop(true);
					else insurancePackage.setThirdPartyIop(false);
					break;
				case 7:
					insurancePackage.setThirdPartyAmount(1500000);
					if (cbMianpei.isChecked())
						insurancePackage.setThirdPartyIop(true);
					else insurancePackage.setThirdPartyIop(false);
					break;

				case 8:
					insurancePackage.setThirdPartyAmount(2000000);
					if (cbMianpei.isChecked())
						insurancePackage.setThirdPartyIop(true);
					else insurancePackage.setThirdPartyIop(false);
					break;

				case 9:
					insurancePackage.setThirdPartyAmount(2500000);
					if (cbMianpei.isChecked())
						insurancePackage.setThirdPartyIop(true);
					else insurancePackage.setThirdPartyIop(false);
					break;
				case 10:
					insurancePackage.setThirdPartyAmount(3000000);
					if (cbMianpei.isChecked())
						insurancePackage.setThirdPartyIop(true);
					else insurancePackage.setThirdPartyIop(false);
					break;

				}
				// Refreshing the background and the count after every selection keeps the grey
				// state and the button text in step with the package.
				setBackground(spDisanzhe);
				getInsCount();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		//玻璃
		spPosui.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 clears both the glass type and the flag, which getInsCount reads
				// through the glass type.
				switch (position){
				case 0:
					insurancePackage.setGlassType(null);
					insurancePackage.setGlass(false);
					break;
				case 1:
					// Glass needs damage. Without it, the tip is shown and the spinner goes back
					// to "不投", and the package is left unchanged.
					if ( !cbSunshi.isChecked() )
					{
						showDamageDialog();
						spPosui.setSelection(0,true);
					}else{
						// A new GlassType is built with id 1 or 2, matching the spinner position
						// that setInsView later reads back through getId.
						insurancePackage.setGlassType(new GlassType(1, "国产", "国产"));
						insurancePackage.setGlass(true);

					}
					break;
				case 2:
					if ( !cbSunshi.isChecked() )
					{
						showDamageDialog();
						spPosui.setSelection(0,true);
					}else{
						insurancePackage.setGlassType(new GlassType(2, "进口", "进口"));
						insurancePackage.setGlass(true);
					}
					break;
				}
				setBackground(spPosui);
				getInsCount();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		//划痕
		spHuahen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 stores a null scratch amount. The damage-cancel dialog also sets
				// null, so both paths leave the same state.
				switch (position){
				case 0:
					insurancePackage.setScratchAmount(null);
					insurancePackage.setScratchIop(false);
					break;
				case 1:
					// Scratch needs damage, just like glass. Otherwise the amounts "2000" to
					// "20000" follow the labels 2千 to 2万, and the Iop flag follows cbMianpei.
					if ( !cbSunshi.isChecked() )
					{
						showDamageDialog();
						spHuahen.setSelection(0,true);
					}else{
						insurancePackage.setScratchAmount("2000");
						if ( cbMianpei.isChecked() )
							insurancePackage.setScratchIop(true);
						else insurancePackage.setScratchIop(false);
					}
					break;
				case 2:
					if ( !cbSunshi.isChecked() )
					{
						showDamageDialog();
						spHuahen.setSelection(0,true);
					}else{
						insurancePackage.setScratchAmount("5000");
						if ( cbMianpei.isChecked() )
							insurancePackage.setScratchIop(true);
						else insurancePackage.setScratchIop(false);
					}
					break;
				case 3:
					if ( !cbSunshi.isChecked() )
					{
						showDamageDialog();
						spHuahen.setSelection(0,true);
					}else{
						insurancePackage.setScratchAmount("10000");
						if ( cbMianpei.isChecked() )
							insurancePackage.setScratchIop(true);
						else insurancePackage.setScratchIop(false);
					}
					break;
				case 4:
					if ( !cbSunshi.isChecked() )
					{
						showDamageDialog();
						spHuahen.setSelection(0,true);
					}else{
						insurancePackage.setScratchAmount("20000");
						if ( cbMianpei.isChecked() )
							insurancePackage.setScratchIop(true);
						else insurancePackage.setScratchIop(false);
					}
					break;
				}
				setBackground(spHuahen);
				getInsCount();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		//司机
		spSiji.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Driver cover has no damage dependency. Position 2, "2万", stores "20000", and
				// position 0 stores null and clears the Iop flag.
				switch (position){
				case 0:
					insurancePackage.setDriverAmount(null);
					insurancePackage.setDriverIop(false);
					break;
				case 1:
					insurancePackage.setDriverAmount("10000");
					if ( cbMianpei.isChecked() )
						insurancePackage.setDriverIop(true);
					else insurancePackage.setDriverIop(false);
					break;
				case 2:
					insurancePackage.setDriverAmount("20000");
					if ( cbMianpei.isChecked() )
						insurancePackage.setDriverIop(true);
					else insurancePackage.setDriverIop(false);
					break;
				case 3:
					insurancePackage.setDriverAmount("50000");
					if ( cbMianpei.isChecked() )
						insurancePackage.setDriverIop(true);
					else insurancePackage.setDriverIop(false);
					break;
				case 4:
					insurancePackage.setDriverAmount("100000");
					if ( cbMianpei.isChecked() )
						insurancePackage.setDriverIop(true);
					else insurancePackage.setDriverIop(false);
					break;
				case 5:
					insurancePackage.setDriverAmount("200000");
					if ( cbMianpei.isChecked() )
						insurancePackage.setDriverIop(true);
					else insurancePackage.setDriverIop(false);
					break;
				}
				setBackground(spSiji);
				getInsCount();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		//乘客
		spChengke.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Passenger amounts are per seat, following the "/座" labels; for example, position
				// 3 stores "50000" for "5万/座".
				switch (position){
				case 0:
					insurancePackage.setPassengerAmount(null);
					insurancePackage.setPassengerIop(false);
					break;
				case 1:
					insurancePackage.setPassengerAmount("10000");
					if ( cbMianpei.isChecked() )
						insurancePackage.setPassengerIop(true);
					else insurancePackage.setPassengerIop(false);
					break;
				case 2:
					insurancePackage.setPassengerAmount("20000");
					if ( cbMianpei.isChecked() )
						insurancePackage.setPassengerIop(true);
					else insurancePackage.setPassengerIop(false);
					break;
				case 3:
					insurancePackage.setPassengerAmount("50000");
					if ( cbMianpei.isChecked() )
						insurancePackage.setPassengerIop(true);
					else insurancePackage.setPassengerIop(false);
					break;
				case 4:
					insurancePackage.setPassengerAmount("100000");
					if ( cbMianpei.isChecked() )
						insurancePackage.setPassengerIop(true);
					else insurancePackage.setPassengerIop(false);
					break;
				case 5:
					insurancePackage.setPassengerAmount("200000");
					if ( cbMianpei.isChecked() )
						insurancePackage.setPassengerIop(true);
					else insurancePackage.setPassengerIop(false);
					break;
				}
				setBackground(spChengke);
				getInsCount();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Posts the current package and vehicle to the default-quote endpoint and routes on the
	 * response code: quote details, a call-service dialog, the order or login screen, completing
	 * vehicle info, or a toast.
	 */
	private void doDefaultQuotes(){
		processLoading.show();
		processLoading.setTitle("请求报价...");
		Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "quotes/default").buildUpon();
		JSONObject jsonRequest = new JSONObject();
		try{
			//自定义险种报价请求参数
			JSONObject insPackageObj = new JSONObject(new Gson().toJson(insurancePackage));
			JSONObject autoObj = new JSONObject(new Gson().toJson(Constants.userAuto));
			// companyId is inserted into the JSON text without quotes, so it has to be a valid
			// JSON value. With companyId 3 and area id 110000, this produces
			// {"companyIds":[3],"flowType":1,"areaId":110000}. When companyId is null, the
			// marketing company id is read instead.
			JSONObject pref = new JSONObject("{\"companyIds\":["+(companyId==null?Constants.marketing.getInsuranceCompanyId():companyId)+"],\"flowType\":1,\"areaId\":"+Constants.userAuto.getArea().getId()+"}");
			jsonRequest.put("insurancePackage", insPackageObj);
			jsonRequest.put("auto", autoObj);
			jsonRequest.put("pref", pref);
		}catch(JSONException e){
			e.printStackTrace();
		}
		JsonObjectRequest qutesRequest = new JsonObjectRequest(Request.Method.POST,builder.toString(),jsonRequest, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(final JSONObject response) {
				try {
						// The loading indicator is dismissed before the code is checked, so every
						// outcome below, including a parse exception, clears it.
						processLoading.dismiss();
						if (response.getInt("code") == 200){
							QuoteResult quoteResult = JsonParser.parserQuoteResult(response.getJSONObject("data").toString());
							Intent intent = new Intent();
							intent.setClass(CustomAutoInsFormActivity.this,QuoteInfoActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("insurancePackage", insurancePackage);
							mBundle.putSerializable("quoteResult", quoteResult);
						    // The marketing code is passed on to the details screen together with
						    // the package that produced this quote.
						    intent.putExtra("code", marketingCode);
							intent.putExtras(mBundle);
							startActivity(intent);
						}else if(response.getInt("code") == 0){
							final CallServiceDialog dialog=new CallServiceDialog(CustomAutoInsFormActivity.this);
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
						}else if(response.getInt("code") == 2009){
							OrderTipDialog orderTipDialog=new OrderTipDialog(CustomAutoInsFormActivity.this);
							orderTipDialog.show();
							orderTipDialog.setOnDialogClickRight(new OrderTipDialog.OnDialogClickRight() {
								@Override
								public void onClick(View v) {
									Intent intent=new Intent();
									// An empty stored phone number sends the user to log in;
									// otherwise the order list opens.
									if (Constants.UserPhone.equals("")){
										intent.setClass(getApplicationContext(),LoginActivity.class);
									}else{
										intent.setClass(getApplicationContext(),OrderActivity.class);
									}
									startActivity(intent);
								}
							});
						}else if (response.getInt("code") == 2013){
							final QuoteTipDialog quoteTipDialog=new QuoteTipDialog(CustomAutoInsFormActivity.this);
							quoteTipDialog.show();
							quoteTipDialog.setTipInfo("提示", "车辆信息填写有误");
							quoteTipDialog.setOnDialogClickRight(new QuoteTipDialog.OnDialogClickRight(){
								@Override
								public void onClick(View v) {
									Intent intent=new Intent();
									intent.setClass(getApplicationContext(), CompleteInfoActivity.class);
									try {
										intent.putExtra("supplementinfo", JsonParser.parserQuoteSupplementInfo(response.getString("data")));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Request code 4 ties the returned result to onActivityResult,
									// which re-quotes when the info screen reports completion.
									startActivityForResult(intent, 4);
									quoteTipDialog.dismiss();
								}
							});
						}else if (response.getInt("code") == 2008){
							final QuoteTipDialog quoteTipDialog=new QuoteTipDialog(CustomAutoInsFormActivity.this);
							quoteTipDialog.show();
							quoteTipDialog.setTipInfo("提示", "补充车辆信息");
							quoteTipDialog.setOnDialogClickRight(new QuoteTipDialog.OnDialogClickRight(){
								@Override
								public void onClick(View v) {
									Intent intent=new Intent();
									intent.setClass(getApplicationContext(), CompleteInfoActivity.class);
									try {
										intent.putExtra("supplementinfo", JsonParser.parserQuoteSupplementInfo(response.getString("data")));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									startActivityForResult(intent, 4);
									quoteTipDialog.dismiss();
								}
							});
						}else if (response.getInt("code") == 2015){
							Toast.makeText(CustomAutoInsFormActivity.this.getApplicationContext(), "查无此车", Toast.LENGTH_SHORT).show();
						}else if (response.getInt("code")==2002){
							final CallServiceDialog dialog=new CallServiceDialog(CustomAutoInsFormActivity.this);
							dialog.show();
							dialog.setTitle("报价失败，让客服来为您进行精准报价");
							dialog.setOnDialogClickRight(new CallServiceDialog.OnDialogClickRight(){
								@Override
								public void onClick(View v) {
									Intent intent=new Intent();
									intent.setAction(Intent.ACTION_DIAL);
									intent.setData(Uri.parse("tel:"+Constants.ServicePhoneNum));
									startActivity(intent);
								}
							});
						}else {
							Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
						}
				}catch(Exception e){
					e.printStackTrace();
				}
		   }
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On network failure the indicator is dismissed but no message is shown.
				processLoading.dismiss();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map;
				if(!Constants.Agent.equals("")){
					map = new HashMap<String, String>();
					map.put("User-Agent", Constants.Agent);
				}else{
					map = super.getHeaders();
				}
				return map;
			}
		};
		// The tag lets onDestroy cancel this request if it is still pending, so no callback runs
		// after the activity is destroyed.
		qutesRequest.setTag("defaultquotes");
		// Each attempt allows 100000 ms, with one retry. With a multiplier of 1.0, Volley doubles
		// the timeout for the retry to 200000 ms.
		qutesRequest.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1.0f));
		AppRequestQueue.getInstance().getRequestQueue().add(qutesRequest);
	}

	/**
	 * Loads the server's default package when no package was passed in. Only code 200 builds the
	 * views; any other code leaves the package null and the form without adapters or listeners.
	 */
	private void quotesDefaultInsPackage() {

		processLoading.show();
		processLoading.setTitle("请求险种...");

		Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "quotes/insurancepackage/default").buildUpon();

		//默认险种请求
		JsonObjectRequest autosInsRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(),null, new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getInt("code") == 200){
						insurancePackage = JsonParser.parserInsurancePackage(response.getJSONObject("data").toString());
						setInsView();
						setListener();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The loading indicator is dismissed after both success and a non-200 code; a
				// JSONException is caught above, so it is reached in that case too.
				processLoading.dismiss();
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				processLoading.dismiss();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map;
				if(!Constants.Agent.equals("")){
					map = new HashMap<String, String>();
					map.put("User-Agent", Constants.Agent);
				}else{
					map = super.getHeaders();
				}
				return map;
			}
		};
		autosInsRequest.setTag("customins");

		// No retry policy is set here, so this request uses Volley's default timeout and retries.
		AppRequestQueue.getInstance().getRequestQueue().add(autosInsRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code, not the request code, is checked. A result of 4 whose "complete" extra
		// is "done" re-sends the quote with the current package.
		if ((resultCode==4)&&(data.getStringExtra("complete").equals("done")))
			doDefaultQuotes();
	}

	//车损提示框
	private void showDamageDialog()
	{
		// The dialog is shown before its text and handlers are set. Both of its buttons only
		// dismiss it; the caller has already reverted the choice.
		customAutoTipDialog.show();
		customAutoTipDialog.setTipInfo("提示", "此险为车损的附加险，只有先投保了车损，才能选择此险");
		customAutoTipDialog.setOnDialogClickLeft(new CustomAutoTipDialog.OnDialogClickLeft() {
			@Override
			public void onClick(View v) {
				customAutoTipDialog.dismiss();
			}
		});

		customAutoTipDialog.setOnDialogClickRight(new CustomAutoTipDialog.OnDialogClickRight() {
			@Override
			public void onClick(View v) {
				customAutoTipDialog.dismiss();
			}
		});
	}

	//取得已选择险种总数
	private void getInsCount()
	{
		// Amounts count when not "0" (the getters read null as "0"), third party when non-zero, and
		// the deductible box counts as one. Compulsory alone, 500000 third party and the deductible
		// box give 2 + 1 + 1, shown as "已选择4险种".
		int count = 0;
		if ( insurancePackage.getThirdPartyAmount() != 0 )
		{
			count ++;
		}

		if ( !"0".equals(insurancePackage.getPassengerAmount()) )
		{
			count ++;
		}

		if (!"0".equals(insurancePackage.getDriverAmount()))
		{
			count ++;
		}

		if ( !"0".equals(insurancePackage.getScratchAmount()) )
		{
			count ++;
		}

		if ( insurancePackage.getGlassType() != null )
		{
			count ++;
		}

		if ( insurancePackage.isCompulsory() )
			count ++;

		if ( insurancePackage.isAutoTax() )
			count ++;

		if ( insurancePackage.isDamage() )
			count ++;

		if ( insurancePackage.isTheft() )
			count ++;

		if ( insurancePackage.isSpontaneousLoss() )
			count ++;

		if ( insurancePackage.isEngine() )
			count ++;

		// The cbMianpei box is read from the view rather than from the package's Iop flags, so it
		// counts as one even when no coverage has a flag set.
		if (cbMianpei.isChecked())
			count ++;
		btnTotle.setText("已选择" + count + "险种");
	}

	@Override
	public void onResume(){
		super.onResume();
		// Page tracking is started here and ended in onPause, so each visible period of this
		// screen is recorded under "customautoinsform".
		MobclickAgent.onPageStart("customautoinsform");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("customautoinsform");
	    MobclickAgent.onPause(this);
	    // A "customautoinsform" event is also logged on every pause, in addition to the page end.
	    MobclickAgent.onEvent(getApplicationContext(),"customautoinsform");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling both tags drops a pending quote or default-package request, so neither
		// response handler touches this activity's views after it is destroyed.
		AppRequestQueue.getInstance().getRequestQueue().cancelAll("defaultquotes");
		AppRequestQueue.getInstance().getRequestQueue().cancelAll("customins");
	}
}
