// Stands in for com.scwang.smartrefresh.layout.SmartRefreshLayout (SmartRefreshLayout 1.0.x):
// a layout wrapping one content view that calls its refresh / load-more listeners when the
// content is pulled down at its top or pulled up at its bottom, when a scrolling content reaches
// its bottom (auto load-more), or when autoRefresh() / autoLoadmore() is called. No header or
// footer is drawn; while pulled, the content follows the finger if translation is enabled.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    /** Distance (dp) a pull has to reach to trigger a refresh or a load-more. */
    private static final int TRIGGER_DP = 60;

    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;

    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableAutoLoadmore = true;
    private boolean headerTranslationContent = true;
    private boolean footerTranslationContent = true;
    private boolean disableContentWhenRefresh;
    private boolean disableContentWhenLoading;

    private boolean refreshing;
    private boolean loading;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final float triggerDistance;
    private float downY;
    /** 1 = pulling down (refresh), -1 = pulling up (load more), 0 = no pull. */
    private int pullDirection;

    private final Runnable finishLoadmoreTask = new Runnable() {
        @Override
        public void run() {
            loading = false;
        }
    };

    private final Runnable finishRefreshTask = new Runnable() {
        @Override
        public void run() {
            refreshing = false;
        }
    };

    private final Runnable autoLoadmoreTask = new Runnable() {
        @Override
        public void run() {
            autoLoadmore();
        }
    };

    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    View content = getContent();
                    if (enableAutoLoadmore && content != null
                            && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
                        // Not inside the draw pass: the listener usually changes the content.
                        handler.removeCallbacks(autoLoadmoreTask);
                        handler.post(autoLoadmoreTask);
                    }
                }
            };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = TRIGGER_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        this.loadmoreListener = listener;
    }

    /**
     * Starts a refresh as a pull-down would: calls the refresh listener when refreshing is
     * enabled and no refresh or load-more is running. Returns whether the listener was called.
     */
    public boolean autoRefresh() {
        if (!enableRefresh || refreshing || loading || refreshListener == null) {
            return false;
        }
        handler.removeCallbacks(finishRefreshTask);
        refreshing = true;
        refreshListener.onRefresh(this);
        return true;
    }

    /**
     * Starts a load-more as reaching the bottom would: calls the load-more listener when
     * load-more is enabled and no refresh or load-more is running. Returns whether it was called.
     */
    public boolean autoLoadmore() {
        if (!enableLoadmore || refreshing || loading || loadmoreListener == null) {
            return false;
        }
        handler.removeCallbacks(finishLoadmoreTask);
        loading = true;
        loadmoreListener.onLoadmore(this);
        return true;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void finishRefresh() {
        handler.removeCallbacks(finishRefreshTask);
        refreshing = false;
    }

    @Override
    public void finishLoadmore() {
        handler.removeCallbacks(finishLoadmoreTask);
        loading = false;
    }

    @Override
    public void finishLoadmore(int delayed) {
        handler.removeCallbacks(finishLoadmoreTask);
        if (delayed <= 0) {
            loading = false;
        } else {
            handler.postDelayed(finishLoadmoreTask, delayed);
        }
    }

    @Override
    public void setEnableRefresh(boolean enable) {
        this.enableRefresh = enable;
    }

    @Override
    public void setEnableLoadmore(boolean enable) {
        this.enableLoadmore = enable;
    }

    @Override
    public void setEnableAutoLoadmore(boolean enable) {
        this.enableAutoLoadmore = enable;
    }

    @Override
    public void setEnableHeaderTranslationContent(boolean enable) {
        this.headerTranslationContent = enable;
    }

    @Override
    public void setEnableFooterTranslationContent(boolean enable) {
        this.footerTranslationContent = enable;
    }

    @Override
    public void setDisableContentWhenRefresh(boolean disable) {
        this.disableContentWhenRefresh = disable;
    }

    @Override
    public void setDisableContentWhenLoading(boolean disable) {
        this.disableContentWhenLoading = disable;
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        handler.removeCallbacks(autoLoadmoreTask);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((refreshing && disableContentWhenRefresh) || (loading && disableContentWhenLoading)) {
            // The content takes no touches while a request is running.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Decides from a vertical move whether it starts a pull; returns the direction or 0. */
    private int pullFor(float dy) {
        View content = getContent();
        if (dy > touchSlop && enableRefresh && refreshListener != null
                && (content == null || !content.canScrollVertically(-1))) {
            return 1;
        }
        if (dy < -touchSlop && enableLoadmore && loadmoreListener != null
                && (content == null || !content.canScrollVertically(1))) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullDirection == 0) {
                    pullDirection = pullFor(ev.getY() - downY);
                }
                return pullDirection != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                return enableRefresh || enableLoadmore;
            case MotionEvent.ACTION_MOVE:
                if (pullDirection == 0) {
                    pullDirection = pullFor(dy);
                }
                moveContent(dy);
                return true;
            case MotionEvent.ACTION_UP:
                moveContent(0);
                if (pullDirection == 1 && dy >= triggerDistance) {
                    autoRefresh();
                } else if (pullDirection == -1 && -dy >= triggerDistance) {
                    autoLoadmore();
                }
                pullDirection = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                moveContent(0);
                pullDirection = 0;
                return true;
            default:
                return true;
        }
    }

    private void moveContent(float dy) {
        View content = getContent();
        if (content == null) {
            return;
        }
        if ((pullDirection == 1 && headerTranslationContent && dy > 0)
                || (pullDirection == -1 && footerTranslationContent && dy < 0)) {
            content.setTranslationY(dy / 2);
        } else {
            content.setTranslationY(0);
        }
    }
}
