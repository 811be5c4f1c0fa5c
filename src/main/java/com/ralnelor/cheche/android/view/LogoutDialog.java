/*
 * Logout confirmation dialog. The left button only dismisses, while the right button hands the
 * click to the registered OnDialogClickRight callback and then dismisses. The callback is read at
 * click time, so it can be registered before or after show().
 */
package com.ralnelor.cheche.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralnelor.cheche.android.R;

public class LogoutDialog extends Dialog {

    private Button btnRight, btnLeft;

    public LogoutDialog(Context context) {
        super(context, R.style.dialog_common);
    }

    //右边按钮点击事件
    public interface OnDialogClickRight {
        public void onClick(View view);
    }

    private OnDialogClickRight onDialogClickRight;

    //设置右边按钮的点击事件
    public void setOnDialogClickRight(LogoutDialog.OnDialogClickRight onDialogClickRight) {
        this.onDialogClickRight = onDialogClickRight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logout);

        btnLeft = (Button) findViewById(R.id.btn_digloglogout_left);
        btnRight = (Button) findViewById(R.id.btn_digloglogout_right);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, the right button does nothing and the dialog stays open.
                // It dismisses only after a callback has run.
                if (onDialogClickRight != null) {
                    onDialogClickRight.onClick(v);
                    dismiss();
                }
            }
        });
    }

}
