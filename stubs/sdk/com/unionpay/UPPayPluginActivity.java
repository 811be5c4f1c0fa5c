/*
 * Stand-in for the UnionPay payment plugin screen that UPPayAssistEx.startPay opens. It shows
 * nothing and answers at once: "pay_result" is "fail" (UNPAID).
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
        data.putExtra("pay_result", "fail");
        setResult(RESULT_OK, data);
        finish();
    }
}
