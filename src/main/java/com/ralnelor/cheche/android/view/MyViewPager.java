/*
 * A ViewPager whose touch paging can be switched off. Both touch hooks check one flag, and when
 * the flag is set they refuse every event, so pages change only through setCurrentItem calls.
 */
package com.ralnelor.cheche.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势翻页的 ViewPager：setScroll(true) 后只能通过代码(如 TabLayout)切换页面
 */
public class MyViewPager extends ViewPager {

    /**
     * False by default, so swiping works until setScroll(true) is called.
     */
    private boolean isScroll = false;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true: swipes are ignored; false: pages follow a swipe (the default).
     */
    public void setScroll(boolean isScroll) {
        this.isScroll = isScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swipes off, the pager never intercepts, so child views inside a page still get
        // their touches.
        return !isScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also leaves the event unconsumed, so it goes back up to parent views.
        return !isScroll && super.onTouchEvent(ev);
    }
}
