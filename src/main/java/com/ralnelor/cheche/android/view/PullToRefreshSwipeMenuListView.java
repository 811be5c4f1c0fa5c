/*
 * Extends XListView so each row can slide open a menu, alongside the inherited pull-to-refresh.
 * setAdapter wraps the caller's adapter in SwipeMenuAdapter. Its getView places each row inside a
 * SwipeMenuLayout with a menu from the creator and records the row's position on it.
 * dispatchTouchEvent decides, once per gesture, whether events go to the touched row, to the list,
 * or nowhere. It keeps that row in mTouchView between events. The creator is read only when a new
 * row is built, so it must be set before rows appear.
 */
package com.ralnelor.cheche.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.ralnelor.cheche.android.view.swipemenulistview.SwipeMenu;
import com.ralnelor.cheche.android.view.swipemenulistview.SwipeMenuCreator;
import com.ralnelor.cheche.android.view.swipemenulistview.SwipeMenuLayout;

/**
 * 可下拉刷新、上拉加载更多，且每行可左滑出菜单的列表。
 * Pull refresh and load more are those of XListView (row 0 is the header). Each row of the
 * adapter is wrapped in a SwipeMenuLayout carrying the menu that the creator builds for it; the
 * positions given to the menu and swipe listeners are indexes in the caller's adapter.
 * A touch anywhere but on the open menu closes it and does nothing else.
 */
public class PullToRefreshSwipeMenuListView extends XListView {

    /**
     * A gesture's direction is decided once, on the first move past the touch slop. NONE means
     * undecided, X means a row swipe, and Y means a vertical list gesture.
     */
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;

    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mTouchState;
    /**
     * Set when an ACTION_DOWN closed an open menu. Every later event of that gesture is then
     * consumed without reaching the list.
     */
    private boolean mSwallow;
    /**
     * The row under the last ACTION_DOWN. It stays set while its menu is open, so the next
     * ACTION_DOWN can check whether it landed on that menu.
     */
    private SwipeMenuLayout mTouchView;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;

    /**
     * 菜单项点击：position 为数据下标，index 为菜单项序号
     */
    public interface OnMenuItemClickListener {
        public void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * 横向滑动开始和结束
     */
    public interface OnSwipeListener {
        public void onSwipeStart(int position);

        public void onSwipeEnd(int position);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slop is the device's scaled distance in pixels that a finger may move before it
        // counts as a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        mOnSwipeListener = onSwipeListener;
    }

    /**
     * 在头部显示上次刷新时间
     */
    public void setRefreshTime(String time) {
        // mHeaderTimeLayout and mHeaderTimeView are inherited from XListView, and the text is
        // shown exactly as given.
        mHeaderTimeLayout.setVisibility(View.VISIBLE);
        mHeaderTimeView.setText(time);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every row now passes through SwipeMenuAdapter.getView, which adds the menu container.
        super.setAdapter(new SwipeMenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Each new gesture clears the swallow flag and the direction and stores the down point
            // for the move tests.
            mSwallow = false;
            mTouchState = TOUCH_STATE_NONE;
            mDownX = ev.getX();
            mDownY = ev.getY();
            // 有打开的菜单且没点在菜单上：收起菜单，本次手势到此为止
            if (mTouchView != null && mTouchView.isOpen()
                    && !mTouchView.isInMenu(ev.getX() - mTouchView.getLeft(), ev.getY() - mTouchView.getTop())) {
                mTouchView.smoothCloseMenu();
                mTouchView = null;
                mSwallow = true;
                // Returning without calling super means the list never sees this DOWN, so no
                // click, long press or scroll starts. isInMenu above takes row-relative
                // coordinates; for example, y 500 on a row whose top is 420 is tested at 80.
                return true;
            }
            // pointToPosition gives an adapter position, which includes headers. Subtracting the
            // first visible position gives the child index. A header, or no row under the finger,
            // leaves mTouchView null.
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            View view = getChildAt(position - getFirstVisiblePosition());
            mTouchView = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
            if (mTouchView != null) {
                // The row also gets the DOWN so it can track the drag from its start, while super
                // still receives it for click and scroll handling.
                mTouchView.onSwipe(ev);
            }
            return super.dispatchTouchEvent(ev);
        }
        if (mSwallow) {
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_STATE_NONE) {
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            // For example, with slop 16, dx 30 and dy 10 starts a swipe, while dx 10 and dy 20
            // makes it vertical. A horizontal drag on a header stays undecided until dy passes the
            // slop.
            if (mTouchView != null && dx > mTouchSlop && dx > dy) {
                mTouchState = TOUCH_STATE_X;
                if (getParent() != null) {
                    // This stops a scrolling parent such as a ViewPager from taking over the
                    // horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // 列表自身(按下、长按、滚动、下拉)放弃这次触摸
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                // A CANCEL copy ends the list's own press, long-press, scroll and pull handling
                // for this gesture. The copy is recycled because obtain draws from a shared pool.
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onSwipeStart(mTouchView.getPosition());
                }
            } else if (dy > mTouchSlop) {
                mTouchState = TOUCH_STATE_Y;
            }
        }
        // Once the gesture is horizontal, every event, including the final UP or CANCEL, goes only
        // to the row and is consumed. onSwipeEnd fires on that final event.
        if (mTouchState == TOUCH_STATE_X) {
            mTouchView.onSwipe(ev);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onSwipeEnd(mTouchView.getPosition());
                }
            }
            return true;
        }
        // Undecided and vertical gestures get normal list handling, including pull-to-refresh and
        // load-more.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 把调用方的适配器的每一行包进 SwipeMenuLayout
     */
    private class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuLayout.OnMenuItemClickListener {

        /**
         * The caller's adapter. Everything except getView is delegated to it unchanged.
         */
        private ListAdapter mAdapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            if (convertView == null) {
                // A new row gets content from the caller with no view to reuse, plus a fresh menu.
                // The menu stays empty when no creator is set.
                View contentView = mAdapter.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(contentView, menu, this);
            } else {
                // convertView is always a SwipeMenuLayout, since this adapter returns nothing
                // else. Its menu is closed so it does not show as open on a different item. The
                // menu object itself is kept, so a recycled row shows the menu built for the row
                // it was first created for.
                layout = (SwipeMenuLayout) convertView;
                layout.closeMenu();
                View contentView = mAdapter.getView(position, layout.getContentView(), parent);
                // If the caller built a new view instead of reusing the given one, it replaces the
                // old content.
                if (contentView != layout.getContentView()) {
                    layout.setContentView(contentView);
                }
            }
            // The position is set on every bind, so listeners get the item now shown rather than
            // the one the view was created for.
            layout.setPosition(position);
            return layout;
        }

        @Override
        public void onMenuItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
            if (mOnMenuItemClickListener != null) {
                // The position comes from the layout, as last set in getView.
                mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), menu, index);
            }
            // The menu closes after the listener has run.
            layout.smoothCloseMenu();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are registered on the caller's adapter, so its notifyDataSetChanged
            // reaches the list directly.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass straight through, so ListView only recycles a row into a position of
            // the same caller type.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
