/*
 * Shows OpenArea entries in list order and puts a letter header on a row only when its letter
 * differs from the previous row's. Grouping therefore depends entirely on the list being sorted:
 * with letters A, A, B, headers appear on rows 0 and 2. updateListView swaps in a new list and
 * asks the widget to rebind.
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
 * 按拼音排好序的城市列表。每个首字母的第一行上方显示该字母作为分组标题。
 */
public class SortLvAdapter extends BaseAdapter {

    private Context mContext;
    private List<OpenArea> list;

    public SortLvAdapter(Context mContext, List<OpenArea> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 列表数据变化时（如搜索过滤后）换成新的列表并刷新
     */
    public void updateListView(List<OpenArea> list) {
        // Replaces the reference rather than copying it, so later edits to the passed list show on
        // the next rebind.
        this.list = list;
        notifyDataSetChanged();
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sortlv, null);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.tv_item_sortlv_catalog);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_sortlv_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //该字母第一次出现的位置显示分组标题
        String letter = getLetter(position);
        // Example: pinyins "beijing", "baoding" and "chengdu" give B, B, C, so rows 0 and 2 show
        // headers and row 1 hides its letter. The position == 0 test runs first, so getLetter(-1)
        // is never called.
        if (position == 0 || !letter.equals(getLetter(position - 1))) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(letter);
        } else {
            // GONE collapses the header's space rather than leaving a gap. Setting it on every
            // bind clears a header left visible on a recycled view.
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(list.get(position).getName());
        return convertView;
    }

    /**
     * 拼音首字母（大写），不是字母的归到“#”
     */
    private String getLetter(int position) {
        String pinyin = list.get(position).getPinyin();
        // Needs a non-null pinyin with at least one character, since substring(0, 1) throws on an
        // empty string.
        String letter = pinyin.substring(0, 1).toUpperCase();
        // Uppercasing first means "s" and "S" both give "S"; digits and other symbols fall through
        // to "#".
        if (letter.matches("[A-Z]")) {
            return letter;
        }
        return "#";
    }

    final static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
    }
}
