/*
 * Builds a list from the coupons extra and marks the one in use through the adapter's selector.
 * The caller receives the choice via setResult. Tapping a row or the no-use button goes through
 * doResult. The back arrow finishes without setting a result, so the caller gets RESULT_CANCELED
 * with no data. Tapping a row's detail control opens CouponsDetailActivity when the coupon has a
 * detail link.
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.adapter.CouponsAdapter;
import com.ralnelor.cheche.android.model.Coupon;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择优惠券：列出 SubmitOrderActivity 传来的 "coupons"，"couponsid" 为正在使用的优惠券 id（打勾），
 * "useCoupons" 为其显示文字。点选一张以结果码 3 返回，int "gift" 为它在列表中的位置；
 * “不使用优惠券”返回 -1。
 */
public class CouponsActivity extends Activity {

    private ListView lvCoupons;
    private TextView tvUse;
    private Button btnNoUse;
    private CouponsAdapter adapterCoupon;
    /**
     * Filled with a copy of the passed list in its original order. The adapter rows and the click
     * positions both index into this list, so the position returned in gift points to the same
     * coupon in the caller's list.
     */
    private List<Coupon> listCoupon = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        Intent intent = getIntent();
        // The cast is unchecked, which the annotation suppresses. A missing extra leaves
        // listCoupon empty, and the page then shows no rows.
        List<Coupon> coupons = (List<Coupon>) intent.getSerializableExtra("coupons");
        if (coupons != null) {
            listCoupon.addAll(coupons);
        }
        // If couponsid is absent this is null, equals then returns false for every row, and
        // nothing is checked.
        String couponsId = intent.getStringExtra("couponsid");
        CharSequence useCoupons = intent.getCharSequenceExtra("useCoupons");

        findViews();
        // The text is optional; without it tvUse keeps the text from the layout.
        if (useCoupons != null) {
            tvUse.setText("当前：" + useCoupons);
        }
        adapterCoupon = new CouponsAdapter(this, listCoupon);
        // 正在使用的优惠券打勾，没有时不勾
        for (int i = 0; i < listCoupon.size(); i++) {
            // The null check on getId() guards the equals call. For example, with ids [A, B] and
            // couponsid B, only setSelector(1) is called.
            if (listCoupon.get(i).getId() != null && listCoupon.get(i).getId().equals(couponsId)) {
                adapterCoupon.setSelector(i);
            }
        }
        lvCoupons.setAdapter(adapterCoupon);
        setListener();
    }

    private void findViews() {
        View titleLayout = findViewById(R.id.include_coupons_title);
        TextView tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
        tvTitle.setText("选择优惠券");
        ImageView imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvUse = (TextView) findViewById(R.id.tv_coupons_use);
        lvCoupons = (ListView) findViewById(R.id.lv_coupons);
        btnNoUse = (Button) findViewById(R.id.btn_coupons_nouse);
    }

    private void setListener() {
        lvCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the ListView position, which equals the index in listCoupon when the list
                // has no header views.
                doResult(i);
            }
        });
        btnNoUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doResult(-1);
            }
        });
        adapterCoupon.setOnCouponItemClick(new CouponsAdapter.OnCouponItemClick() {
            @Override
            public void onClick(View view, int i) {
                // An empty detail link means there is no detail page, so the tap does nothing.
                if (!listCoupon.get(i).getGiftDetailLink().equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("couponurl", listCoupon.get(i).getGiftDetailLink());
                    intent.setClass(CouponsActivity.this, CouponsDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 返回所选优惠券的位置，负数为不使用
     */
    private void doResult(int position) {
        Intent intent = new Intent();
        intent.putExtra("gift", position);
        // 3 is the result code the caller must match. The choice itself travels in gift, where -1
        // means no coupon.
        setResult(3, intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("coupons");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("coupons");
        MobclickAgent.onPause(this);
    }
}
