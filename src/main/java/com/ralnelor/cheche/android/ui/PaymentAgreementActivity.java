/*
 * Shows a static payment-agreement screen. onCreate inflates the layout, then findViews sets the
 * text of the included shared title bar and makes its back icon finish the activity. onResume and
 * onPause bracket each visit with Umeng page and session tracking under the "paymentagreement"
 * key.
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.umeng.analytics.MobclickAgent;

public class PaymentAgreementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymentagreement);
        findViews();
    }

    private void findViews() {
        View title_layout = findViewById(R.id.include_paymentagreement_title);
        ((TextView)title_layout.findViewById(R.id.tv_titlecommon)).setText("支付协议");
        ImageView imgBack = ((ImageView)title_layout.findViewById(R.id.img_titlecommon_back));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("paymentagreement");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("paymentagreement");
        MobclickAgent.onPause(this);
        // Sent on every pause, so each time the screen leaves the foreground adds one count to
        // this event.
        MobclickAgent.onEvent(getApplicationContext(), "paymentagreement");
    }

}
