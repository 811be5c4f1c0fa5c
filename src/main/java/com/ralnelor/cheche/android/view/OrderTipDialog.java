/*
 * Two-button tip dialog inflated from dialog_ordertip. Each button calls its own optional callback
 * and then dismisses, so both branches of each handler end with dismissal. A callback can
 * therefore count on the dialog closing right after it returns.
 */
package com.ralnelor.cheche.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralnelor.cheche.android.R;

public class OrderTipDialog extends Dialog {

    private Button btnRight, btnLeft;

    public OrderTipDialog(Context context) {
        // Uses ordertips_dialog, where most of the other dialogs here use dialog_common.
        super(context, R.style.ordertips_dialog);
    }

    //左边按钮点击事件
    public interface OnDialogClickLeft {
        public void onClick(View view);
    }

    private OrderTipDialog.OnDialogClickLeft onDialogClickLeft;

    //设置左边按钮的点击事件
    public void setOnDialogClickLeft(OrderTipDialog.OnDialogClickLeft onDialogClickLeft) {
        this.onDialogClickLeft = onDialogClickLeft;
    }

    //右边按钮点击事件
    public interface OnDialogClickRight {
        public void onClick(View view);
    }

    private OrderTipDialog.OnDialogClickRight onDialogClickRight;

    //设置右边按钮的点击事件
    public void setOnDialogClickRight(OrderTipDialog.OnDialogClickRight onDialogClickRight) {
        this.onDialogClickRight = onDialogClickRight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ordertip);

        btnLeft = (Button) findViewById(R.id.btn_ordertip_left);
        btnRight = (Button) findViewById(R.id.btn_ordertip_right);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickLeft != null) {
                    onDialogClickLeft.onClick(v);
                    // OrderTipDialog.this names the outer dialog, since a bare this inside the
                    // anonymous listener would be the listener itself.
                    OrderTipDialog.this.dismiss();
                } else {
                    OrderTipDialog.this.dismiss();
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickRight != null) {
                    // Same order as the left button: the callback runs, then the dialog closes.
                    onDialogClickRight.onClick(v);
                    OrderTipDialog.this.dismiss();
                } else {
                    OrderTipDialog.this.dismiss();
                }
            }
        });
    }
}
