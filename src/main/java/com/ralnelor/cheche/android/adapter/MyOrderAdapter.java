/*
 * Shows insurance orders in item_myorder rows: creation date, insurer logo loaded asynchronously,
 * plate number, paid amount, a status label and the number of chosen coverage items. A listener
 * set by the caller receives the position when the e-policy link of a delivered or completed order
 * is tapped. The list can be swapped with setDatas, after which the caller refreshes the view.
 */
package com.ralnelor.cheche.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.QuoteRecord;
import com.ralnelor.cheche.android.model.UserOrder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

class MyOrderAdapter extends BaseAdapter {

    public interface OnOrderClickListener {
        void onClick(int position);
    }

    private Context context;
    private List<UserOrder> list;
    private DisplayImageOptions options;
    /**
     * Optional; while it is null, taps on the e-policy link do nothing.
     */
    private OnOrderClickListener onOrderClickListener;

    public void setOnOrderClickListener(OnOrderClickListener onOrderClickListener) {
        this.onOrderClickListener = onOrderClickListener;
    }

    public MyOrderAdapter(Context context, List<UserOrder> items) {
        this.context = context;
        if (items != null) {
            this.list = items;
        }
        // The same placeholder drawable shows while loading, for an empty URL and on failure, and
        // decoded logos are kept in memory so scrolling back does not decode them again.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .cacheInMemory(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * Replaces the list only when items is non-null and does not notify; the caller must call
     * notifyDataSetChanged for the rows to change.
     */
    public void setDatas(List<UserOrder> items) {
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
        // Ids are positions, so they stay meaningful only until the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;
        // New rows are inflated and their seven views cached in a Holder tag; recycled rows skip
        // the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myorder, null);
            holder = new Holder();
            holder.imgLogo = (ImageView) convertView.findViewById(R.id.img_item_myorder_logo);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_item_myorder_date);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_item_myorder_status);
            holder.tvLicenceNo = (TextView) convertView.findViewById(R.id.tv_item_myorder_licenceno);
            holder.tvInsNum = (TextView) convertView.findViewById(R.id.tv_item_myorder_insnum);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_item_myorder_price);
            holder.tvDoView = (TextView) convertView.findViewById(R.id.tv_item_myorder_doview);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The date is shown exactly as getCreateTime returns it, with no formatting here.
        holder.tvDate.setText(list.get(position).getPurchaseOrder().getCreateTime());
        // The logo loads asynchronously into the row's ImageView, showing default_image until it
        // arrives or if loading fails.
        ImageLoader.getInstance().displayImage(list.get(position).getQuoteRecord().getInsuranceCompany().getLogoUrl(), holder.imgLogo, options);

        // Inserts a middle dot after the first two characters, so "京A12345" becomes "京A·12345";
        // the plate must have at least two characters.
        holder.tvLicenceNo.setText(list.get(position).getPurchaseOrder().getAuto().getLicensePlateNo().substring(0, 2) + "·" +
                list.get(position).getPurchaseOrder().getAuto().getLicensePlateNo().substring(2, list.get(position).getPurchaseOrder().getAuto().getLicensePlateNo().length()));
        // getPaidAmount is concatenated as returned, so its own formatting decides how the amount
        // reads before 元.
        holder.tvPrice.setText(list.get(position).getPurchaseOrder().getPaidAmount() + "元");
        // Status ids 8, 7 and 6 are grey end states. Ids 5 and 4 are green and offer the e-policy
        // link. Any other id shows the row as newly inflated: no status text, orange, no link.
        // The link is cleared first, since a recycled row may still hold another order's.
        holder.tvDoView.setOnClickListener(null);
        if ((list.get(position).getPurchaseOrder().getStatus().getId()) == 8) {
            holder.tvStatus.setText("订单过期");
            holder.tvStatus.setTextColor(Color.parseColor("#999999"));
            holder.tvDoView.setText("");
        } else if ((list.get(position).getPurchaseOrder().getStatus().getId()) == 7) {
            holder.tvStatus.setText("核保失败");
            holder.tvStatus.setTextColor(Color.parseColor("#999999"));
            holder.tvDoView.setText("车车工作人员将尽快联系您");
        } else if ((list.get(position).getPurchaseOrder().getStatus().getId()) == 6) {
            holder.tvStatus.setText("订单取消");
            holder.tvStatus.setTextColor(Color.parseColor("#999999"));
            holder.tvDoView.setText("");
        } else if ((list.get(position).getPurchaseOrder().getStatus().getId()) == 5) {
            holder.tvStatus.setText("已完成");
            holder.tvStatus.setTextColor(Color.parseColor("#67c195"));
            holder.tvDoView.setText("查看电子保单");
            // Only the link for status 5 or 4 gets a listener; it captures this bind's position so
            // a recycled row reports the order it now shows.
            holder.tvDoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onOrderClickListener != null) {
                        onOrderClickListener.onClick(position);
                    }
                }
            });
        } else if ((list.get(position).getPurchaseOrder().getStatus().getId()) == 4) {
            holder.tvStatus.setText("配送中");
            holder.tvStatus.setTextColor(Color.parseColor("#67c195"));
            holder.tvDoView.setText("查看电子保单");
            holder.tvDoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onOrderClickListener != null) {
                        onOrderClickListener.onClick(position);
                    }
                }
            });
        } else {
            holder.tvStatus.setText("");
            holder.tvStatus.setTextColor(Color.parseColor("#ff9f00"));
            holder.tvDoView.setText("");
        }
        // For example, a quote whose only non-zero premiums are third-party and compulsory reads
        // 共选择2个险种.
        holder.tvInsNum.setText("共选择" + getInsAccount(list.get(position).getQuoteRecord()) + "个险种");
        return convertView;
    }

    //获取投保险种项
    private int getInsAccount(QuoteRecord quoteResult) {
        // Counts coverage items by exact string match: each value not equal to "0.00" adds one, so
        // the result runs from 0 to 12, and a value written as "0" or "0.0" counts as chosen.
        // Example: third-party "500.00", compulsory "950.00", all others "0.00" gives 2.
        int insTotal = 0;
        if (!quoteResult.getThirdPartyPremium().equals("0.00")) {
            insTotal += 1;
        }
        if (!quoteResult.getDamagePremium().equals("0.00")) {
            insTotal += 1;
        }
        // Glass counts only when a glass type is set with id 1 or 2 and its premium is non-zero;
        // any other type id leaves glass out even when it has a premium.
        if (quoteResult.getInsurancePackage().getGlassType() != null) {
            if (quoteResult.getInsurancePackage().getGlassType().getId() == 1) {
                if (!quoteResult.getGlassPremium().equals("0.00")) {
                    insTotal += 1;
                }
            } else if (quoteResult.getInsurancePackage().getGlassType().getId() == 2) {
                if (!quoteResult.getGlassPremium().equals("0.00")) {
                    insTotal += 1;
                }
            }
        }
        if (!quoteResult.getScratchPremium().equals("0.00")) {
            insTotal += 1;
        }
        if (!quoteResult.getDriverPremium().equals("0.00")) {
            insTotal += 1;
        }
        if (!quoteResult.getPassengerPremium().equals("0.00")) {
            insTotal += 1;
        }
        if (!quoteResult.getTheftPremium().equals("0.00")) {
            insTotal += 1;
        }
        if (!quoteResult.getSpontaneousLossPremium().equals("0.00")) {
            insTotal += 1;
        }
        if (!quoteResult.getEnginePremium().equals("0.00")) {
            insTotal += 1;
        }
        if (!quoteResult.getIopTotal().equals("0.00")) {
            insTotal += 1;
        }
        if (!quoteResult.getCompulsoryPremium().equals("0.00")) {
            insTotal += 1;
        }
        // The vehicle tax counts as one item too, alongside the insurance premiums.
        if (!quoteResult.getAutoTax().equals("0.00")) {
            insTotal += 1;
        }
        return insTotal;
    }

    class Holder {
        ImageView imgLogo;
        TextView tvDate;
        TextView tvStatus;
        TextView tvLicenceNo;
        TextView tvInsNum;
        TextView tvPrice;
        TextView tvDoView;
    }
}
