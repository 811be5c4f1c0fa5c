/*
 * Activity variant that launches the UnionPay payment plugin directly through the assist class and
 * fills a text view with the matching setup steps.
 */
package com.ralnelor.cheche.android.unionpay;

import android.app.Activity;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;

public class JARActivity extends BaseActivity {
	/**
	 * Forwards only the activity, transaction number and mode, passing null for startPay's two
	 * middle arguments.
	 */
	@Override
	public void doStartUnionPayPlugin(Activity activity, String tn,
			String mode) {
		/*************************************************
		 * 
		 * * 通过银联工具类启动支付插件 *
		 ************************************************/
		UPPayAssistEx.startPay(activity, null, null, tn, mode);
	}

	@Override
	public void updateTextView(TextView tv) {
		// Fixed guide text listing the library and asset files this launch route relies on, ending
		// with the startPay call.
		String text = "接入指南：\n" + "1:拷贝sdkPro目录下的UPPayAssistEx.jar到libs目录下\n"
				+ "2:根据需要拷贝sdkPro/jar/data.bin至工程的assets目录下\n"
				+ "3:根据需要拷贝sdkPro/jar/XXX/XXX.so到libs目录下\n"
				+ "4:根据需要拷贝sdkPro/jar/UPPayPluginExPro.jar到工程的libs目录下\n"
				+ "5:获取tn后通过UPPayAssistEx.startPay(...)方法调用控件";

		// Replaces whatever text the view held rather than appending to it.
		tv.setText(text);
	}
}
