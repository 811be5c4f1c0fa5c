/*
 * Lists a user's Auto records as rows showing plate number and owner next to an icon drawn with
 * the icon font from Constants. getView inflates item_buyautoins_auto only when no recycled row is
 * given. Otherwise it reads the ViewHolder from the row's tag, then rebinds the text for the
 * position.
 */
package com.ralnelor.cheche.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.Auto;
import com.ralnelor.cheche.android.util.Constants;

import java.util.List;

public class UserAutosAdapter extends BaseAdapter {
    private List<Auto> listAutos;
    private Context context;

    public UserAutosAdapter(Context context, List<Auto> items) {
        super();
        this.context = context;
        // Only a non-null list is kept, and it is held by reference, so the rows reflect that
        // list's current contents.
        if (items != null) {
            listAutos = items;
        }
    }

    @Override
    public int getCount() {
        return listAutos.size();
    }

    @Override
    public Object getItem(int position) {
        return listAutos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its three TextViews cached in a ViewHolder tag. A recycled row
        // supplies that holder back.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_buyautoins_auto, null);
            holder = new ViewHolder();

            holder.tv_no = (TextView) view.findViewById(R.id.tv_buyautoins_autono);
            holder.tv_owner = (TextView) view.findViewById(R.id.tv_buyautoins_name);
            holder.tvAutoIcon = (TextView) view.findViewById(R.id.tv_buyautoins_car);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The typeface is set on every bind, new or recycled, so the icon TextView always renders
        // with Constants.iconfont.
        holder.tvAutoIcon.setTypeface(Constants.iconfont);
        // Plate number and owner come from the Auto at this position. Both are reset per call,
        // since recycled rows keep their old text.
        holder.tv_no.setText(listAutos.get(position).getLicensePlateNo());
        holder.tv_owner.setText(listAutos.get(position).getOwner());

        return view;
    }

    /**
     * The three TextViews of one row, cached after inflation.
     */
    class ViewHolder {
        TextView tv_no, tv_owner, tvAutoIcon;
    }
}
