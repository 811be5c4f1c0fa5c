/*
 * Two-button tip dialog with a title and content text. Its views are looked up only in onCreate,
 * so setTipInfo must run after the dialog has been created, for example after show(). Before that
 * the views are still null.
 */
package com.ralnelor.cheche.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;

public class QuoteTipDialog extends Dialog {

    private String title;
    private String content;
    
	private Button btnLeft;
	private Button btnRight;
	
	private TextView tvTitle;
	private TextView tvContent;

	public void setTipInfo(String title,String content){
		tvTitle.setText(title);
		tvContent.setText(content);
		
	}
	/**
	 * Also relabels both buttons. The two-argument form keeps the button labels from the layout.
	 */
	public void setTipInfo(String title,String content,String leftMsg,String rightMsg){
		tvTitle.setText(title);
		tvContent.setText(content);
		btnLeft.setText(leftMsg);
		btnRight.setText(rightMsg);
	}
	
    private OnDialogClickLeft onDialogClickLeft;
    private OnDialogClickRight onDialogClickRight;
	
    public interface OnDialogClickLeft{
    	public void onClick(View v);
    }
    public interface OnDialogClickRight{
    	public void onClick(View v);
    }
    
    public void setOnDialogClickLeft(OnDialogClickLeft onDialogClickLeft){
    	this.onDialogClickLeft=onDialogClickLeft;
    }
    public void setOnDialogClickRight(OnDialogClickRight onDialogClickRight){
    	this.onDialogClickRight=onDialogClickRight;
    }
    
	public QuoteTipDialog(Context context) {
		super(context, R.style.quotetips_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_quotetip);
		
		tvTitle=(TextView)findViewById(R.id.tv_diglogquotetip_title);
		tvContent=(TextView)findViewById(R.id.tv_diglogquotetip_content);
		btnLeft=(Button)findViewById(R.id.btn_diglogquotetip_left);
		btnRight=(Button)findViewById(R.id.btn_diglogquotetip_right);
		
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When a left listener is set, the dialog stays open, and the listener must call
				// dismiss itself to close it. With no listener the button just closes the dialog.
				if(onDialogClickLeft!=null){
					onDialogClickLeft.onClick(v);
				}else{
					dismiss();
				}
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The right button never dismisses the dialog itself. With no listener set, it
				// does nothing.
				if(onDialogClickRight!=null){
					onDialogClickRight.onClick(v);
				}
			}
		});
	}
	
}
