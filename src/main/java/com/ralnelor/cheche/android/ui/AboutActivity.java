/*
 * Shows a fixed page. onCreate inflates the layout, and findview fills the shared title bar with
 * the app name from resources and the build's version name. onResume and onPause bracket the visit
 * with Umeng page and session tracking under the page name "about".
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelor.cheche.android.BuildConfig;
import com.ralnelor.cheche.android.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于页面：应用名称与版本号
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findview();
    }

    private void findview() {
        View titleLayout = this.findViewById(R.id.include_about_title);
        // The title bar is an included layout, so its views are looked up inside titleLayout
        // rather than from the activity root.
        TextView tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
        tvTitle.setText("关于");
        ImageView imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_about_name)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.tv_about_version)).setText("版本号 " + BuildConfig.VERSION_NAME);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd use the same page name so the two calls pair up.
        MobclickAgent.onPageStart("about");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("about");
        MobclickAgent.onPause(this);
    }
}
