/*
 * Fills a new SwipeMenu with the items for a row.
 */
package com.ralnelor.cheche.android.view.swipemenulistview;

/**
 * 为列表的每一行创建侧滑菜单
 */
public interface SwipeMenuCreator {

    public void create(SwipeMenu menu);
}
