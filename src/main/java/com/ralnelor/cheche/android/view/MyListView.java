/*
 * A ListView that measures itself tall enough for all its rows, so an enclosing scrolling parent
 * does the scrolling.
 */
package com.ralnelor.cheche.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在 ScrollView 等可滚动容器里的 ListView：高度撑开到显示全部行，自身不滚动
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 with AT_MOST stays within MeasureSpec's size bits, so the list
        // reports the summed height of every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
