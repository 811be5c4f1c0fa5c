/*
 * Shows a full-width sheet at the bottom of the screen listing cancellation reasons, lets the user
 * highlight one, and reports the chosen index through the right button's listener. The inner
 * adapter and the dialog share the selector field. Tapping a row's text stores its position there
 * and redraws the list so only that row is grey, and the right button passes the same value out.
 * The reasons are copied at construction, so later changes to the caller's list do not show.
 */
package com.ralnelor.cheche.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.CancelReason;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择取消订单的理由
 */
public class CancleOrderDialog extends Dialog {
    /* 属性 */
    private Button                               btnLeft;
    private Button                               btnRight;
    /**
     * The dialog's own copy of the reasons; the single-argument constructor leaves it empty, so
     * the sheet shows no rows.
     */
    private List<CancelReason>                   listReasons = new ArrayList<>();
    private OnDialogClickLeft                    onDialogClickLeft;
    private OnDialogClickRight                   onDialogClickRight;
    private ListView                             listView;
    private Context                              mContext;
    /**
     * Index of the highlighted reason in listReasons, or -1 when none is picked; written by the
     * adapter's text click and read by the right button.
     */
    private int                                  selector    = -1;

    public CancleOrderDialog(Context context) {
        super(context,R.style.cancleorder_dialog);
        mContext=context;
    }

    public CancleOrderDialog(Context context, List<CancelReason> list) {
        super(context, R.style.cancleorder_dialog);
        mContext = context;
        this.listReasons.addAll(list);
    }

    public void setOnDialogClickLeft(OnDialogClickLeft onDialogClickLeft) {
        this.onDialogClickLeft = onDialogClickLeft;
    }

    public void setOnDialogClickRight(OnDialogClickRight onDialogClickRight) {
        this.onDialogClickRight = onDialogClickRight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancleorder);
        //使Dialog位于屏幕底部
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // MATCH_PARENT width makes the window span the screen, and WRAP_CONTENT height lets it
        // grow with the number of reasons.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setAttributes(lp);
        //初始化控件
        listView = (ListView) findViewById(R.id.lv_dialog_cancleorder);
        btnLeft = (Button) findViewById(R.id.btn_diglogcancleorder_left);
        btnRight = (Button) findViewById(R.id.btn_diglogcancleorder_right);
        //listview适配
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new CancleOrderAdapter(mContext, listReasons));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        //按钮监听器
        btnLeft.setOnClickListener(new View.OnClickListener() {
            // When a left listener is set the dialog is not dismissed here, so that listener must
            // close it if it should close; without one the button just dismisses.
            @Override
            public void onClick(View v) {
                if (onDialogClickLeft != null) {
                    onDialogClickLeft.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            // Passes selector to the listener, so confirming without tapping a reason reports -1;
            // the dialog is dismissed in both branches.
            @Override
            public void onClick(View v) {
                if (onDialogClickRight != null) {
                    onDialogClickRight.onClick(v, selector);
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });
    }

    /* I/O */
    public interface OnDialogClickLeft {
        void onClick(View view);
    }

    public interface OnDialogClickRight {
        void onClick(View view, int position);
    }

    /**
     * Adapter over the dialog's reason list; as an inner class it reads and writes the dialog's
     * selector directly.
     */
    class CancleOrderAdapter extends BaseAdapter {
        /* 属性 */
        private Context                 mContext;
        private LayoutInflater          layoutInflater;
        private List<CancelReason>      mList;

        public CancleOrderAdapter(Context context, List<CancelReason> list) {
            this.layoutInflater = LayoutInflater.from(context);
            this.mContext = context;
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            viewHolder quotoinfo;
            if (convertView == null) {
                quotoinfo = new viewHolder();
                // Inflating with a null parent means the item root's layout_ attributes are not
                // applied.
                convertView = layoutInflater.inflate(R.layout.item_dialog_cancleorder, null);
                quotoinfo.textView = (TextView) convertView.findViewById(R.id.tv_itam_dialog_cancleorder);
                convertView.setTag(quotoinfo);
            } else {
                quotoinfo = (viewHolder) convertView.getTag();
            }
            quotoinfo.textView.setText(mList.get(position).getReason());
            if (selector == position) {
                quotoinfo.textView.setBackgroundColor(Color.parseColor("#E9E7E8"));
            } else {
                quotoinfo.textView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            quotoinfo.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selector = position;
                    // Redraws the visible rows so the old highlight is cleared and the new one
                    // painted.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class viewHolder {
            public TextView textView;
        }
    }
}
