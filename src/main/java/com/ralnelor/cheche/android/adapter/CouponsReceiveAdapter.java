/*
 * Binds each Marketings item to a row of two text views: its name, and a state label chosen by
 * isInvolved(). Rows are recycled through a Holder kept in the view tag. The list is read on every
 * call, so the caller refreshes the widget after changing it.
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
import com.ralnelor.cheche.android.model.Marketings;

import java.util.List;

/**
 * 领取优惠的活动列表：活动名称，未参与的显示“领取”，已参与的显示“已领取”并置灰。
 */
public class CouponsReceiveAdapter extends BaseAdapter {

    private Context context;
    private List<Marketings> list;

    /**
     * The list is kept by reference, not copied, so an isInvolved change shows only after the
     * widget rebinds.
     */
    public CouponsReceiveAdapter(Context context, List<Marketings> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Null parent on inflate, so the row root does not get layout params from a parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupons_receive, null);
            holder = new Holder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_couponsreceive_name);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_item_couponsreceive_state);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tvName.setText(list.get(position).getName());
        // Each branch sets the label text and both colors, so a recycled row that last showed a
        // claimed item is fully reset when it shows an unclaimed one, and the reverse.
        if (list.get(position).isInvolved()) {
            holder.tvState.setText("已领取");
            holder.tvState.setTextColor(Color.parseColor("#999999"));
            holder.tvName.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.tvState.setText("领取");
            holder.tvState.setTextColor(Color.parseColor("#ff9f00"));
            holder.tvName.setTextColor(Color.parseColor("#333333"));
        }
        return convertView;
    }

    class Holder {
        TextView tvName;
        TextView tvState;
    }
}
