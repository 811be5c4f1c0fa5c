/*
 * A Gallery that turns each fling into a single D-pad key press, so a fling moves exactly one item
 * instead of scrolling freely.
 */
package com.ralnelor.cheche.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 轮播图用的 Gallery：一次快速滑动只翻一张
 */
public class MyGallery extends Gallery {

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A fling moves to the neighbouring image instead of sliding through several.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A positive velocityX is a swipe to the right, which should show the previous item, so it
        // maps to DPAD_LEFT. Zero or negative maps to DPAD_RIGHT.
        int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Returning true marks the fling as handled, so Gallery's own fling scroll never runs.
        return true;
    }
}
