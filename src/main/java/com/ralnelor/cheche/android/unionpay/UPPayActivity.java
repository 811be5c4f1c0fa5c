/*
 * Screen that fetches a payment transaction number over HTTP and hands it to the UnionPay plugin,
 * then reports the plugin's result in a toast. A button click shows a loading dialog and starts a
 * background thread, which reads the whole response body as the transaction number. The thread
 * posts that number to a Handler on the main thread, which closes the dialog and either shows an
 * error or starts the plugin. When the plugin returns, onActivityResult reads its result extras
 * and, on success, checks the signed payload with RSAUtil before choosing the message. The dialog
 * field is shared between the click and the handler, and mMode is used both to start the plugin
 * and to verify the result.
 */
package com.ralnelor.cheche.android.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.unionpay.UPPayAssistEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UPPayActivity extends Activity {

	/**
	 * The full response body from this endpoint is used as the transaction number, with no
	 * parsing.
	 */
	private static final String TN_URL_01 = "http://101.231.204.84:8091/sim/getacptn";// 商户测试get TN
																						// 地址
	public static final int PLUGIN_NOT_INSTALLED = -1; // 插件没有安装，需要安装插件
	public static final int PLUGIN_VALID = 0; // 插件已安装直接启动
	public static final int PLUGIN_NEED_UPGRADE = 2; // 插件已安装需要升级
	private ProcessLoading mLoadingDialog;
	/**
	 * The same mode string goes to startPay and to RSAUtil.verify, so both steps use the same
	 * environment.
	 */
	private final String mMode = "01";

	private Handler mHandler = new Handler(){

		public void handleMessage(Message msg) {
			// The dialog is always non-null here, because a message is only posted by the thread
			// that the click starts after creating it.
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			// A null obj means the fetch threw before a body was read; an empty string means the
			// server sent an empty body.
			if (msg.obj == null || ((String) msg.obj).length() == 0) {

				Toast.makeText(getApplicationContext(), "网络连接失败,请重试!", Toast.LENGTH_SHORT).show();
			} else {
				String tn = (String) msg.obj;
				doStartUnionPayPlugin(UPPayActivity.this, tn, mMode);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uppay);

		findViews();
	}

	private void findViews() {
		Button btn0 = (Button) findViewById(R.id.btn0);
		btn0.setTag(0);
		btn0.setOnClickListener(new View.OnClickListener(
				){
			@Override
			public void onClick(View v) {
				mLoadingDialog = new ProcessLoading(UPPayActivity.this, "正在请求银联...");
				mLoadingDialog.show();
				// The network read runs off the main thread; its result returns to the UI only
				// through mHandler.
				new Thread(){
					public void run() {
						String tn = null;
						InputStream is = null;
						try {
							String url = TN_URL_01;
							URL myURL = new URL(url);
							URLConnection ucon = myURL.openConnection();
							// 120000 ms is a two-minute connect timeout; no read timeout is set,
							// so a stalled body read can block this thread.
							ucon.setConnectTimeout(120000);
							is = ucon.getInputStream();
							int i = -1;
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// Reads one byte at a time until end of stream, collecting the raw
							// bytes before any decoding.
							while ((i = is.read()) != -1) {
								baos.write(i);
							}

							// Decodes the bytes with the platform default charset.
							tn = baos.toString();
							baos.close();

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						// Sent even when tn is still null, so the handler still closes the dialog
						// and shows the network error toast after a failure.
						Message msg = mHandler.obtainMessage();
						msg.obj = tn;
						mHandler.sendMessage(msg);
					}
				}.start();

			}
		});
	}

	/*************************************************
	 * 
	 * * 通过银联工具类启动支付插件 *
	 ************************************************/
	private void doStartUnionPayPlugin(Activity activity, String tn,
			String mode) {
		UPPayAssistEx.startPay(activity, null, null, tn, mode);
	}

	/*************************************************
	 * 
	 * * 处理银联手机支付控件返回的支付结果 *
	 ************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A null Intent produces no toast at all.
		if (data != null){
			getUPPayResult(data);
		}
	}

	private void getUPPayResult(Intent data){
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			// 支付成功后，extra中如果存在result_data，取出校验
			if (data.hasExtra("result_data")) {
				String result = data.getExtras().getString("result_data");
				try {
					JSONObject resultJson = new JSONObject(result);
					String sign = resultJson.getString("sign");
					String dataOrg = resultJson.getString("data");
					// Only a passing signature check over the data field gives the success
					// message; a failing check gives the failure message even though the plugin
					// reported success.
					boolean ret = RSAUtil.verify(dataOrg, sign, mMode);
					if (ret) {
						// 验证通过后，显示支付结果
						msg = "支付成功！";
					} else {
						// 验证不通过后的处理
						msg = "支付失败！";
					}
				} catch (JSONException e) {
				}
			} else {
				// 如果不存在result_data
				// 表明银联支付成功
				msg = "支付成功！";
			}

		} else if (str.equalsIgnoreCase("fail")) {
//			支付失败，原因可能是用户中断，也可能是各种错误

			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
//			用户取消了支付
			msg = "用户取消了支付";
		}
		// If pay_result matches none of the three values, or result_data cannot be parsed, msg
		// stays empty and an empty toast is shown.
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	int startpay(Activity act, String tn, int serverIdentifier) {
		return 0;
	}

}
