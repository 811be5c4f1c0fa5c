/*
 * Stand-in for the UnionPay payment plugin screen that UPPayAssistEx.startPay opens. It shows
 * nothing and answers at once: "pay_result" is "fail" (UNPAID), or "success" only when test code
 * has set UPPayAssistEx.paid.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayPluginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", UPPayAssistEx.paid ? "success" : "fail");
        setResult(RESULT_OK, data);
        finish();
    }
}
