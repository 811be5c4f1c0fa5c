/*
 * Loading indicator built on ProgressDialog but shown through a custom dialog_loading view.
 * onCreate inflates that view and fills the tip text from the constructor's title, or the default
 * loading text when that title is empty. It then installs the view at match-parent size.
 */
package com.ralnelor.cheche.android.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;

public class ProcessLoading extends ProgressDialog {

    private Context context;
    private TextView tipTextView;// 显示文字
    /**
     * Empty by default. Only the public two-argument constructor sets it, and onCreate reads it
     * once.
     */
    private String title = "";

    public ProcessLoading(Context context) {
        this(context, R.style.loading_dialog);
        this.context = context;
    }

    private ProcessLoading(Context context, int theme) {
        super(context, R.style.loading_dialog);
        this.context = context;
    }

    public ProcessLoading(Context context, String title) {
        this(context, R.style.loading_dialog);
        this.context = context;
        this.title = title;
    }

    /**
     * A String argument selects this overload over Dialog.setTitle(CharSequence). It changes the
     * shown tip only once onCreate has bound tipTextView; before show() it does nothing, and it
     * never updates the title field that onCreate reads.
     */
    public void setTitle(String title) {
        if (tipTextView != null) {
            tipTextView.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading,
                null);
        LinearLayout layout = (LinearLayout) v
                .findViewById(R.id.dialog_view);
        tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        if (title.equals("")) {
            tipTextView.setText("加载中...");
        } else {
            tipTextView.setText(title);
        }

        // Taps outside do not close the indicator.
        this.setCanceledOnTouchOutside(false);
        setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports every touch as unhandled by the dialog.
        return false;
    }

}
