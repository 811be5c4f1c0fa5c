/*
 * Renders coupons as item_coupons rows and reports taps on a row's info text to a listener set by
 * the caller. Each bind decides, from the Coupon at that position, whether the info text shows,
 * whether the checkmark shows (only for the row equal to selector), which colours apply and how
 * the value text is styled. Callers change selector and then refresh the list to move the
 * checkmark.
 */
package com.ralnelor.cheche.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.Coupon;

import java.util.List;

public class CouponsAdapter extends BaseAdapter {

    /**
     * Callback for taps on a row's info text; position is the adapter position that row was last
     * bound to.
     */
    public interface OnCouponItemClick {
        void onClick(View view, int position);
    }

    private Context context;
    private List<Coupon> list;
    private OnCouponItemClick onCouponItemClick;
    /**
     * Index of the checked coupon; the default -1 matches no position, so no row shows the
     * checkmark until setSelector is called.
     */
    private int selector = -1;

    public void setOnCouponItemClick(OnCouponItemClick onCouponItemClick) {
        this.onCouponItemClick = onCouponItemClick;
    }

    /**
     * Only stores the index; the checkmark moves once the caller calls notifyDataSetChanged and
     * getView runs again.
     */
    public void setSelector(int selector) {
        this.selector = selector;
    }

    public CouponsAdapter(Context context, List<Coupon> items) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupons, null);
            holder = new Holder();
            holder.tvprice = (TextView) convertView.findViewById(R.id.tv_item_coupons_price);
            holder.tvtiaojian = (TextView) convertView.findViewById(R.id.tv_coupons_tiaojian);
            holder.tvtitle = (TextView) convertView.findViewById(R.id.tv_coupons_title);
            holder.tvtime = (TextView) convertView.findViewById(R.id.tv_coupons_time);
            holder.tvmessage = (TextView) convertView.findViewById(R.id.tv_item_coupons_info);
            holder.rlayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_item_coupons);
            holder.imgchecked = (ImageView) convertView.findViewById(R.id.img_item_coupons_checked);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A non-empty gift detail link makes the info text visible; an empty link hides it.
        if (!list.get(position).getGiftDetailLink().equals("")) {
            holder.tvmessage.setVisibility(View.VISIBLE);
        } else {
            holder.tvmessage.setVisibility(View.GONE);
        }
        // A fresh listener is attached on every bind so that a recycled row reports its current
        // position, not the one it was first created for.
        holder.tvmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCouponItemClick != null) {
                    onCouponItemClick.onClick(v, position);
                }
            }
        });

        // Checking against position on every bind also clears the checkmark from recycled rows
        // that showed it earlier.
        if (selector == position) {
            holder.imgchecked.setVisibility(View.VISIBLE);
        } else {
            holder.imgchecked.setVisibility(View.GONE);
        }

        //可用状态下按礼品类别着色，其余状态置灰
        if (list.get(position).getStatus().getId() == 1) {
            holder.tvtiaojian.setTextColor(Color.parseColor("#333333"));
            holder.tvtitle.setTextColor(Color.parseColor("#333333"));
            // Categories 4 and 3 each get their own accent; category 1 and every other category
            // share #f39800 for price, expiry and, when visible, info text.
            if (list.get(position).getGiftType().getCategory() == 4) {
                holder.tvprice.setTextColor(Color.parseColor("#5dcef0"));
                holder.tvtime.setTextColor(Color.parseColor("#5dcef0"));
                // A hidden info text keeps whatever colour it last had; it is recoloured only
                // while visible.
                if (holder.tvmessage.getVisibility() == View.VISIBLE) {
                    holder.tvmessage.setTextColor(Color.parseColor("#5dcef0"));
                }
            } else if (list.get(position).getGiftType().getCategory() == 3) {
                holder.tvprice.setTextColor(Color.parseColor("#80c269"));
                holder.tvtime.setTextColor(Color.parseColor("#80c269"));
                if (holder.tvmessage.getVisibility() == View.VISIBLE) {
                    holder.tvmessage.setTextColor(Color.parseColor("#80c269"));
                }
            } else if (list.get(position).getGiftType().getCategory() == 1) {
                holder.tvprice.setTextColor(Color.parseColor("#f39800"));
                holder.tvtime.setTextColor(Color.parseColor("#f39800"));
                if (holder.tvmessage.getVisibility() == View.VISIBLE) {
                    holder.tvmessage.setTextColor(Color.parseColor("#f39800"));
                }
            } else {
                holder.tvprice.setTextColor(Color.parseColor("#f39800"));
                holder.tvtime.setTextColor(Color.parseColor("#f39800"));
                if (holder.tvmessage.getVisibility() == View.VISIBLE) {
                    holder.tvmessage.setTextColor(Color.parseColor("#f39800"));
                }
            }
        } else {
            // Any status id other than 1 greys all five texts, including a hidden info text.
            holder.tvtiaojian.setTextColor(Color.parseColor("#999999"));
            holder.tvtitle.setTextColor(Color.parseColor("#999999"));
            holder.tvprice.setTextColor(Color.parseColor("#999999"));
            holder.tvtime.setTextColor(Color.parseColor("#999999"));
            holder.tvmessage.setTextColor(Color.parseColor("#999999"));
        }

        holder.tvtitle.setText(list.get(position).getGiftType().getName());
        //设置优惠券金额的格式
        if (!"壕礼".equals(list.get(position).getGiftDisplay()) &&
                !"满送".equals(list.get(position).getGiftDisplay()) &&
                !"车船".equals(list.get(position).getGiftDisplay()) &&
                !"礼包".equals(list.get(position).getGiftDisplay()) &&
                !"满减".equals(list.get(position).getGiftDisplay()) &&
                !"油卡".equals(list.get(position).getGiftDisplay())) {
            // Values other than the six word labels above are treated as amounts: for example a
            // display of 50 gives "￥50", with coupon_sign styling index 0 and coupon_price styling
            // indices 1 up to 3.
            try {
                String price = "￥" + list.get(position).getGiftDisplay();

                SpannableString styledText = new SpannableString(price);
                styledText.setSpan(new TextAppearanceSpan(context, R.style.coupon_sign), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new TextAppearanceSpan(context, R.style.coupon_price), 1, price.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvprice.setText(styledText, TextView.BufferType.SPANNABLE);
            } catch (Exception e) {
                e.printStackTrace();
                holder.tvprice.setText("￥" + list.get(position).getGiftDisplay());
            }
        } else {
            // The six word labels are shown as given, without a currency sign.
            holder.tvprice.setText(list.get(position).getGiftDisplay());
        }
        holder.tvtiaojian.setText(list.get(position).getUsageRuleDescription());
        // The expiry is shown as the string getExpireDate returns, after the prefix, with no date
        // parsing.
        holder.tvtime.setText("有效期至" + list.get(position).getExpireDate());

        return convertView;
    }

    class Holder {
        TextView tvprice;
        TextView tvtiaojian;
        TextView tvtitle;
        TextView tvtime;
        RelativeLayout rlayout;
        TextView tvmessage;
        ImageView imgchecked;
    }
}
