/*
 * Builds an image carousel from a list of URLs: a ViewPager fills the layout and a row of dot
 * views sits along its bottom edge. With two or more URLs the adapter reports the URL count times
 * LOOP_FACTOR pages and maps each page back with modulo, and setViewUrls starts in the middle so
 * swiping works in both directions. Auto play is a self-reposting Runnable gated by the playing
 * flag; setAutoPlay, setViewUrls, touch, attach and detach start and stop it. An injected
 * ImageLoader draws the images, and clicks report the real index to the listener.
 */
package com.elrarix.winebank.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yyydjk.library.BannerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：按图片地址生成各页，可自动轮播，底部圆点指示当前页，点击回调页序号(0..n-1)
 */
public class BannerLayoutNew extends RelativeLayout {

    /**
     * Delay in milliseconds between automatic page advances.
     */
    private static final int AUTO_PLAY_DURATION = 4000;
    // 页数放大倍数，实现无限向后滑动
    private static final int LOOP_FACTOR = 10000;

    /**
     * 把图片地址显示到ImageView
     */
    public interface ImageLoader {
        /**
         * Called each time the adapter creates a page view, so a page that is destroyed and
         * re-created loads its image again.
         */
        void displayImage(Context context, String path, ImageView imageView);
    }

    private final ViewPager pager;
    private final LinearLayout indicatorContainer;
    /**
     * The view's own list of URLs: setViewUrls replaces its contents, and every page-to-index
     * mapping uses its size.
     */
    private final List<String> urls = new ArrayList<>();
    private ImageLoader imageLoader;
    private BannerLayout.OnBannerItemClickListener onBannerItemClickListener;
    /**
     * The caller's auto-play preference; it is kept apart from playing so that touch release and
     * reattachment know whether to resume.
     */
    private boolean autoPlay = true;
    /**
     * True while a tick is scheduled; the runnable checks it before advancing and rescheduling.
     */
    private boolean playing;

    private final Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                // Advances one inner page with animation and reposts itself, until stopAutoPlay
                // clears playing and removes the callback. With 3 URLs starting at page 15000,
                // ticks go to 15001, 15002 and so on, shown as dots 1, 2, 0.
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                postDelayed(this, AUTO_PLAY_DURATION);
            }
        }
    };

    public BannerLayoutNew(Context context) {
        this(context, null);
    }

    public BannerLayoutNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorContainer = new LinearLayout(context);
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        indicatorContainer.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The dots are pinned to the bottom edge and added after the pager, so they draw on top of
        // it.
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorParams.bottomMargin = dp(8);
        addView(indicatorContainer, indicatorParams);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Converts the inner page to a dot index; for example, page 15004 with 3 URLs
                // gives dot 1.
                updateIndicator(position % urls.size());
            }
        });
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnBannerItemClickListener(BannerLayout.OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Takes effect immediately: true restarts the delay from zero, and false cancels any
        // pending tick.
        if (autoPlay) {
            startAutoPlay();
        } else {
            stopAutoPlay();
        }
    }

    public void setViewUrls(List<String> viewUrls) {
        // Stops first so that no tick advances the pager while its adapter is being replaced.
        stopAutoPlay();
        urls.clear();
        urls.addAll(viewUrls);
        // A new adapter instance makes the pager rebuild every page for the new list.
        pager.setAdapter(new BannerAdapter());

        indicatorContainer.removeAllViews();
        // A single image gets no dots and no starting offset, and the adapter then reports just
        // the real count.
        if (urls.size() > 1) {
            int size = dp(6);
            for (int i = 0; i < urls.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.leftMargin = size / 2;
                params.rightMargin = size / 2;
                indicatorContainer.addView(dot, params);
            }
            // The starting page is a multiple of the URL count, so the first image shown is index
            // 0; 4 URLs start at page 4 × 5000 = 20000.
            pager.setCurrentItem(urls.size() * (LOOP_FACTOR / 2), false);
        }
        // Marks dot 0 as current to match the page just set; when there are no dots, the loop
        // inside does nothing.
        updateIndicator(0);
        if (autoPlay) {
            startAutoPlay();
        }
    }

    private void updateIndicator(int selected) {
        // Gives each dot a new oval background: opaque white for the selected index and
        // translucent white for the rest.
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == selected ? 0xFFFFFFFF : 0x88FFFFFF);
            indicatorContainer.getChildAt(i).setBackground(drawable);
        }
    }

    private void startAutoPlay() {
        // Cancels any pending tick first, so repeated starts never leave more than one runnable
        // scheduled.
        stopAutoPlay();
        // With one image or none, auto play never starts.
        if (urls.size() > 1) {
            playing = true;
            postDelayed(autoPlayRunnable, AUTO_PLAY_DURATION);
        }
    }

    private void stopAutoPlay() {
        playing = false;
        removeCallbacks(autoPlayRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 手指按住时暂停轮播
        switch (ev.getActionMasked()) {
            // Pressing pauses the carousel, so a tick cannot move the page under the finger.
            case MotionEvent.ACTION_DOWN:
                stopAutoPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling resumes auto play only when it is enabled, and the full
                // delay starts over.
                if (autoPlay) {
                    startAutoPlay();
                }
                break;
        }
        // Events still reach the pager as usual; this override only watches them.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes auto play after the view is attached again.
        if (autoPlay) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before detach means no tick runs against a view that is off the window.
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private int dp(float dp) {
        // Converts dp to pixels with the display density, truncating toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Multiplies by LOOP_FACTOR only when there are two or more URLs (3 URLs report 30000
            // pages); with 0 or 1 URL it reports the real count.
            return urls.size() > 1 ? urls.size() * LOOP_FACTOR : urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the inner page to its URL index; the click listener captures this final copy,
            // so the callback always gets a value from 0 to n-1.
            final int realPosition = position % urls.size();
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageLoader != null) {
                // Without a loader the page stays a blank ImageView.
                imageLoader.displayImage(getContext(), urls.get(realPosition), imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerItemClickListener != null) {
                        onBannerItemClickListener.onItemClick(realPosition);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view returned by instantiateItem, which also serves as this page's key
            // in isViewFromObject.
            container.removeView((View) object);
        }
    }
}
