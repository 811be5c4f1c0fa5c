/*
 * Single-button tip dialog that shows a message. setContent writes into a view that is looked up
 * in onCreate, so it must be called after the dialog is created. The button runs the optional left
 * listener when one is set; otherwise it dismisses the dialog. A listener that is set must
 * therefore close the dialog itself.
 */
package com.ralnelor.cheche.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;

public class SubmitOrderTipDialog extends Dialog {

	private Button btnLeft;
	private TextView tvContent;
	private String title;
	private String content;

	/**
	 * Replaces the layout's default text with the given message.
	 */
	public void setContent(String msg) {
		
		tvContent.setText(msg);
	}
	/**
	 * 构造方法
	 * @param context
	 */
	public SubmitOrderTipDialog(Context context) {
		super(context, R.style.submitordertips_dialog);
	}

	private OnDialogClickLeft onDialogClickLeft;

	public interface OnDialogClickLeft {
		public void onClick(View v);
	}

	public interface OnDialogClickRight {
		public void onClick(View v);
	}

	public void setOnDialogClickLeft(OnDialogClickLeft onDialogClickLeft) {
		this.onDialogClickLeft = onDialogClickLeft;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_submitordertip);

		tvContent = (TextView) findViewById(R.id.tv_diglogsubmitordertip_content);
		btnLeft = (Button) findViewById(R.id.btn_diglogsubmitordertip);

		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onDialogClickLeft != null) {
					onDialogClickLeft.onClick(v);
				} else {
					dismiss();
				}
			}
		});

	}

}
