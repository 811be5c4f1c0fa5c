/*
 * A dialog in the dialog_common style that shows the autoinfodialog layout and closes itself when
 * its close button is tapped.
 */
package com.ralnelor.cheche.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralnelor.cheche.android.R;

/**
 * 车辆信息填写示例：说明发动机号、车辆识别代号、品牌型号、注册日期在行驶证上的位置
 */
public class AutoInfoDialog extends Dialog {

    public AutoInfoDialog(Context context) {
        super(context, R.style.dialog_common);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById below, or the lookup returns null and
        // setOnClickListener fails.
        setContentView(R.layout.autoinfodialog);

        Button btnClose = (Button) findViewById(R.id.btn_autoinfodialog_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses; nothing is reported back to the opener.
                dismiss();
            }
        });
    }
}
