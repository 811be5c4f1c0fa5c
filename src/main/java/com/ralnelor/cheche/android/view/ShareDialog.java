/*
 * Sharing sheet with three share targets and a cancel button. It is built on ProgressDialog but
 * uses its own layout. onCreate pins the window to the bottom of the screen at full width. It then
 * wires each target to an optional listener and dismisses the dialog after the listener, so
 * listeners don't need to close it. Cancel only dismisses.
 */
package com.ralnelor.cheche.android.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;

public class ShareDialog extends ProgressDialog {
	
	private Context context;
	
	private TextView tvLeft;
	private TextView tvMiddle;
	private TextView tvRight;
	
    private OnDialogClickLeft onDialogClickLeft;//微信
    private OnDialogClickMiddle onDialogClickMiddle;//朋友圈
    private OnDialogClickRight onDialogClickRight;//微博
	
    public interface OnDialogClickLeft{
    	public void onClick(View v);
    }
    public interface OnDialogClickMiddle{
    	public void onClick(View v);
    }
    
    public interface OnDialogClickRight{
    	public void onClick(View v);
    }
    
    public void setOnDialogClickLeft(OnDialogClickLeft onDialogClickLeft){
    	this.onDialogClickLeft=onDialogClickLeft;
    }
    public void setOnDialogClickMiddle(OnDialogClickMiddle onDialogClickmid){
    	this.onDialogClickMiddle=onDialogClickmid;
    }
    public void setOnDialogClickRight(OnDialogClickRight onDialogClickRight){
    	this.onDialogClickRight=onDialogClickRight;
    }
    
    public ShareDialog(Context context){
    	// Both constructors end up applying the share_dialog style.
    	this(context,R.style.share_dialog);
    	this.context=context;
    }
    
	private ShareDialog(Context context, int theme) {
		super(context, R.style.share_dialog);
		this.context=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		
		// Runs after setContentView. The width is MATCH_PARENT and the height WRAP_CONTENT, so the
		// sheet spans the screen width and is only as tall as its content.
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setAttributes(lp);
		
		tvLeft=(TextView)findViewById(R.id.tv_dialogshare_weixin);
		tvMiddle=(TextView)findViewById(R.id.tv_dialogshare_friends);
		tvRight=(TextView)findViewById(R.id.tv_dialogshare_weibo);
		
		Button btn=(Button)findViewById(R.id.btn_dialogshare_cancel);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tvLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it still sees the dialog showing.
				if(onDialogClickLeft!=null){
					onDialogClickLeft.onClick(v);
				}
				dismiss();
			}
		});
		tvMiddle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onDialogClickMiddle!=null){
					onDialogClickMiddle.onClick(v);
				}
				dismiss();
			}
		});
		tvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onDialogClickRight!=null){
					onDialogClickRight.onClick(v);
					dismiss();
				}
				dismiss();
			}
		});
	}

}
