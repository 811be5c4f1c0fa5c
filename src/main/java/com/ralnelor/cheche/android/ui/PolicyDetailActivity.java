/*
 * Shows one insurance policy that arrives as the Serializable "policy" extra of the launching
 * Intent. onCreate stores it in the policy field, then findViews binds the views, initView fills
 * four summary lines and builds three lists, and setListener makes each section header show or
 * hide its list. The list contents come from getPolicy, getInsDetail and getAutoInfo, which all
 * read the policy field. That field is therefore needed before initView runs, and findViews must
 * run first because initView writes into the views it binds. Umeng page and session tracking uses
 * the "policydetail" key.
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.adapter.PolicyDetailAdapter;
import com.ralnelor.cheche.android.adapter.PolicyDetailInsAdapter;
import com.ralnelor.cheche.android.model.CompulsoryInsurance;
import com.ralnelor.cheche.android.model.Fields;
import com.ralnelor.cheche.android.model.GeneralModel;
import com.ralnelor.cheche.android.model.Insurance;
import com.ralnelor.cheche.android.model.Policy;
import com.ralnelor.cheche.android.util.L;
import com.ralnelor.cheche.android.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PolicyDetailActivity extends Activity {

    /**
     * The policy-info list uses the PolicyDetailInsAdapter class, while the coverage list and the
     * vehicle list share the PolicyDetailAdapter class.
     */
    private PolicyDetailInsAdapter adapterPolicy;
    private PolicyDetailAdapter adapterIns,adapterAuto;
    private MyListView lvIns,lvPolicy,lvAutoInfo;
    private TextView tvAuto,tvOwner,tvCompany,tvPrice,tvInsType,tvInsInfo,tvInsAuto;

    /**
     * Set once in onCreate from the Intent extra and only read after that.
     */
    private Policy policy = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policydetail);

        Intent intent = getIntent();
        // The extra is fetched a second time for the cast. If the extra is absent, policy keeps
        // its null initial value.
        if(intent.getSerializableExtra("policy") != null){
            policy = (Policy)intent.getSerializableExtra("policy");
        }
        L.e("policy", policy.toString());
        findViews();
        initView();
        setListener();
    }

    private void findViews() {
        View title_layout = findViewById(R.id.include_policydetail_title);
        ((TextView)title_layout.findViewById(R.id.tv_titlecommon)).setText("保单详情");
        ImageView imgBack = ((ImageView)title_layout.findViewById(R.id.img_titlecommon_back));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvAuto = (TextView)findViewById(R.id.tv_policydetail_auto);
        tvOwner = (TextView)findViewById(R.id.tv_policydetail_owner);
        tvCompany = (TextView)findViewById(R.id.tv_policydetail_company);
        tvPrice = (TextView)findViewById(R.id.tv_policydetail_price);
        tvInsInfo = (TextView)findViewById(R.id.tv_policydetail_insinfo);
        tvInsType = (TextView)findViewById(R.id.tv_policydetail_instype);
        tvInsAuto = (TextView)findViewById(R.id.tv_policydetail_insauto);

        lvPolicy = (MyListView)findViewById(R.id.lv_policydetail_policyinfo);
        lvIns = (MyListView)findViewById(R.id.lv_policydetail_ins);
        lvAutoInfo = (MyListView)findViewById(R.id.lv_policydetail_auto);
    }

    private void initView() {
        // Each summary line always shows its label. The value part is empty when the related
        // object is null, so a policy without an auto shows only the plate label.
        tvAuto.setText("被保车辆：" + (policy.getAuto() != null ? policy.getAuto().getLicensePlateNo() : ""));
        tvOwner.setText("被保险人：" + (policy.getInsuredPerson() != null ? policy.getInsuredPersonName() : ""));
        tvCompany.setText("保险公司：" + (policy.getInsuranceCompany() != null ? policy.getInsuranceCompany().getName() : ""));
        // The amount is joined to the unit by string concatenation, so an amount of 1200 displays
        // as "1200元" after the label.
        tvPrice.setText("缴费金额：" + (policy.getAmount() != null ? policy.getAmount()+"元" : ""));

        setAdapter();
    }

    /**
     * Each list is computed once from policy and handed to a new adapter built with the
     * application context. Nothing rebuilds these lists later.
     */
    private void setAdapter() {
        adapterPolicy = new PolicyDetailInsAdapter(getApplicationContext(),getPolicy());
        adapterIns = new PolicyDetailAdapter(getApplicationContext(),getInsDetail());
        adapterAuto = new PolicyDetailAdapter(getApplicationContext(),getAutoInfo());
        lvPolicy.setAdapter(adapterPolicy);
        lvIns.setAdapter(adapterIns);
        lvAutoInfo.setAdapter(adapterAuto);
    }

    /**
     * All three headers behave the same way. A list that is GONE becomes VISIBLE, and a list in
     * any other state, INVISIBLE included, becomes GONE.
     */
    private void setListener() {
        tvInsInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lvPolicy.getVisibility() == View.GONE){
                    lvPolicy.setVisibility(View.VISIBLE);
                }else{
                    lvPolicy.setVisibility(View.GONE);
                }
            }
        });
        tvInsType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lvIns.getVisibility() == View.GONE){
                    lvIns.setVisibility(View.VISIBLE);
                }else{
                    lvIns.setVisibility(View.GONE);
                }
            }
        });
        tvInsAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lvAutoInfo.getVisibility() == View.GONE){
                    lvAutoInfo.setVisibility(View.VISIBLE);
                }else{
                    lvAutoInfo.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds eight rows for the compulsory policy and eight for the commercial policy, adding each
     * block only when that policy is present. With both present the list has 17 rows, counting the
     * blank separator. With neither present it is empty.
     */
    private List<GeneralModel> getPolicy() {
        List<GeneralModel> list = new ArrayList<GeneralModel>();

        if(policy.getCompulsoryInsurance() != null){
            CompulsoryInsurance jqx = policy.getCompulsoryInsurance();
            list.add(new GeneralModel("强制险保单号：",jqx.getPolicyNo()));
            list.add(new GeneralModel("险种名称：","一般车辆机动保险"));
            // The effective and expiry dates are concatenated around 至 exactly as the getters
            // return them.
            list.add(new GeneralModel("保险有效期：",jqx.getEffectiveDate() + "至" + jqx.getExpireDate()));
            // The status row comes from isValid alone and ignores the dates shown above it.
            if(jqx.isValid()){
                list.add(new GeneralModel("保单状态：","有效"));
            }else{
                list.add(new GeneralModel("保单状态：","无效"));
            }
            list.add(new GeneralModel("被保险人姓名：",policy.getInsuredPersonName()));
            list.add(new GeneralModel("被保险人身份证：",policy.getInsuredPersonIdNo()));
            list.add(new GeneralModel("保险责任开始时间：",jqx.getEffectiveDate()));
            // The compulsory payment row uses getTotalCompulsory. The commercial block below uses
            // getTotalBase instead.
            list.add(new GeneralModel("缴费金额：",policy.getTotalCompulsory() + "元"));
        }

        if(policy.getInsurance() != null){
            // blank row separating the two policies
            if(policy.getCompulsoryInsurance() != null){
                list.add(new GeneralModel("",""));
            }
            Insurance sy = policy.getInsurance();
            list.add(new GeneralModel("商业险保单号：",sy.getPolicyNo()));
            list.add(new GeneralModel("险种名称：","一般车辆机动保险"));
            list.add(new GeneralModel("保险有效期：",sy.getEffectiveDate() + "至" + sy.getExpireDate()));
            if(sy.isValid()){
                list.add(new GeneralModel("保单状态：","有效"));
            }else{
                list.add(new GeneralModel("保单状态：","无效"));
            }
            list.add(new GeneralModel("被保险人姓名：",policy.getInsuredPersonName()));
            list.add(new GeneralModel("被保险人身份证：",policy.getInsuredPersonIdNo()));
            list.add(new GeneralModel("保险责任开始时间：",sy.getEffectiveDate()));
            list.add(new GeneralModel("缴费金额：",policy.getTotalBase() + "元"));
        }
        return list;
    }

    private List<GeneralModel> getInsDetail() {
        List<GeneralModel> list = new ArrayList<GeneralModel>();
        if(policy.getFields() != null){
            for (Fields fields : policy.getFields()) {
                // The label is the short name, followed by the amount text in full-width
                // parentheses only when that text is non-empty. For example, short name X with
                // amount text Y gives "X（Y）", while empty amount text gives just "X". The value is
                // the premium prefixed with "￥ ".
                list.add(new GeneralModel(fields.getShortName()+(fields.getAmountText().equals("") ? "" : ("（"+fields.getAmountText()+"）")),"￥ " +fields.getPremium()));
            }
        }
        return list;
    }

    private List<GeneralModel> getAutoInfo() {
        List<GeneralModel> list = new ArrayList<GeneralModel>();
        // Plate, VIN and engine number rows appear only when an auto is attached. Otherwise the
        // vehicle list stays empty.
        if(policy.getAuto() != null){
            list.add(new GeneralModel("车牌号",policy.getAuto().getLicensePlateNo()));
            list.add(new GeneralModel("车架号",policy.getAuto().getVinNo()));
            list.add(new GeneralModel("发动机号",policy.getAuto().getEngineNo()));
        }
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("policydetail");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("policydetail");
        MobclickAgent.onPause(this);
        MobclickAgent.onEvent(getApplicationContext(), "policydetail");
    }

}
