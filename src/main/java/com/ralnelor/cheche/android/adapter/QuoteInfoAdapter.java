/*
 * Lists quote Fields as rows of short name, optional amount text and premium, using
 * item_quotoinfo. getView recycles rows through a tag-held holder and rewrites all three TextViews
 * on each call. Because of that, a recycled row never keeps text from an earlier entry.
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
import com.ralnelor.cheche.android.model.Fields;

import java.util.List;

public class QuoteInfoAdapter extends BaseAdapter {

    /**
     * The caller's list, kept by reference; row order follows it and item ids are its indices.
     */
    private List<Fields> data;
    private LayoutInflater layoutInflater;
    private Context context;

    public QuoteInfoAdapter(Context context, List<Fields> data) {
        super();
        this.context = context;
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder quotoinfo;
        // Inflation and the three findViewById lookups happen only for a new row. A recycled row
        // reuses the holder from its tag.
        if (convertView == null) {
            quotoinfo = new viewHolder();
            convertView = layoutInflater.inflate(R.layout.item_quotoinfo, null);
            quotoinfo.tv1 = (TextView) convertView.findViewById(R.id.tv_item_quotoinfo_insurance);
            quotoinfo.tv2 = (TextView) convertView.findViewById(R.id.tv_item_quotoinfo_point);
            quotoinfo.tv3 = (TextView) convertView.findViewById(R.id.tv_item_quotoinfo_price);
            convertView.setTag(quotoinfo);
        } else {
            quotoinfo = (viewHolder) convertView.getTag();
        }
        quotoinfo.tv1.setText(data.get(position).getShortName());
        // Non-null, non-empty amount text is shown in parentheses with every space removed; for
        // example "10 000" becomes "(10000)". Null or empty text sets a single space, which still
        // overwrites what a recycled row showed.
        quotoinfo.tv2.setText(data.get(position).getAmountText() != null && !data.get(position).getAmountText().equals("") ? "(" + data.get(position).getAmountText().replaceAll(" ", "") + ")" : " ");
        // The premium is joined with a unit suffix, so its string form is shown as-is.
        quotoinfo.tv3.setText(data.get(position).getPremium() + "元");
        return convertView;
    }

    /**
     * tv1, tv2 and tv3 hold the views found by the insurance, point and price ids of one row.
     */
    class viewHolder {
        public TextView tv1;
        public TextView tv2;
        public TextView tv3;
    }

    private SpannableString setTvStyle(String msg, int start, int end) {
        SpannableString ssdisanzhe = new SpannableString(msg);
        ssdisanzhe.setSpan(new ForegroundColorSpan(Color.parseColor("#48ba63")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssdisanzhe;
    }
}
