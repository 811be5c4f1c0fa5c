/*
 * Shows a two-button prompt in the common dialog theme: the left button only closes it, and the
 * right button calls the registered listener and then closes. The title and buttons are looked up
 * in onCreate, so setTitle changes the text only after the dialog has been created.
 */
package com.ralnelor.cheche.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;

/**
 * 呼叫客服dialog
 */
public class CallServiceDialog extends Dialog {
    /* 属性 */
    private Button                 btnLeft;
    private Button                 btnRight;
    private TextView               tvTitle;
    private OnDialogClickRight     onDialogClickRight;

    public CallServiceDialog(Context context) {
        super(context, R.style.dialog_common);
    }

    public void setOnDialogClickRight(OnDialogClickRight onDialogClickRight) {
        this.onDialogClickRight = onDialogClickRight;
    }

    /**
     * Before the first show tvTitle is still null, so a title passed here is not kept; call it
     * after show.
     */
    public void setTitle(String title){
        if(tvTitle!=null){
            tvTitle.setText(title);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_callservice);
        tvTitle = (TextView) findViewById(R.id.tv_dialogcallservice_title);
        btnLeft = (Button) findViewById(R.id.btn_diglogcallservice_left);
        btnRight = (Button) findViewById(R.id.btn_diglogcallservice_right);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Dismiss sits inside the null check, so with no listener set the right button does
        // nothing.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickRight != null) {
                    onDialogClickRight.onClick(v);
                    dismiss();
                }
            }
        });
    }

    /* I/O */
    public interface OnDialogClickRight {
        void onClick(View view);
    }
}
