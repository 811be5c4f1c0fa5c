/*
 * Stand-in for the UnionPay mobile payment SDK (com.unionpay.UPPayAssistEx). There is no
 * UnionPay payment service here: startPay opens UPPayPluginActivity, which at once returns to
 * the caller's onActivityResult an Intent whose "pay_result" is "fail" (UNPAID).
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    static final String EXTRA_TN = "tn";
    static final String EXTRA_MODE = "mode";
    private static final int REQUEST_CODE = 10;

    private UPPayAssistEx() {
    }

    /**
     * tn 为交易流水号，mode 为 "00"（生产环境）或 "01"（测试环境）。
     */
    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, UPPayPluginActivity.class);
        intent.putExtra(EXTRA_TN, tn);
        intent.putExtra(EXTRA_MODE, mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
