/*
 * Pages the coupon screen into tabs: position 1 shows expired coupons, 2 used ones, and 0 or any
 * other position the unused list.
 */
package com.ralnelor.cheche.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralnelor.cheche.android.ui.TabCouponOverdue;
import com.ralnelor.cheche.android.ui.TabCouponUsed;
import com.ralnelor.cheche.android.ui.TabMyCoupon;

public class MyCouponAdapter extends FragmentPagerAdapter {

    private String[] tabTitles = {"未使用", "已过期", "已使用"};

    private Context context;

    public MyCouponAdapter(FragmentManager fm, Context context, String[] tabTitles) {
        super(fm);
        this.context = context;
        // The caller's titles replace the defaults and set the page count, so passing fewer or
        // more than three titles changes how many tabs appear.
        this.tabTitles = tabTitles;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call; FragmentPagerAdapter calls getItem only when the
        // fragment manager does not already hold that page.
        if (position == 1) {
            return new TabCouponOverdue();
        } else if (position == 2) {
            return new TabCouponUsed();
        } else {
            return new TabMyCoupon();
        }
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
