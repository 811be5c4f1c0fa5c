/*
 * Binds a list of Appointment records to item_myappointment rows, one row per entry, showing
 * creation time, plate number, insurance expiry date and contact, each after a fixed Chinese
 * label.
 */
package com.ralnelor.cheche.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.Appointment;

import java.util.List;

public class AppointmentAdapter extends BaseAdapter {

    private Context context;
    private List<Appointment> list;

    /**
     * Keeps the caller's list by reference rather than copying it, so later changes to that list
     * appear in the rows after notifyDataSetChanged; a null argument leaves list unset.
     */
    public AppointmentAdapter(Context context, List<Appointment> items) {
        this.context = context;
        if (items != null) {
            this.list = items;
        }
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
        // Positions double as ids, so an id only identifies the same appointment while the list
        // order stays unchanged.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;
        // Recycled rows reuse the Holder stored as the view tag, so findViewById runs once per
        // inflated row; every bind below overwrites all four texts, which keeps values from a
        // previous position out of a reused row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myappointment, null);
            holder = new Holder();
            holder.tvbuliddate = (TextView) convertView.findViewById(R.id.tv_item_myappointment_buliddate);
            holder.tvno = (TextView) convertView.findViewById(R.id.tv_item_myappointment_no);
            holder.tvexpiredate = (TextView) convertView.findViewById(R.id.tv_item_myappointment_expiredate);
            holder.tvname = (TextView) convertView.findViewById(R.id.tv_item_myappointment_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tvbuliddate.setText(list.get(position).getCreateTime());
        holder.tvno.setText("车牌  号：" + list.get(position).getLicensePlateNo());
        holder.tvexpiredate.setText("车险到期日：" + list.get(position).getExpireBefore());
        holder.tvname.setText("联系人：" + list.get(position).getContact());

        return convertView;
    }

    class Holder {
        TextView tvbuliddate;
        TextView tvno;
        TextView tvexpiredate;
        TextView tvname;
    }
}
