/*
 * Dialog with two buttons and a close icon, inflated from dialog_noinsure in onCreate. The buttons
 * treat their callbacks differently. The right button always dismisses after any callback. The
 * left button dismisses only when no left callback is set, which leaves a set callback responsible
 * for closing the dialog. The close icon always dismisses.
 */
package com.ralnelor.cheche.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralnelor.cheche.android.R;

public class NoInsureDialog extends Dialog {

    private Button btnleft;
    private Button btnright;
    private ImageView ivcancle;
    /**
     * Set only by the one-argument constructor; the other two leave it null.
     */
    private Context mContext;  // 上下文

    /**
     * Lets the caller choose a theme instead of dialog_common.
     */
    public NoInsureDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public NoInsureDialog(Context context) {
        super(context, R.style.dialog_common);
        this.mContext = context;
    }

    protected NoInsureDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    //左边按钮点击事件
    public interface OnDialogClickLeft {
        public void onClick(View view);
    }
    private OnDialogClickLeft onDialogClickLeft;

    //设置左边按钮的点击事件
    public void setOnDialogClickLeft(NoInsureDialog.OnDialogClickLeft onDialogClickLeft) {
        this.onDialogClickLeft = onDialogClickLeft;
    }

    //右边按钮点击事件
    public interface OnDialogClickRight {
        public void onClick(View view);
    }
    private OnDialogClickRight onDialogClickRight;

    //设置右边按钮的点击事件
    public void setOnDialogClickRight(NoInsureDialog.OnDialogClickRight onDialogClickRight) {
        this.onDialogClickRight = onDialogClickRight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_noinsure);

        btnleft = (Button) findViewById(R.id.btn_dialogpay_left);
        btnright = (Button) findViewById(R.id.btn_dialogpay_right);
        ivcancle= (ImageView) findViewById(R.id.iv_cancel);

        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set left callback replaces the dismiss, so the dialog stays open unless the
                // callback itself calls dismiss().
                if (onDialogClickLeft != null) {
                    onDialogClickLeft.onClick(v);
                }else{
                    dismiss();
                }
            }
        });

        btnright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches dismiss; when a callback is set, it runs before the dismiss.
                if (onDialogClickRight != null) {
                    onDialogClickRight.onClick(v);
                    dismiss();
                }else{
                    dismiss();
                }
            }
        });


        ivcancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The back key closes the dialog; taps outside it do not.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
    }

}
