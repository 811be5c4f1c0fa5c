/*
 * Dialog showing a message and an OK button that dismisses it, with its views built from its
 * layout when the dialog is first created.
 */
package com.ralnelor.cheche.android.view.swipemenulistview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;

/**
 * 显示一段提示文字和“确定”按钮的对话框
 */
public class CustomShowMsgDialog extends Dialog {

    private TextView tvContent;

    public CustomShowMsgDialog(Context context) {
        super(context, R.style.dialog_common);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customshowmsgdialog);

        // tvContent is looked up only here, so setContent needs onCreate to have run.
        tvContent = (TextView) findViewById(R.id.tv_customshowmsg_content);
        Button btnOk = (Button) findViewById(R.id.btn_customshowmsg_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 设置提示文字；在 show() 之后调用
     */
    public void setContent(String content) {
        tvContent.setText(content);
    }
}
