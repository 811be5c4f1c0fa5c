/*
 * Ordered list of the menu items for one row's swipe menu.
 */
package com.ralnelor.cheche.android.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单：菜单项按添加顺序从左到右排列，序号即点击回调里的 index
 */
public class SwipeMenu {

    private List<SwipeMenuItem> mItems;

    public SwipeMenu() {
        mItems = new ArrayList<SwipeMenuItem>();
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    /**
     * Returns the live list; SwipeMenuLayout reads it once while building a row, so later
     * additions do not reach rows already built.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
