/*
 * Confirmation screen titled "上传成功" that offers two ways out: the title-bar back icon and the
 * finish button both just call finish, returning to whatever screen opened it. Umeng page
 * statistics are recorded as "uploadresult" between onResume and onPause.
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.umeng.analytics.MobclickAgent;

/**
 * [证件照上传结果页面]<br/>
 * UploadImageActivity在服务器返回200后打开本页面（不带任何参数），本页面只告知用户证件照已提交。
 */
public class UploadResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadresult);
        findViews();
    }

    private void findViews() {
        View titleLayout = this.findViewById(R.id.include_uploadresult_title);
        TextView tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
        tvTitle.setText("上传成功");
        ImageView imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Behaves exactly like the back icon; neither sets a result, so an opener using
        // startActivityForResult receives RESULT_CANCELED.
        Button btnFinish = (Button) this.findViewById(R.id.btn_uploadresult_finish);
        btnFinish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("uploadresult");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("uploadresult");
        MobclickAgent.onPause(this);
    }
}
