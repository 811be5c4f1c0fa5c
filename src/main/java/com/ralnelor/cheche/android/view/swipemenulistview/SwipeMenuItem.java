/*
 * Plain settings for one swipe menu button, read by SwipeMenuLayout when it builds the button
 * view.
 */
package com.ralnelor.cheche.android.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单项：背景、宽度(px)、标题(字号 sp、颜色)和图标
 */
public class SwipeMenuItem {

    /**
     * Kept so that setIcon can resolve a resource id.
     */
    private Context mContext;
    private Drawable mBackground;
    /**
     * Width in pixels; a row's menu width is the sum of its items' widths.
     */
    private int mWidth;
    /**
     * A null title means no title view is created; a null icon likewise means no image.
     */
    private String mTitle;
    private int mTitleSize;
    /**
     * Left unset, it is 0, a fully transparent color.
     */
    private int mTitleColor;
    private Drawable mIcon;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getTitleSize() {
        return mTitleSize;
    }

    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(int resId) {
        // The drawable is loaded immediately from the context's resources.
        mIcon = mContext.getResources().getDrawable(resId);
    }
}
