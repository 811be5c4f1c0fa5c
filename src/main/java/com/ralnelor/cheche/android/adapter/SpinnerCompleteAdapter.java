/*
 * Spinner adapter over a list of Options that shows each option's getText in
 * item_spinner_complete. Positions double as ids, so the caller maps a selected position back to
 * its Options object with getItem. The dropdown rows come from BaseAdapter, which delegates to
 * getView, so the closed and open spinner look the same.
 */
package com.ralnelor.cheche.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.Options;

import java.util.List;

/**
 * 补充车辆信息页的单选下拉框，显示每个选项的文字，位置与选项列表一一对应
 */
public class SpinnerCompleteAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context context;
    private List<Options> list;

    public SpinnerCompleteAdapter(Context context, List<Options> list) {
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
            // Null parent, so the row root's layout params are not resolved against the spinner.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_spinner_complete, null);
            holder = new Holder();
            holder.tvText = (TextView) convertView.findViewById(R.id.tv_item_spinnercomplete);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Sets only the text, so a recycled view needs nothing else reset.
        holder.tvText.setText(list.get(position).getText());
        return convertView;
    }

    class Holder {
        TextView tvText;
    }
}
