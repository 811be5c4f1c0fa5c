/*
 * Produces one row per Marketings entry, showing only its name, and recycles rows through a Holder
 * kept in the view tag. getItem hands the Marketings object to click handlers. getItemId is just
 * the position, so ids change whenever the list is reordered.
 */
package com.ralnelor.cheche.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.Marketings;

import java.util.List;

/**
 * 首页的营销活动列表，每行一个活动名称
 */
public class MarketingAdapter extends BaseAdapter {

    private Context context;
    private List<Marketings> list;

    public MarketingAdapter(Context context, List<Marketings> list) {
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
            // Inflated with a null parent, so the row root's layout params are not resolved
            // against one.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_marketing, null);
            holder = new Holder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_marketing_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Only the text differs between rows, so a recycled row needs nothing else reset.
        holder.tvName.setText(list.get(position).getName());
        return convertView;
    }

    class Holder {
        TextView tvName;
    }
}
