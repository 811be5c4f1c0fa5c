/*
 * Supplies one view per InsuranceCompany to a list or grid widget, reusing recycled views through
 * a Holder kept in each view's tag. The owning screen calls setSelector with a position, and the
 * highlight moves only when it then refreshes the widget, because setSelector does not notify
 * observers. getView compares the stored index with each position on every bind, so each row is
 * restyled as either selected or plain.
 */
package com.ralnelor.cheche.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.InsuranceCompany;
import com.ralnelor.cheche.android.util.Constants;

import java.util.List;

/**
 * 续保页的保险公司网格：logo 和名称，选中的一项（selector）高亮。
 */
public class AutoInfoAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so getCount and getView read the caller's current list, and changes
     * appear after the widget rebinds.
     */
    private List<InsuranceCompany> list;
    /**
     * -1 表示还没有选择保险公司
     */
    private int selector = -1;

    public AutoInfoAdapter(Context context, List<InsuranceCompany> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Accepts any int without a range check. A value that matches no position, such as -1, leaves
     * every row plain.
     */
    public void setSelector(int selector) {
        this.selector = selector;
    }

    public int getSelector() {
        return selector;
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
            // Inflated with a null parent, so the item root's layout params are not resolved
            // against a parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_autoinfo_company, null);
            holder = new Holder();
            holder.llayout = (LinearLayout) convertView.findViewById(R.id.llayout_item_autoinfo);
            holder.imgLogo = (ImageView) convertView.findViewById(R.id.img_item_autoinfo_logo);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_autoinfo_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(list.get(position).getLogoUrl(), holder.imgLogo, Constants.optionsImageLoader);
        holder.tvName.setText(list.get(position).getName());
        //选中的保险公司绿色高亮，其余为白底
        if (selector == position) {
            holder.llayout.setBackgroundColor(Color.parseColor("#dff3e8"));
            holder.tvName.setTextColor(Color.parseColor("#2eb872"));
        } else {
            holder.llayout.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.tvName.setTextColor(Color.parseColor("#333333"));
        }
        return convertView;
    }

    class Holder {
        LinearLayout llayout;
        ImageView imgLogo;
        TextView tvName;
    }
}
