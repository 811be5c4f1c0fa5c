/*
 * Wraps a row's content view and a horizontal menu of buttons built from a SwipeMenu, and slides
 * the two together by mOffset. onSwipe turns a gesture into an offset, and on release opens or
 * closes the menu by animating the Scroller, whose X computeScroll feeds back into setOffset.
 * setOffset clamps the offset and re-lays out both children at once, without a layout pass.
 * Measuring uses the content's height for the whole row and for the menu. Clicks on menu buttons
 * go to the listener with the button's index.
 */
package com.ralnelor.cheche.android.view.swipemenulistview;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.List;

/**
 * 列表的一行：原来的行内容，右侧藏着侧滑菜单。
 * The content moves left by mOffset (0 = closed, menu width = open) and the menu follows it in
 * from the right edge.
 */
public class SwipeMenuLayout extends FrameLayout {

    /**
     * Length in milliseconds of the open and close animations.
     */
    private static final int SCROLL_DURATION = 300;

    private View mContentView;
    private LinearLayout mMenuView;
    private SwipeMenu mMenu;
    private OnMenuItemClickListener mListener;
    private Scroller mScroller;
    private int mPosition;
    private int mMenuWidth;
    /**
     * Pixels the content is moved left, kept between 0 and mMenuWidth by setOffset.
     */
    private int mOffset;
    /**
     * Set as soon as an open or close starts, before its animation ends.
     */
    private boolean mOpen;
    /**
     * Finger X and offset at the down event; moves are measured from these, not from the previous
     * move.
     */
    private float mDownX;
    private int mDownOffset;

    /**
     * 菜单项点击回调，index 为菜单项添加的顺序
     */
    public interface OnMenuItemClickListener {
        public void onMenuItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index);
    }

    public SwipeMenuLayout(View contentView, SwipeMenu menu, OnMenuItemClickListener listener) {
        super(contentView.getContext());
        mMenu = menu;
        mListener = listener;
        mScroller = new Scroller(getContext(), new DecelerateInterpolator());
        setContentView(contentView);

        mMenuView = new LinearLayout(getContext());
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            mMenuView.addView(createItemView(items.get(i), i));
            // Example: items 180 and 200 px wide give a 380 px menu.
            mMenuWidth += items.get(i).getWidth();
        }
        // Added after the content, so the menu is drawn over it.
        addView(mMenuView, new FrameLayout.LayoutParams(mMenuWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private View createItemView(SwipeMenuItem item, final int index) {
        LinearLayout itemView = new LinearLayout(getContext());
        itemView.setOrientation(LinearLayout.VERTICAL);
        // Icon above title, both centered in the button.
        itemView.setGravity(Gravity.CENTER);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        itemView.setBackground(item.getBackground());
        if (item.getIcon() != null) {
            ImageView iv = new ImageView(getContext());
            iv.setImageDrawable(item.getIcon());
            itemView.addView(iv);
        }
        if (item.getTitle() != null) {
            TextView tv = new TextView(getContext());
            tv.setText(item.getTitle());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            tv.setTextColor(item.getTitleColor());
            itemView.addView(tv);
        }
        // index is captured per button and matches the item's order in the menu.
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMenuItemClick(SwipeMenuLayout.this, mMenu, index);
                }
            }
        });
        return itemView;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * 换上适配器新给的行内容
     */
    public void setContentView(View contentView) {
        // The old content is removed so only one content view is present, while the menu view
        // keeps its place.
        if (mContentView != null) {
            removeView(mContentView);
        }
        mContentView = contentView;
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        // The content's own layout height is kept; content without layout params wraps its height.
        int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Index 0 keeps the content below the menu in drawing order.
        addView(contentView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public boolean isOpen() {
        return mOpen;
    }

    /**
     * x, y relative to this row: true when they fall on the visible part of the menu.
     */
    public boolean isInMenu(float x, float y) {
        // Example: width 720 and offset 380 give x from 340; when closed the offset is 0, the edge
        // sits at the width, and no x inside the row matches.
        return x >= getWidth() - mOffset && y >= 0 && y < getHeight();
    }

    /**
     * 跟随手指横向滑动；抬起时拉出过半则打开，否则收起
     */
    public void onSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any animation and continues from the offset it had reached.
                mScroller.abortAnimation();
                mDownX = ev.getX();
                mDownOffset = mOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a down at x 500 with offset 0, then a move to x 400, gives offset 100.
                setOffset(mDownOffset + (int) (mDownX - ev.getX()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: a 380 px menu opens when released past 190 px.
                if (mOffset > mMenuWidth / 2) {
                    smoothOpenMenu();
                } else {
                    smoothCloseMenu();
                }
                break;
        }
    }

    public void smoothOpenMenu() {
        mOpen = true;
        // The Scroller runs on X, from the current offset to the full menu width.
        mScroller.startScroll(mOffset, 0, mMenuWidth - mOffset, 0, SCROLL_DURATION);
        invalidate();
    }

    public void smoothCloseMenu() {
        mOpen = false;
        mScroller.startScroll(mOffset, 0, -mOffset, 0, SCROLL_DURATION);
        invalidate();
    }

    /**
     * 立即收起(行被复用时)
     */
    public void closeMenu() {
        // Stops any animation first so computeScroll does not move the row again.
        mScroller.abortAnimation();
        mOpen = false;
        setOffset(0);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            setOffset(mScroller.getCurrX());
            postInvalidate();
        }
    }

    private void setOffset(int offset) {
        if (offset < 0) {
            offset = 0;
        } else if (offset > mMenuWidth) {
            offset = mMenuWidth;
        }
        mOffset = offset;
        // Lays the children out directly, so offset changes need no layout pass; getWidth and
        // getHeight give the last laid-out size.
        layoutChildren(getWidth(), getHeight());
    }

    /**
     * The row is as tall as its content; the menu is given that same height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A negative height (MATCH_PARENT or WRAP_CONTENT) measures the content unbounded; a fixed
        // height is used exactly.
        int contentHeight = mContentView.getLayoutParams().height;
        mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                contentHeight >= 0 ? MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mContentView.getMeasuredHeight();
        // The menu always gets its full width and the content's height.
        mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren(r - l, b - t);
    }

    private void layoutChildren(int width, int height) {
        // Example: with width 720 and offset 380, the content spans -380 to 340 and the menu 340
        // to 720; at offset 0 the menu sits off the right edge.
        mContentView.layout(-mOffset, 0, width - mOffset, mContentView.getMeasuredHeight());
        mMenuView.layout(width - mOffset, 0, width - mOffset + mMenuWidth, height);
    }
}
