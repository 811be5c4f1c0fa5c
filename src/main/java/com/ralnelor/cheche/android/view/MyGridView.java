/*
 * A GridView that measures itself tall enough for all its rows, so an enclosing scrolling parent
 * does the scrolling.
 */
package com.ralnelor.cheche.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌在 ScrollView 或列表行里的 GridView：高度撑开到显示全部格子，自身不滚动
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height limit is Integer.MAX_VALUE >> 2 with AT_MOST. The value fits in the bits
        // MeasureSpec keeps for size beside its two mode bits, and lets the grid report its full
        // content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
