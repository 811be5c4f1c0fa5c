/*
 * Renders Policy objects as rows showing the insured vehicle's plate number, the insured person,
 * the insurer's name, the paid amount and the insurer's logo. getView inflates item_policylist
 * only when no recycled row is given. Otherwise it reuses the Holder kept in the row's tag. The
 * logo is loaded through Universal Image Loader's shared instance with the display options from
 * Constants, not set on the ImageView directly.
 */
package com.ralnelor.cheche.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.Policy;
import com.ralnelor.cheche.android.util.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PolicyListAdapter extends BaseAdapter {

    private List<Policy> list;
    private Context context;

    public PolicyListAdapter(Context context, List<Policy> items) {
        super();
        this.context = context;
        // Only a non-null items list is stored, and the adapter keeps that list by reference
        // rather than copying it.
        if (items != null) {
            list = items;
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
        // A new row gets its views looked up once and stored as a Holder tag. A recycled row reads
        // that Holder back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_policylist, null);
            holder = new Holder();
            holder.tvauto = (TextView) convertView.findViewById(R.id.tv_policylist_auto);
            holder.tvname = (TextView) convertView.findViewById(R.id.tv_policylist_owner);
            holder.tvcompany = (TextView) convertView.findViewById(R.id.tv_policylist_company);
            holder.tvprice = (TextView) convertView.findViewById(R.id.tv_policylist_price);
            holder.tvmessage = (TextView) convertView.findViewById(R.id.tv_policylist_message);
            holder.imglogo = (ImageView) convertView.findViewById(R.id.img_policylist_icon);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Each label is a fixed prefix joined with a value from the policy. getAuto() and
        // getInsuranceCompany() are dereferenced without checks, so every Policy shown needs both
        // set.
        holder.tvauto.setText("被保车辆：" + list.get(position).getAuto().getLicensePlateNo());
        holder.tvname.setText("被保险人：" + list.get(position).getInsuredPersonName());
        holder.tvcompany.setText("保险公司：" + list.get(position).getInsuranceCompany().getName());
        // The amount follows the ￥ sign and a space, in whatever form its string conversion gives.
        holder.tvprice.setText("缴费金额：￥ " + list.get(position).getAmount());
        // displayImage is called on every bind, recycled rows included, so the ImageView is given
        // the current policy's logo URL rather than the one of the row it showed before.
        ImageLoader.getInstance().displayImage(list.get(position).getInsuranceCompany().getLogoUrl(), holder.imglogo, Constants.optionsImageLoader);
        return convertView;
    }

    /**
     * Views of one inflated row, found once and kept as the row's tag.
     */
    class Holder {
        TextView tvauto;
        TextView tvname;
        TextView tvcompany;
        TextView tvprice;
        TextView tvmessage;
        ImageView imglogo;
    }
}
