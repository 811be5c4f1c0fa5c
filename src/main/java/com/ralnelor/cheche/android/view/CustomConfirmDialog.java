/*
 * A two-button confirm dialog with a title and body text. onCreate inflates dialog_customconfirm,
 * binds the two text views and two buttons, and wires each button to its optional callback
 * followed by dismiss. setDialogInfo writes into those bound views, so it must run after onCreate,
 * that is after show(); before then the view fields are null. Callbacks can be set before or after
 * show, because the click handlers read the fields at click time.
 */
package com.ralnelor.cheche.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;

public class CustomConfirmDialog extends Dialog {

    private TextView tvTitle;
    private TextView tvContent;
    private String title, content;
    private OnDialogClickLeft onDialogClickLeft;
    private OnDialogClickRight onDialogClickRight;
    private Button btnRight, btnLeft;


    public CustomConfirmDialog(Context context) {
        super(context, R.style.dialog_common);
    }

    //用户自定义文案
    public void setDialogInfo(String titleMsg, String contentMsg, String leftMsg, String rightMsg) {
        if (titleMsg != null) {
            tvTitle.setText(titleMsg);
        }

        if (contentMsg != null) {
            tvContent.setText(contentMsg);
        }

        if (leftMsg != null) {
            btnLeft.setText(leftMsg);
        }

        if (rightMsg != null) {
            btnRight.setText(rightMsg);
        }

    }

    //左边按钮点击事件
    public interface OnDialogClickLeft {
        public void onClick(View view);
    }

    //设置左边按钮的点击事件
    public void setOnDialogClickLeft(CustomConfirmDialog.OnDialogClickLeft onDialogClickLeft) {
        this.onDialogClickLeft = onDialogClickLeft;
    }

    //右边按钮点击事件
    public interface OnDialogClickRight {
        public void onClick(View view);
    }

    //设置右边按钮的点击事件
    public void setOnDialogClickRight(CustomConfirmDialog.OnDialogClickRight onDialogClickRight) {
        this.onDialogClickRight = onDialogClickRight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_customconfirm);

        tvTitle = (TextView) findViewById(R.id.tv_dialogcustom_title);
        tvContent = (TextView) findViewById(R.id.tv_dialogcustom_content);

        btnLeft = (Button) findViewById(R.id.btn_dialogcustom_left);
        btnRight = (Button) findViewById(R.id.btn_dialogcustom_right);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs first, then the dialog dismisses whether or not a callback was
                // set.
                if (onDialogClickLeft != null) {
                    onDialogClickLeft.onClick(v);
                }
                dismiss();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickRight != null) {
                    onDialogClickRight.onClick(v);
                }
                dismiss();
            }
        });

        // The back key closes the dialog, but a tap outside it does not.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);

    }

}
