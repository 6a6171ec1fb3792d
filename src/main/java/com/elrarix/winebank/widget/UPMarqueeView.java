/*
 * A ViewFlipper that slides its children upward. Each new child enters from one full height below
 * and the old one leaves one full height upward, both over 500 ms, with 3 seconds between flips.
 * setViews replaces all children and starts flipping only when asked and when there is more than
 * one view.
 */
package com.elrarix.winebank.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * 向上滚动的跑马灯：依次翻动给定的View（首页今日热点）
 */
public class UPMarqueeView extends ViewFlipper {

    private static final int INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    public UPMarqueeView(Context context) {
        this(context, null);
    }

    public UPMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        // The values are relative to the view's own size: y from 1 to 0 moves from one height
        // below into place, and 0 to -1 moves from place to one height above.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    /**
     * 设置要轮播的View，motion为true时自动向上翻动
     */
    public void setViews(List<View> views, boolean motion) {
        // Stops first so that no flip runs while the old children are being removed.
        stopFlipping();
        removeAllViews();
        for (View view : views) {
            addView(view);
        }
        // A single view, or motion set to false, leaves the flipper still on its first child.
        if (motion && views.size() > 1) {
            startFlipping();
        }
    }
}
