/*
 * Shows the name of each OpenArea in a single text view, recycling row views through a Holder kept
 * in the view tag. getItem returns the OpenArea at that position, so a click handler can read the
 * chosen entry. The list is held by reference and read on every call.
 */
package com.ralnelor.cheche.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.OpenArea;

import java.util.List;

/**
 * 选择城市页顶部的热门城市网格
 */
public class HotAreaAdapter extends BaseAdapter {

    private Context context;
    private List<OpenArea> list;

    public HotAreaAdapter(Context context, List<OpenArea> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // An empty list yields no cells.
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
            // Null parent, so the item root's layout params are not applied from a parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hotarea, null);
            holder = new Holder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_hotarea);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tvName.setText(list.get(position).getName());
        return convertView;
    }

    class Holder {
        TextView tvName;
    }
}
