/*
 * Single-button notice: onCreate inflates dialog_marketingtip, and its confirm button runs the
 * optional OnDialogConfirm callback, then always dismisses.
 */
package com.ralnelor.cheche.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralnelor.cheche.android.R;

public class MarketingTipDialog extends Dialog {

    private Button  btnConfirm;


    public MarketingTipDialog(Context context) {
        super(context, R.style.dialog_common);
    }

    //确认按钮点击事件
    public interface OnDialogConfirm {
        public void onClick(View view);
    }
    /**
     * Holds the callback run by the confirm button; it is read at click time.
     */
    private OnDialogConfirm onDialogClickRight;
    //设置确认按钮的点击事件
    public void setOnDialogConfirm(MarketingTipDialog.OnDialogConfirm onDialogClickRight) {
        this.onDialogClickRight = onDialogClickRight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_marketingtip);
        btnConfirm = (Button) findViewById(R.id.btn_dialog_marketingtip_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickRight != null) {
                    onDialogClickRight.onClick(v);
                }
                dismiss();
            }
        });
        // Taps outside are ignored; the back key keeps the Dialog default.
        this.setCanceledOnTouchOutside(false);

    }

}
