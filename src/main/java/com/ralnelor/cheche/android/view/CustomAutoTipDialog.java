/*
 * Shows a title, a message and two buttons whose labels can be replaced, in the quote tips theme.
 * Both setTipInfo overloads save their arguments in fields and write them to the views only once
 * onCreate has found them. onCreate replays the saved values, choosing the four-argument form when
 * leftMsg is set. The left button falls back to dismiss when it has no listener, while the right
 * button does nothing without one.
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
 * 自定义Dialog(查报价请求成功返回提示)
 */
public class CustomAutoTipDialog extends Dialog {
    /* 属性 */
    private Button             btnLeft;//弹框中左边的按钮
    private Button             btnRight;//弹框中右边的按钮
    private TextView           tvTitle; //弹框中标题
    private TextView           tvContent; //弹框中的内容提示信息
    private String             title;
    private String             content;
    /**
     * Decides in onCreate which overload replays; the two-argument overload leaves leftMsg and
     * rightMsg as they are, so labels from an earlier four-argument call survive a later title
     * change.
     */
    private String             leftMsg;
    private String             rightMsg;
    private OnDialogClickLeft  onDialogClickLeft;
    private OnDialogClickRight onDialogClickRight;

    public CustomAutoTipDialog(Context context) {
        super(context, R.style.quotetips_dialog);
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
     * 设置dialog的标题、内容及左右按钮文案
     */
    public void setTipInfo(String title, String content, String leftMsg, String rightMsg) {
        this.title = title;
        this.content = content;
        this.leftMsg = leftMsg;
        this.rightMsg = rightMsg;
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvContent.setText(content);
            btnLeft.setText(leftMsg);
            btnRight.setText(rightMsg);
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
        setContentView(R.layout.dialog_customautotip);
        tvTitle = (TextView) findViewById(R.id.tv_diglogquotetip_title);
        tvContent = (TextView) findViewById(R.id.tv_diglogquotetip_content);
        btnLeft = (Button) findViewById(R.id.btn_diglogquotetip_left);
        btnRight = (Button) findViewById(R.id.btn_diglogquotetip_right);
        // Checks leftMsg first so the button labels are restored along with the text. If only the
        // two-argument form was used, just the title and content are set, and if nothing was set
        // the layout's own text stays.
        if (leftMsg != null) {
            setTipInfo(title, content, leftMsg, rightMsg);
        } else if (title != null) {
            setTipInfo(title, content);
        }
        // With a listener set, closing is left to that listener; with none, the left button
        // dismisses.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickLeft != null) {
                    onDialogClickLeft.onClick(v);
                } else {
                    dismiss();
                }
            }
        });

        // The right button never dismisses on its own, and without a listener a click does
        // nothing.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickRight != null) {
                    onDialogClickRight.onClick(v);
                }
            }
        });
    }

    /* I/O */
    public interface OnDialogClickLeft {
        void onClick(View view);
    }

    public interface OnDialogClickRight {
        void onClick(View view);
    }
}
