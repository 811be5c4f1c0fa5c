/*
 * Loads one URL in a WebView with JavaScript turned on, reusing the online-service layout of title
 * bar, progress bar and web view. The progress bar is hidden when a page finishes loading, and
 * later pages leave it hidden.
 */
package com.ralnelor.cheche.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 电子券详情：网页显示券的详情链接（extra "couponurl"）
 */
public class CouponsDetailActivity extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 与在线客服同样是标题栏加网页
        setContentView(R.layout.activity_onlineservice);

        View titleLayout = findViewById(R.id.include_onlineservice_title);
        ((TextView) titleLayout.findViewById(R.id.tv_titlecommon)).setText("优惠券详情");
        titleLayout.findViewById(R.id.img_titlecommon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ProgressBar pbarLoading = (ProgressBar) findViewById(R.id.pbar_onlineservice);
        WebView wvCoupon = (WebView) findViewById(R.id.wv_onlineservice);
        wvCoupon.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        wvCoupon.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbarLoading.setVisibility(View.GONE);
            }
        });
        // The URL comes straight from the couponurl extra; within this code, CouponsActivity
        // starts this page only with a non-empty link.
        wvCoupon.loadUrl(getIntent().getStringExtra("couponurl"));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("couponsdetail");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("couponsdetail");
        MobclickAgent.onPause(this);
    }
}
