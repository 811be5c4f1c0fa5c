/*
 * Builds its screen in code: a guide text filled by the subclass's updateTextView, above a pay
 * button. The transaction number is read from the "tn" extra once in onCreate; the button refuses
 * an empty one and otherwise passes it with the environment mode to the subclass's
 * doStartUnionPayPlugin. The plugin's answer arrives in onActivityResult, where a reported success
 * with result_data is confirmed through RSAUtil.verify using the same mode, so mMode is set before
 * the button can be pressed.
 */
package com.ralnelor.cheche.android.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnelor.cheche.android.util.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银联支付界面的基类：显示接入说明，用交易流水号（extra "tn"）启动支付控件，并处理支付控件返回的结果。
 * 子类决定如何启动支付控件和显示什么说明。
 */
public abstract class BaseActivity extends Activity {

    /**
     * 启动银联支付控件
     *
     * @param tn   交易流水号
     * @param mode 00 生产环境，01 测试环境
     */
    public abstract void doStartUnionPayPlugin(Activity activity, String tn, String mode);

    /**
     * 显示接入说明
     */
    public abstract void updateTextView(TextView tv);

    /**
     * Holds "01" when L.isDebug is true and "00" otherwise; RSAUtil.verify uses this same value to
     * pick its public key.
     */
    private String mMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 调试模式使用测试环境
        mMode = L.isDebug ? "01" : "00";

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tvGuide = new TextView(this);
        updateTextView(tvGuide);
        Button btnPay = new Button(this);
        btnPay.setText("银联支付");
        layout.addView(tvGuide);
        layout.addView(btnPay);
        setContentView(layout);

        // Read once here; the click listener captures this value, so a later change to the intent
        // does not reach it.
        final String tn = getIntent().getStringExtra("tn");
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(tn)) {
                    Toast.makeText(getApplicationContext(), "交易流水号为空，无法支付", Toast.LENGTH_SHORT).show();
                } else {
                    doStartUnionPayPlugin(BaseActivity.this, tn, mMode);
                }
            }
        });
    }

    /**
     * 处理银联支付控件返回的支付结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no data there is no result string to report, so no toast is shown.
        if (data == null) {
            return;
        }
        String msg = "";
        // 支付控件返回字符串：success、fail、cancel 分别代表支付成功、支付失败、支付取消
        String str = data.getExtras().getString("pay_result");
        // Matching is case-insensitive, so "SUCCESS" counts as success.
        if (str.equalsIgnoreCase("success")) {
            // 支付成功后，extra 中如果有 result_data，验签后才算成功
            if (data.hasExtra("result_data")) {
                try {
                    JSONObject resultJson = new JSONObject(data.getExtras().getString("result_data"));
                    boolean ret = RSAUtil.verify(resultJson.getString("data"), resultJson.getString("sign"), mMode);
                    // A signature that fails verification is reported as a failure even though the
                    // plugin said success; malformed result_data JSON gives the same message
                    // through the catch.
                    msg = ret ? "支付成功！" : "支付失败！";
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "支付失败！";
                }
            } else {
                msg = "支付成功！";
            }
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
