/*
 * Shows a single-button confirmation in the car transfer theme; tapping the button calls the
 * optional listener and then always dismisses. onCreate inflates the layout and wires the button,
 * while the listener is read at click time, so it can be set any time before the tap.
 */
package com.ralnelor.cheche.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralnelor.cheche.android.R;

/**
 * 自定义dialog
 * 过户确认提示dialog
 */
public class CarTransferDialog extends Dialog {
    /**
     * Set only by the one-argument constructor; the other two constructors leave it null, and no
     * code in this class reads it.
     */
    private Context mContext;
    private Button btn_car_transfer;

    private OnDialogClickRight onDialogClickRight;
    public CarTransferDialog(Context context) {
        super(context, R.style.cartransfer_dialog);
        mContext = context;

    }

    /**
     * Lets a caller supply its own theme in place of R.style.cartransfer_dialog.
     */
    public CarTransferDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CarTransferDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    public void setOnDialogClickRight(OnDialogClickRight onDialogClickRight) {
        this.onDialogClickRight = onDialogClickRight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_car_transfer);
        btn_car_transfer = (Button) findViewById(R.id.btn_car_transfer);
        btn_car_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onDialogClickRight!=null){
                    onDialogClickRight.onClick(v);
                }
                dismiss();
            }
        });

    }

    public interface OnDialogClickRight {
        void onClick(View view);
    }
}
