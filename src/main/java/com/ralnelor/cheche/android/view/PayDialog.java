/*
 * Two-button payment prompt themed with quotetips_dialog. onCreate inflates dialog_pay, binds the
 * title, the body and both buttons, and wires each button to its optional callback followed by
 * dismiss. Both setTipInfo overloads write straight into the bound views, so they must be called
 * after onCreate, that is after show(); before then the view fields are null.
 */
package com.ralnelor.cheche.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;

public class PayDialog extends Dialog {

    private TextView tvTitle;
    private TextView tvContent;
    private String title, content;
    private Button btnRight, btnLeft;


    public PayDialog(Context context) {
        super(context, R.style.quotetips_dialog);
    }


    /**
     * 设置TIP的信息
     */

    public void setTipInfo(String title, String content) {
        tvTitle.setText(title);
        tvContent.setText(content);
    }

    //用户自定义文案
    public void setTipInfo(String title, String content, String leftMessage, String rightMessage) {

        tvTitle.setText(title);
        tvContent.setText(content);
        btnLeft.setText(leftMessage);
        btnRight.setText(rightMessage);

    }

    //左边按钮点击事件
    public interface OnDialogClickLeft {
        public void onClick(View view);
    }

    private OnDialogClickLeft onDialogClickLeft;

    //设置左边按钮的点击事件
    public void setOnDialogClickLeft(OnDialogClickLeft onDialogClickLeft) {
        this.onDialogClickLeft = onDialogClickLeft;
    }

    //右边按钮点击事件
    public interface OnDialogClickRight {
        public void onClick(View view);
    }

    private OnDialogClickRight onDialogClickRight;

    //设置右边按钮的点击事件
    public void setOnDialogClickRight(OnDialogClickRight onDialogClickRight) {
        this.onDialogClickRight = onDialogClickRight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay);

        tvTitle = (TextView) findViewById(R.id.tv_dialogpay_title);
        tvContent = (TextView) findViewById(R.id.tv_dialogpay_content);

        btnLeft = (Button) findViewById(R.id.btn_dialogpay_left);
        btnRight = (Button) findViewById(R.id.btn_dialogpay_right);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs first, then the dialog dismisses in every case.
                if (onDialogClickLeft != null) {
                    onDialogClickLeft.onClick(v);
                }
                PayDialog.this.dismiss();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickRight != null) {
                    onDialogClickRight.onClick(v);
                }
                PayDialog.this.dismiss();
            }
        });

    }

}
