/*
 * Stand-alone screen that hosts a TabOrder fragment in flayout_order_content, below a shared title
 * bar titled "我的订单" whose back icon finishes the activity. Umeng session statistics follow
 * onResume and onPause.
 */
package com.ralnelor.cheche.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的订单：单独打开的订单列表（报价流程、我的预约、首页的订单入口），界面即 TabOrder。
 * 调用方带的 "isfromquote" 不影响显示。
 */
public class OrderActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        findViews();
        // 界面重建时由系统恢复已有的 TabOrder
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flayout_order_content, new TabOrder())
                    .commit();
        }
    }

    /**
     * Only wires the title bar; the order list itself is drawn entirely by the fragment.
     */
    private void findViews() {
        View titleLayout = findViewById(R.id.include_order_title);
        ((TextView) titleLayout.findViewById(R.id.tv_titlecommon)).setText("我的订单");
        ImageView imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so Umeng can measure each visible session;
        // no page name is recorded here, unlike the other screens.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
