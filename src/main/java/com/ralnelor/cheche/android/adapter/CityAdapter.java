/*
 * Supplies City names to a spinner or list through the item_zone layout, one CheckedTextView row
 * per city in the given list.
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
import com.ralnelor.cheche.android.model.City;

import java.util.List;

/**
 * BaseAdapter's getDropDownView falls back to getView, so the dropdown rows use this same layout
 * as the selected row.
 */
public class CityAdapter extends BaseAdapter implements SpinnerAdapter {

    private LayoutInflater layoutInflater;
    private List<City> mList;

    public CityAdapter(Context context, List<City> pList) {
        this.layoutInflater = LayoutInflater.from(context);
        // The list is kept by reference, not copied; callers that change it must call
        // notifyDataSetChanged for the rows to follow.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        viewHolder quotoinfo;

        // Only new rows are inflated; reused rows take their holder from the tag and get just the
        // name rewritten.
        if (convertView == null) {

            quotoinfo = new viewHolder();
            convertView = layoutInflater.inflate(R.layout.item_zone, null);
            quotoinfo.tv1 = (CheckedTextView) convertView.findViewById(R.id.text1);
            convertView.setTag(quotoinfo);
        } else {
            quotoinfo = (viewHolder) convertView.getTag();
        }
        quotoinfo.tv1.setText(mList.get(position).getName());
        return convertView;
    }

    class viewHolder {
        public CheckedTextView tv1;
    }
}
