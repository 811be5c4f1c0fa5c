/*
 * Shows a title, a message and two buttons in a dialog that the back key and outside touches
 * cannot close. Text passed to setTipInfo is kept in fields and applied at once if the views
 * exist, or in onCreate after they are found. Neither button dismisses by itself; each only
 * forwards to its listener, so a listener has to dismiss or the dialog stays up.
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
 * 自定义Dialog(报价请求成功查看提示)
 */
public class CustomAutoInsFormDialog extends Dialog {
    /* 属性 */
    private Button             btnLeft;//弹框中左边的按钮
    private Button             btnRight;//弹框中右边的按钮
    private TextView           tvTitle; //弹框中标题
    private TextView           tvContent; //弹框中的内容提示信息
    /**
     * Also serves as the flag onCreate checks: while it is null, content is not applied either.
     */
    private String             title;
    private String             content;
    private OnDialogClickLeft  onDialogClickLeft;
    private OnDialogClickRight onDialogClickRight;

    public CustomAutoInsFormDialog(Context context) {
        super(context, R.style.customautoinsform_dialog);
    }

    /**
     * @param title   Dialog标题
     * @param content Dialog内容
     * @Description 设置dialog内容
     */
    public void setTipInfo(String title, String content) {
        this.title = title;
        this.content = content;
        // Before the first show the views do not exist yet; onCreate then sets the text kept here.
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvContent.setText(content);
        }
    }

    /**
     * 设置tip的左按钮监听
     *
     * @param onDialogClickLeft
     */
    public void setOnDialogClickLeft(OnDialogClickLeft onDialogClickLeft) {
        this.onDialogClickLeft = onDialogClickLeft;
    }

    /**
     * 设置tip的右按钮监听
     */
    public void setOnDialogClickRight(OnDialogClickRight onDialogClickRight) {
        this.onDialogClickRight = onDialogClickRight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_customautoinsform);
        tvTitle = (TextView) findViewById(R.id.tv_diglogquotetip_title);
        tvContent = (TextView) findViewById(R.id.tv_diglogquotetip_content);
        btnLeft = (Button) findViewById(R.id.btn_diglogquotetip_left);
        btnRight = (Button) findViewById(R.id.btn_diglogquotetip_right);
        // Replays text set before the first show; with the views now bound, setTipInfo writes
        // straight to them.
        if (title != null) {
            setTipInfo(title, content);
        }
        // Without a left listener this click does nothing at all.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickLeft != null) {
                    onDialogClickLeft.onClick(v);
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickRight != null) {
                    onDialogClickRight.onClick(v);
                }
            }
        });
        // With setCanceledOnTouchOutside(false) the back key and outside taps are ignored, so the
        // dialog closes only when code calls dismiss, for example in a listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /* I/O */
    public interface OnDialogClickLeft {
        void onClick(View view);
    }

    public interface OnDialogClickRight {
        void onClick(View view);
    }
}
