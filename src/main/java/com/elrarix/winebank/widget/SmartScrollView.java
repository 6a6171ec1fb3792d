/*
 * Forwards each scroll change to an optional listener: first the new and old vertical offsets,
 * then exactly one of the top, bottom or middle callbacks, chosen from the offset and the first
 * child's height.
 */
package com.elrarix.winebank.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 能报告滚动位置、是否到顶/到底的ScrollView
 */
public class SmartScrollView extends ScrollView {

    private ISmartScrollChangedListener mSmartScrollChangedListener;

    public SmartScrollView(Context context) {
        super(context);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface ISmartScrollChangedListener {
        void onScrolledToBottom();

        void onScrolledToTop();

        void onScrolllisten(int scrolly, int oldy);

        void onScrolledToMiddle();
    }

    public void setScanScrollChangedListener(ISmartScrollChangedListener smartScrollChangedListener) {
        mSmartScrollChangedListener = smartScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, no calculation is done.
        if (mSmartScrollChangedListener == null) {
            return;
        }
        // The raw offsets are always reported before the position callback.
        mSmartScrollChangedListener.onScrolllisten(t, oldt);
        View child = getChildAt(0);
        // An offset at or below 0 counts as top, which also covers overscroll.
        if (t <= 0) {
            mSmartScrollChangedListener.onScrolledToTop();
        } else if (child != null && t + getHeight() >= child.getHeight() + getPaddingTop() + getPaddingBottom()) {
            mSmartScrollChangedListener.onScrolledToBottom();
        } else {
            mSmartScrollChangedListener.onScrolledToMiddle();
        }
    }
}
