/*
 * Binds a list of PaymentsBean records to payment rows, one row per record in list order. getView
 * inflates item_pay on every call and fills its four TextViews. It picks the description label
 * from the payment type id and colours the status text from the status id. The adapter holds the
 * caller's list by reference, so getCount and getView read it as it stands at each call.
 */
package com.ralnelor.cheche.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.PaymentsBean;

import java.util.List;

public class PayRecordAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Backing records. Row position i is index i here, and getItemId returns that same index as
     * the id.
     */
    private List<PaymentsBean> mList;
    private LayoutInflater layoutInflater;

    public PayRecordAdapter(Context context, List<PaymentsBean> payList) {
        mContext = context;
        mList = payList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View v, ViewGroup viewGroup) {
        viewHolder holder = null;
        // A fresh row is always inflated; recycled views are not reused.
        if (true) {
            holder = new viewHolder();
            v = layoutInflater.inflate(R.layout.item_pay, null);
            holder.description = (TextView) v.findViewById(R.id.description);
            holder.status = (TextView) v.findViewById(R.id.status);
            holder.amount = (TextView) v.findViewById(R.id.amount);
            holder.createTime = (TextView) v.findViewById(R.id.createTime);
        } else
            holder = (viewHolder) v.getTag();
        // Type ids 1 and 2 get their own fixed labels, and ids 3 and 4 share one label. Any other
        // id falls back to the type's own description, or to an empty string when that is null.
        // The description is therefore set on every path.
        switch (mList.get(position).getPaymentType().getId()) {
            case 1:
                holder.description.setText("支付金额");
                break;
            case 2:
                holder.description.setText("补缴金额");
                break;
            case 3:
                holder.description.setText("退款金额");
                break;
            case 4:
                holder.description.setText("退款金额");
                break;
            default:
                holder.description.setText(mList.get(position).getPaymentType().getDescription() != null ? mList.get(position).getPaymentType().getDescription() : "");
                break;
        }
        // Status id 2 draws the status text in grey (#999999). Every other id, including unknown
        // ones, uses orange (#ff7e00).
        if (mList.get(position).getStatus().getId() == 2)
            holder.status.setTextColor(Color.parseColor("#999999"));
        else
            holder.status.setTextColor(Color.parseColor("#ff7e00"));
        holder.status.setText(mList.get(position).getStatus().getStatus());
        holder.createTime.setText(mList.get(position).getCreateTime());
        // The amount is joined with a unit suffix, so its own string form decides the digits
        // shown; an amount of 12.5 shows as 12.5 followed by the suffix.
        holder.amount.setText(mList.get(position).getAmount() + "元");
        return v;
    }

    /**
     * Holds the row's TextViews, found once after inflation. Here it is not stored as the view's
     * tag.
     */
    class viewHolder {
        private TextView description, status, createTime, amount;
    }
}
