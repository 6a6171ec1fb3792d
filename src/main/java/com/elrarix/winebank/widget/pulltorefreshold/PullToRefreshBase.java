/*
 * Stacks a header loading bar, a content view made by the subclass and a footer loading bar in a
 * vertical LinearLayout; negative top and bottom padding keeps both bars out of sight while the
 * scroll is 0. onInterceptTouchEvent turns a vertical drag into a pull only when Mode allows that
 * direction and the subclass reports the content at its top or bottom. onTouchEvent then scrolls
 * the whole container through pullEvent and moves State between PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH. A release past one bar height switches to REFRESHING, parks the scroll so
 * that bar stays visible and calls the listener; the caller must then call onRefreshComplete to
 * scroll back. setState relabels the bar chosen by mCurrentMode, and smoothScrollTo animates each
 * settle with a Scroller stepped by a posted Runnable.
 */
package com.elrarix.winebank.widget.pulltorefreshold;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的容器：头部加载条、可刷新的View、底部加载条竖向排列，
 * 头尾平时藏在可见区域外，内容到顶再下拉（或到底再上拉）时露出，拉够头部高度松手即开始刷新，
 * 调用onRefreshComplete()后收回。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    // 拉动距离与手指移动距离之比
    private static final float FRICTION = 2.0f;
    /**
     * Length in milliseconds of each settle animation started by smoothScrollTo.
     */
    private static final int SCROLL_DURATION = 250;

    /**
     * Directions that setMode allows; mCurrentMode reuses the type to record the direction of the
     * current pull, and only PULL_FROM_START or PULL_FROM_END is ever stored there.
     */
    public enum Mode {
        /** 只能下拉刷新 */
        PULL_FROM_START,
        /** 只能上拉加载 */
        PULL_FROM_END,
        /** 两者都可以 */
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * RESET at rest, PULL_TO_REFRESH while pulled less than one bar height, RELEASE_TO_REFRESH at
     * or past it, REFRESHING from release until onRefreshComplete; while REFRESHING both touch
     * methods return false.
     */
    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    /**
     * Height of each bar in pixels; it also sets the hiding padding, the release threshold, the
     * parked refreshing offset and, doubled, the pull limit.
     */
    private final int mLoadingHeight;
    /**
     * The finger must move more than this many pixels from the ACTION_DOWN position before a pull
     * starts.
     */
    private final int mTouchSlop;
    private final Scroller mScroller;

    private Mode mMode = Mode.PULL_FROM_START;
    // 当前这次拉动来自头部(PULL_FROM_START)还是底部(PULL_FROM_END)
    private Mode mCurrentMode;
    private State mState = State.RESET;
    private OnRefreshListener<T> mOnRefreshListener;

    private boolean mIsBeingDragged;
    /**
     * Y of the ACTION_DOWN; pullEvent measures every pull distance from here, not from the point
     * where the slop was passed.
     */
    private float mInitialY;
    private float mLastY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
        // 60 dp converted to pixels; on a screen with density 3.0 this is 180 px.
        mLoadingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());

        mHeaderLayout = new LoadingLayout(context, "下拉刷新", "释放开始刷新", "正在刷新");
        mFooterLayout = new LoadingLayout(context, "上拉加载更多", "释放开始加载", "正在加载");
        // Runs inside the base constructor, before the subclass's own field initialisers have run,
        // so an override must not rely on the subclass's instance fields.
        mRefreshableView = createRefreshableView(context, attrs);

        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        // With -mLoadingHeight padding at both ends the children share the visible height plus two
        // bar heights, so weight 1 gives the content exactly the visible height, with the bars
        // just above and below it.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        // 负内边距把头尾推到可见区域之外
        setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 内容已滚到最顶，可以开始下拉 */
    protected abstract boolean isReadyForPullStart();

    /** 内容已滚到最底，可以开始上拉 */
    protected abstract boolean isReadyForPullEnd();

    protected T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * 头部(includeStart)和/或底部(includeEnd)加载条的文字设置
     */
    public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // Slot 0 holds the header and slot 1 the footer; the proxy setters skip null slots, so
        // passing false for both gives a proxy whose setters change nothing.
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) {
            proxy.layouts[0] = mHeaderLayout;
        }
        if (includeEnd) {
            proxy.layouts[1] = mFooterLayout;
        }
        return proxy;
    }

    /** 本次刷新是下拉头部触发的 */
    public boolean isShownHeader() {
        // mCurrentMode keeps its value after a pull ends, so the state is checked too; the result
        // is true from the first state change of a header pull until it is reset.
        return mState != State.RESET && mCurrentMode == Mode.PULL_FROM_START;
    }

    /** 本次刷新是上拉底部触发的 */
    public boolean isShownFooter() {
        return mState != State.RESET && mCurrentMode == Mode.PULL_FROM_END;
    }

    /**
     * Ignored unless a refresh is running, so repeated calls do nothing; the state is reset before
     * the scroll back, so the bar shows its pull label while it slides away.
     */
    public void onRefreshComplete() {
        if (mState == State.REFRESHING) {
            setState(State.RESET);
            smoothScrollTo(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Up or cancel ends any drag without intercepting, so the child still receives the end of
        // its own gesture.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // During a refresh the content keeps all of its touches and scrolls normally.
        if (mState == State.REFRESHING) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    // A positive diff means the finger moved down; with a slop of 24 px, moving
                    // from y 100 to 130 gives 30 > 24, so a header pull starts if the mode allows
                    // it and the content is at its top.
                    float diff = event.getY() - mInitialY;
                    if (diff > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                        mCurrentMode = Mode.PULL_FROM_START;
                        mIsBeingDragged = true;
                        mLastY = event.getY();
                    } else if (diff < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        mCurrentMode = Mode.PULL_FROM_END;
                        mIsBeingDragged = true;
                        mLastY = event.getY();
                    }
                }
                break;
        }
        // Returning true takes the rest of the gesture from the child, and later events arrive in
        // onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mState == State.REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            // Claiming ACTION_DOWN keeps later events of a gesture that no child consumed coming
            // here; those moves pull only if onInterceptTouchEvent has already set
            // mIsBeingDragged.
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Released at or past one bar height: with bars of 180 px, a finger moved 400
                    // px down gives -200, so the state is RELEASE_TO_REFRESH and a refresh starts.
                    if (mState == State.RELEASE_TO_REFRESH) {
                        setState(State.REFRESHING);
                        // The scroll settles where only the active bar is fully shown, above the
                        // content for a header pull and below it for a footer pull.
                        smoothScrollTo(mCurrentMode == Mode.PULL_FROM_START ? -mLoadingHeight : mLoadingHeight);
                        if (mOnRefreshListener != null) {
                            // The listener is called synchronously inside onTouchEvent, after the
                            // settle animation has been posted.
                            mOnRefreshListener.onRefresh(this);
                        }
                    } else {
                        setState(State.RESET);
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void pullEvent() {
        int value;
        if (mCurrentMode == Mode.PULL_FROM_START) {
            // A header pull only ever scrolls to negative values, and min(...,0) stops it from
            // going past rest the other way; a finger at 400 after going down at 100 gives -300 /
            // 2 = -150.
            value = Math.round(Math.min(mInitialY - mLastY, 0) / FRICTION);
        } else {
            value = Math.round(Math.max(mInitialY - mLastY, 0) / FRICTION);
        }
        // Clamped to two bar heights either way: with bars of 180 px, a 900 px drag gives -450,
        // which becomes -360.
        value = Math.max(-mLoadingHeight * 2, Math.min(mLoadingHeight * 2, value));
        // Marking the scroller finished makes the pending step Runnable stop, so a running settle
        // animation can't overwrite the finger position.
        mScroller.forceFinished(true);
        scrollTo(0, value);
        // A value of exactly 0 leaves the state as it was.
        if (value != 0) {
            setState(Math.abs(value) >= mLoadingHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
        }
    }

    private void setState(State state) {
        mState = state;
        // Any mode other than PULL_FROM_END, including null, selects the header.
        LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
        switch (state) {
            case RESET:
            case PULL_TO_REFRESH:
                layout.showPull();
                break;
            case RELEASE_TO_REFRESH:
                layout.showRelease();
                break;
            case REFRESHING:
                layout.showRefreshing();
                break;
        }
    }

    private void smoothScrollTo(int y) {
        mScroller.forceFinished(true);
        // Starts from the current scroll and moves by the difference; going from -150 back to 0
        // scrolls by +150 over 250 ms.
        mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
        // Drops a pending step first, so only one chain of steps runs at a time.
        removeCallbacks(mScrollRunnable);
        post(mScrollRunnable);
    }

    /**
     * Each run applies the next scroller position and posts itself again about one frame later,
     * until computeScrollOffset reports the scroll finished, which forceFinished also causes.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(0, mScroller.getCurrY());
                postDelayed(this, 16);
            }
        }
    };

    /**
     * 头部/底部的加载条：转圈 + 提示文字
     */
    static class LoadingLayout extends LinearLayout {

        private final ProgressBar progressBar;
        private final TextView textView;
        /**
         * Not final because LoadingLayoutProxy writes these directly; a new value is shown the
         * next time the matching show method runs.
         */
        private String pullLabel;
        private String releaseLabel;
        private String refreshingLabel;

        LoadingLayout(Context context, String pullLabel, String releaseLabel, String refreshingLabel) {
            super(context);
            this.pullLabel = pullLabel;
            this.releaseLabel = releaseLabel;
            this.refreshingLabel = refreshingLabel;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    context.getResources().getDisplayMetrics());
            progressBar = new ProgressBar(context);
            progressBar.setVisibility(GONE);
            LayoutParams progressParams = new LayoutParams(size, size);
            // A 20 dp spinner with a gap of half its size, 10 dp, before the text.
            progressParams.rightMargin = size / 2;
            addView(progressBar, progressParams);
            textView = new TextView(context);
            textView.setTextColor(Color.GRAY);
            // Starts in the same look that showPull gives: spinner hidden, pull label shown.
            textView.setText(pullLabel);
            addView(textView);
        }

        void showPull() {
            progressBar.setVisibility(GONE);
            textView.setText(pullLabel);
        }

        void showRelease() {
            progressBar.setVisibility(GONE);
            textView.setText(releaseLabel);
        }

        void showRefreshing() {
            progressBar.setVisibility(VISIBLE);
            textView.setText(refreshingLabel);
        }
    }

    /**
     * getLoadingLayoutProxy返回的对象，文字设置到所选的加载条上
     */
    public static class LoadingLayoutProxy {

        /**
         * Filled by getLoadingLayoutProxy, header in slot 0 and footer in slot 1; an unselected
         * slot stays null.
         */
        private final LoadingLayout[] layouts = new LoadingLayout[2];

        public void setPullLabel(String label) {
            for (LoadingLayout layout : layouts) {
                if (layout != null) {
                    layout.pullLabel = label;
                    // The pull label is put on screen at once whenever the spinner is hidden,
                    // which is every state except refreshing.
                    if (layout.progressBar.getVisibility() != VISIBLE) {
                        layout.textView.setText(label);
                    }
                }
            }
        }

        public void setReleaseLabel(String label) {
            for (LoadingLayout layout : layouts) {
                if (layout != null) {
                    // Only stored; it appears on the next showRelease.
                    layout.releaseLabel = label;
                }
            }
        }

        public void setRefreshingLabel(String label) {
            for (LoadingLayout layout : layouts) {
                if (layout != null) {
                    layout.refreshingLabel = label;
                }
            }
        }
    }
}
