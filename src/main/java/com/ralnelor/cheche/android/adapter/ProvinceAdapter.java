/*
 * Lists Provincial names for a spinner using the item_zone layout, whose text1 is a
 * CheckedTextView. The inflater is fetched once in the constructor and reused, and views are
 * recycled through a viewHolder kept in the tag. Only getView is overridden, so BaseAdapter builds
 * the dropdown rows by calling getView too.
 */
package com.ralnelor.cheche.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.Provincial;

import java.util.List;

/**
 * 省份下拉框，与 CityAdapter、CountyAdapter 一样用 item_zone 的 text1 显示名称
 */
public class ProvinceAdapter extends BaseAdapter implements SpinnerAdapter {

    private LayoutInflater layoutInflater;
    private List<Provincial> mList;

    public ProvinceAdapter(Context context, List<Provincial> pList) {
        this.layoutInflater = LayoutInflater.from(context);
        mList = pList;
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
        // Ids are positions, so a spinner's selected id equals its index into the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView == null) {
            holder = new viewHolder();
            // Null parent, so the item root's layout params are not applied from a parent.
            convertView = layoutInflater.inflate(R.layout.item_zone, null);
            holder.tv1 = (CheckedTextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        holder.tv1.setText(mList.get(position).getName());
        return convertView;
    }

    /**
     * Holds only the CheckedTextView. Its checked state is never set here.
     */
    class viewHolder {
        public CheckedTextView tv1;
    }
}
