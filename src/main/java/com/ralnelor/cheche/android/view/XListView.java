/*
 * Extends ListView with a pull-down refresh header and a pull-up load-more footer, both grown by
 * the list's own touch handling. onTouchEvent turns finger movement into a header height or a
 * footer bottom margin. On release it either starts a refresh or load through IXListViewListener,
 * or lets the header and footer shrink back. One Scroller animates both shrink-backs, and
 * mScrollBack tells computeScroll which of the two to resize. mPullRefreshing and mPullLoading
 * stay set until the caller ends the work with stopRefresh or stopLoadMore, and pull loading stays
 * off until setPullLoadEnable(true) is called.
 */
package com.ralnelor.cheche.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;

/**
 * 带下拉刷新头部和上拉加载更多底部的 ListView。
 * The header is always row 0 of the list (callers take position - 1 as the data index), even when
 * pull refresh is off; it is then kept empty. Header and footer rows are not clickable items.
 */
public class XListView extends ListView {

    // 头部状态
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;

    /**
     * Tells computeScroll whether the running Scroller animation drives the header height or the
     * footer margin.
     */
    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;
    /**
     * Length in milliseconds of each shrink-back animation.
     */
    private static final int SCROLL_DURATION = 400;
    // 手指移动距离与头部/底部拉伸距离之比
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Shared by header and footer, so starting one shrink-back replaces any animation already
     * running.
     */
    private Scroller mScroller;
    private int mScrollBack;
    /**
     * -1 means no gesture is in progress; onTouchEvent seeds it from the first event it sees and
     * clears it again on release.
     */
    private float mLastY = -1;

    /**
     * Null is allowed; refresh and load then change only the header and footer views.
     */
    private IXListViewListener mListViewListener;

    // 头部
    private LinearLayout mHeaderView;
    /**
     * Its layout height is the visible height of the header row, and it starts at 0 inside the
     * mHeaderView wrapper.
     */
    private LinearLayout mHeaderContainer;
    private View mHeaderContent;
    private TextView mHeaderHintView;
    private TextView mHeaderArrowView;
    private ProgressBar mHeaderProgressBar;
    protected View mHeaderTimeLayout;
    protected TextView mHeaderTimeView;
    /**
     * Full height of the header content: pulling past it arms a refresh, and a running refresh
     * holds the header at this height.
     */
    private int mHeaderViewHeight;
    /**
     * Last state shown by the header views, used by setHeaderState to skip repeated updates.
     */
    private int mHeaderState = STATE_NORMAL;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    // 底部
    private View mFooterView;
    private View mFooterContent;
    private TextView mFooterHintView;
    private ProgressBar mFooterProgressBar;
    /**
     * Footer bottom margin, in pixels, that a pull must exceed before loading starts.
     */
    private int mPullLoadMoreDelta;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    /**
     * Set once the footer row has been added, so later setAdapter calls do not add it a second
     * time.
     */
    private boolean mIsFooterReady = false;

    /**
     * 下拉刷新、上拉加载更多的回调
     */
    public interface IXListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // Decelerate interpolation makes each shrink-back start fast and slow down near its end.
        mScroller = new Scroller(context, new DecelerateInterpolator());

        // 头部：外层高度为可见高度，初始为0
        mHeaderContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
        mHeaderHintView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderArrowView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgressBar = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
        mHeaderTimeLayout = mHeaderContainer.findViewById(R.id.xlistview_header_time_layout);
        mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
        // Read from the content's own layout height, before the container is placed in the
        // wrapper.
        mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
        mHeaderView = new LinearLayout(context);
        // A height of 0 hides the header until a pull grows it.
        mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so the header row takes no item clicks.
        addHeaderView(mHeaderView, null, false);

        // 底部：内容的 bottomMargin 为上拉距离，开启加载更多前隐藏
        mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        // The footer content stays hidden until setPullLoadEnable(true) shows it.
        mFooterContent.setVisibility(View.GONE);
        // Example: at density 2 this is 100 px of margin, which with OFFSET_RADIO needs an upward
        // drag of more than 180 px.
        mPullLoadMoreDelta = (int) (50 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The footer goes in before the first adapter, so it is the last row.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    /**
     * 开启或关闭下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE hides the content but keeps its space; the header row itself stays in the
        // list.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 开启或关闭上拉加载更多；开启时点击底部也会加载
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mFooterContent.setVisibility(View.GONE);
            // Removing the listener stops footer taps from loading while loading is off.
            mFooterView.setOnClickListener(null);
        } else {
            // Clears any load left running, so the footer can start a new one.
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap during a load is ignored, so onLoadMore is not called twice.
                    if (!mPullLoading) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * 停止刷新，头部收回
     */
    public void stopRefresh() {
        // Acts only while a refresh runs; at any other time the call does nothing.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            // mPullRefreshing is already false here, so the header shrinks all the way to 0.
            resetHeaderHeight();
        }
    }

    /**
     * 停止加载更多，底部恢复为“查看更多”
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            // The footer keeps its margin; only its text and progress bar change.
            setFooterState(STATE_NORMAL);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds mLastY when the first event seen is not a down, so the first move does not measure
        // from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // getRawY is in screen coordinates, so the delta does not shift as the header
                // grows and moves the list content; a positive delta means the finger moved down.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header wins when both ends are visible; once the header is shown, moves in
                // either direction resize it, so dragging back up shrinks it.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉：拉出头部
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // 在底部上拉：拉高底部
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            // Covers every action other than down and move, such as up and cancel.
            default:
                // 抬起或取消：够高则开始刷新/加载，再收回
                mLastY = -1;
                // A refresh starts only when the header row is at the top and has been pulled past
                // its full height.
                if (getFirstVisiblePosition() == 0) {
                    if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
                        mPullRefreshing = true;
                        setHeaderState(STATE_REFRESHING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    // Runs whether or not a refresh started: the header settles at full height
                    // while refreshing, or at 0 otherwise.
                    resetHeaderHeight();
                }
                // getCount() includes the footer row, so this is true when the footer is on
                // screen.
                if (getLastVisiblePosition() == getCount() - 1) {
                    if (mEnablePullLoad && !mPullLoading && getFooterBottomMargin() > mPullLoadMoreDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The list still gets every event, so normal scrolling and item taps keep working
        // alongside the pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the animation runs; each frame applies the current
        // Y as a height or margin and posts another redraw until the animation ends.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    private void startLoadMore() {
        // Marked before the callback, so a footer tap or another pull during onLoadMore cannot
        // start a second load.
        mPullLoading = true;
        setFooterState(STATE_REFRESHING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    /**
     * The container's layout height is the visible header height, not its measured height.
     */
    private int getHeaderVisibleHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        // Clamps at 0 so a fast upward drag cannot make the height negative.
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        lp.height = height;
        mHeaderContainer.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // Example: a header at 40 px and a 90 px downward move give a delta of 50 and a height of
        // 90.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        // While refreshing, the header keeps its refreshing state however far it is pulled.
        if (!mPullRefreshing) {
            setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
        }
        // 头部拉伸时保持列表在顶部
        setSelection(0);
    }

    /**
     * 收回头部：刷新中停在完整高度，否则收到0
     */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0) {
            return;
        }
        // While refreshing, a header at or below full height is left where it is.
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        // Example: refreshing at height 150 with a full height of 100 scrolls from 150 by -50;
        // when not refreshing it scrolls from 150 by -150 down to 0.
        int finalHeight = 0;
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // invalidate leads to computeScroll on the next draw, which is what runs the animation.
        invalidate();
    }

    private void setHeaderState(int state) {
        if (state == mHeaderState) {
            return;
        }
        if (state == STATE_REFRESHING) {
            mHeaderArrowView.setVisibility(View.INVISIBLE);
            mHeaderProgressBar.setVisibility(View.VISIBLE);
            mHeaderHintView.setText("正在刷新...");
        } else {
            mHeaderArrowView.setVisibility(View.VISIBLE);
            mHeaderProgressBar.setVisibility(View.INVISIBLE);
            if (state == STATE_READY) {
                mHeaderArrowView.setText("↑");
                mHeaderHintView.setText("松开刷新数据");
            } else {
                mHeaderArrowView.setText("↓");
                mHeaderHintView.setText("下拉刷新");
            }
        }
        mHeaderState = state;
    }

    /**
     * The footer content's bottom margin is the pull distance; it pushes the content up inside the
     * footer row.
     */
    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        if (margin < 0) {
            margin = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        lp.bottomMargin = margin;
        mFooterContent.setLayoutParams(lp);
    }

    private void updateFooterHeight(float delta) {
        // Example: a margin of 80 px and an upward move of 45 px (delta 25) give 105, which is
        // READY when the threshold is 100.
        int margin = getFooterBottomMargin() + (int) delta;
        // The state is chosen from the unclamped sum; during a load the footer keeps showing the
        // loading state.
        if (!mPullLoading) {
            setFooterState(margin > mPullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
        }
        setFooterBottomMargin(margin);
    }

    private void resetFooterHeight() {
        int bottomMargin = getFooterBottomMargin();
        // A margin of 0 means there is nothing to animate, so the shared Scroller is left alone.
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void setFooterState(int state) {
        // There is no check against the current state, so the texts are set on every call,
        // including each pull move.
        if (state == STATE_REFRESHING) {
            mFooterProgressBar.setVisibility(View.VISIBLE);
            mFooterHintView.setText("正在加载...");
        } else {
            mFooterProgressBar.setVisibility(View.GONE);
            mFooterHintView.setText(state == STATE_READY ? "松开载入更多" : "查看更多");
        }
    }
}
