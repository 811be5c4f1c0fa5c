/*
 * Shows a list of GeneralModel entries as name/value rows, one per entry in list order, using the
 * item_policydetail_common layout. getView reuses a recycled row when the list view passes one,
 * taking the cached holder from its tag. Only a new row is inflated and has its two TextViews
 * looked up. Item ids are simply positions.
 */
package com.ralnelor.cheche.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.GeneralModel;

import java.util.List;

public class PolicyDetailAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference; its size and order define the rows.
     */
    private List<GeneralModel> list;
    private LayoutInflater layoutInflater;
    private Context context;

    public PolicyDetailAdapter(Context context, List<GeneralModel> data) {
        super();
        this.context = context;
        this.list = data;
        layoutInflater = LayoutInflater.from(context);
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
        viewHolder quotoinfo;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are cached in a holder set as the tag. A recycled row already carries that holder,
        // which skips the findViewById lookups.
        if (convertView == null) {
            quotoinfo = new viewHolder();
            convertView = layoutInflater.inflate(R.layout.item_policydetail_common, null);
            quotoinfo.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_policydetail_title);
            quotoinfo.tvInfo = (TextView) convertView.findViewById(R.id.tv_item_policydetail_info);
            convertView.setTag(quotoinfo);
        } else {
            quotoinfo = (viewHolder) convertView.getTag();
        }
        // Both fields are rewritten on every call, because a recycled row still shows the text of
        // the position it last displayed.
        quotoinfo.tvTitle.setText(list.get(position).getName());
        quotoinfo.tvInfo.setText(list.get(position).getValue());
        return convertView;
    }

    /**
     * Cache of one inflated row's title and info views, attached to the row with setTag.
     */
    class viewHolder {
        public TextView tvTitle;
        public TextView tvInfo;
    }

    private SpannableString setTvStyle(String msg, int start, int end) {
        SpannableString ssdisanzhe = new SpannableString(msg);
        ssdisanzhe.setSpan(new ForegroundColorSpan(Color.parseColor("#48ba63")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssdisanzhe;
    }
}
