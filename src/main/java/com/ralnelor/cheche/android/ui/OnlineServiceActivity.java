/*
 * Shows the online customer-service web page in a WebView with JavaScript on, under a shared title
 * bar whose back icon closes the screen. A progress bar stays visible until the WebView reports a
 * finished page. The hardware back key walks back through the page history before it falls through
 * to closing the activity. Umeng page statistics are opened in onResume and closed in onPause
 * under the name "onlineservice".
 */
package com.ralnelor.cheche.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.util.Constants;
import com.umeng.analytics.MobclickAgent;

/**
 * 在线客服页面（车车服务dialog的“在线客服”打开）：网页客服
 */
public class OnlineServiceActivity extends Activity {
    /**
     * Set in onCreate and read again by onKeyDown, so it is kept as a field rather than a local.
     */
    private WebView wvService;
    private ProgressBar pbarLoading;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlineservice);

        View titleLayout = this.findViewById(R.id.include_onlineservice_title);
        TextView tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
        tvTitle.setText("在线客服");
        ImageView imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OnlineServiceActivity.this.finish();
            }
        });

        wvService = (WebView) findViewById(R.id.wv_onlineservice);
        pbarLoading = (ProgressBar) findViewById(R.id.pbar_onlineservice);
        wvService.getSettings().setJavaScriptEnabled(true);
        wvService.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished runs for every page the WebView finishes, but nothing shows the
                // bar again, so only the first load is indicated.
                pbarLoading.setVisibility(View.GONE);
            }
        });
        wvService.loadUrl(Constants.RootWebUrl + "service.html");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // canGoBack is false on the first page, so back there goes to super and closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && wvService.canGoBack()) { // 表示按返回键
            wvService.goBack(); // 后退
            return true; // 已处理
        }
        return super.onKeyDown(keyCode, event); // 未处理
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so Umeng can pair the
        // two calls and record the time spent on this page.
        MobclickAgent.onPageStart("onlineservice");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("onlineservice");
        MobclickAgent.onPause(this);
    }
}
