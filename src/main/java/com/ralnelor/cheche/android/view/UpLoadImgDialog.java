/*
 * Package-private one-button dialog that uses the upload layout. The button calls the optional
 * listener and then dismisses the dialog in both cases, so listeners don't need to close it.
 */
package com.ralnelor.cheche.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralnelor.cheche.android.R;

 class UpLoadImgDialog extends Dialog {
    private OnDialogClick onDialogClick;
    private Button btn;
	public void setOnDialogClick(OnDialogClick onDialogClick) {
		this.onDialogClick = onDialogClick;
	}
    public interface OnDialogClick{
    	public void onClick(View v);
    }
	public UpLoadImgDialog(Context context) {
		super(context, R.style.ordertips_dialog);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_upload);
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onDialogClick!=null){
					onDialogClick.onClick(v);
					dismiss();
				}else{
					dismiss();
				}
				
			}
		});
	}

}
