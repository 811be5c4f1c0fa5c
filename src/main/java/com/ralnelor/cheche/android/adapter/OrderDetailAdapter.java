/*
 * Pages an order into two tabs, order details then photos, creating each fragment once and handing
 * back the same instance on later getItem calls.
 */
package com.ralnelor.cheche.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralnelor.cheche.android.ui.TabOrderDetail;
import com.ralnelor.cheche.android.ui.TabPic;

public class OrderDetailAdapter extends FragmentPagerAdapter {

    private TabOrderDetail orderDetail;
    private TabPic pic;
    private String[] tabTitles = {"订单详情", "照片资料"};

    private Context context;

    public OrderDetailAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count is fixed at two by tabTitles, so the pager asks getItem only for positions 0
        // and 1; any other position returns null.
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // Cached in a field so repeated calls for position 0 return the same TabOrderDetail
            // instance.
            if (orderDetail == null)
                orderDetail = new TabOrderDetail();
            return orderDetail;
        } else if (position == 1) {
            if (pic == null)
                pic = new TabPic();
            return pic;
        }
        return null;
    }
}
