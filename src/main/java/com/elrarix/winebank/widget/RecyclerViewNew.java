/*
 * Lets a tap on the list raise its own click listener. dispatchTouchEvent records the down point
 * and marks the gesture as moved once it passes the touch slop. onTouchEvent then calls
 * performClick on an ACTION_UP that reaches the list itself without moving, provided the view is
 * clickable.
 */
package com.elrarix.winebank.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * RecyclerView本身不响应点击：点在列表空白处（没有子项接收）时触发setOnClickListener设置的点击
 */
public class RecyclerViewNew extends RecyclerView {

    /**
     * The system's scaled touch slop in pixels, the distance that separates a tap from a drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean moved;

    public RecyclerViewNew(Context context) {
        this(context, null);
    }

    public RecyclerViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            // dispatchTouchEvent sees every event, including those a child consumes, so the down
            // point is recorded here.
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement past the slop on either axis sets the flag, and it stays set until the
                // next down.
                if (Math.abs(e.getX() - downX) > touchSlop || Math.abs(e.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean handled = super.onTouchEvent(e);
        // The parent handles the event first, so scrolling still works; a gesture that moved never
        // clicks.
        if (e.getActionMasked() == MotionEvent.ACTION_UP && !moved && isClickable()) {
            performClick();
            // Returns true after the click to claim the up event.
            return true;
        }
        return handled;
    }
}
