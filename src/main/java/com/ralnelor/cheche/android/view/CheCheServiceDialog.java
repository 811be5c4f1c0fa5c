/*
 * Offers two ways to reach customer service plus a close button. The left button opens the phone
 * dialer with the service number from Constants, the right opens OnlineServiceActivity, and both
 * dismiss and then log an analytics event through MobclickAgent. mContext, saved in the
 * constructor, starts both activities.
 */
package com.ralnelor.cheche.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.ui.OnlineServiceActivity;
import com.ralnelor.cheche.android.util.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 车车服务dialog
 */
public class CheCheServiceDialog extends Dialog {
    private Context mContext;
    private Button  btnLeft;
    private Button  btnRight;
    private Button  btnClose;
    private OnDialogClickRight onDialogClickRight;

    public CheCheServiceDialog(Context context) {
        super(context, R.style.dialog_common);
        mContext = context;
    }

    public void setOnDialogClickRight(OnDialogClickRight onDialogClickRight) {
        this.onDialogClickRight = onDialogClickRight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_checheservice);
        btnLeft = (Button) findViewById(R.id.btn_dialogchecheservice_left);
        btnRight = (Button) findViewById(R.id.btn_dialogchecheservice_right);
        btnClose = (Button) findViewById(R.id.btn_dialogchecheservice_close);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // ACTION_DIAL only puts the number into the dialer and the user still places the
                // call, so no call permission is needed.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+ Constants.ServicePhoneNum));
                mContext.startActivity(intent);
                dismiss();

                // 友盟统计
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "shouyefuceng-dianhua");
                map.put("quantity", "0");
                // Both contact buttons report the same "TabTopic" event with quantity "0"; only
                // the type value tells a phone contact from an online one.
                MobclickAgent.onEvent(getContext(), "TabTopic", map);
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, OnlineServiceActivity.class);
                mContext.startActivity(intent);
                dismiss();

                // 友盟统计
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "shouyefuceng-zaixian");
                map.put("quantity", "0");
                MobclickAgent.onEvent(getContext(), "TabTopic", map);
            }
        });
        // The close button just dismisses and logs no event.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /* I/O */
    public interface OnDialogClickRight {
        void onClick(View view);
    }
}
