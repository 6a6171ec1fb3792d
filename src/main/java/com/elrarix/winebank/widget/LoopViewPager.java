/*
 * Wraps any adapter in LoopAdapter. With at least three real pages it reports two extra pages:
 * inner 0 shows the last real page, inner 1..n show real 0..n-1, and inner n+1 shows real 0. An
 * internal listener converts positions to real ones before forwarding them. It drops a repeated
 * real selection, and when scrolling stops on an end page it jumps without animation to the twin
 * page. Because an end page and its twin share one real view, the adapter tracks which inner
 * position currently holds each real view.
 */
package com.elrarix.winebank.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ViewGroup;

/**
 * 首尾相连的ViewPager：最后一页再往后滑回到第一页，第一页往前滑到最后一页。
 * 内部在两端各加一页（最后一页、第一页的位置），滑到这两页停下后无动画跳回对应的真实页；
 * 页面监听收到的都是真实位置(0..n-1)。
 */
public class LoopViewPager extends ViewPager {

    /**
     * Only the listener passed to setOnPageChangeListener receives real positions, and setting one
     * replaces the previous one.
     */
    private OnPageChangeListener mOuterPageChangeListener;
    private LoopAdapter mAdapter;

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.addOnPageChangeListener(new OnPageChangeListener() {
            // The last real position reported. With 5 pages, a swipe from inner 5 to inner 6
            // reports real 0; the jump that follows, to inner 1, maps to real 0 again and is not
            // reported.
            private int mPreviousPosition = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mOuterPageChangeListener != null && mAdapter != null) {
                    // The position is mapped but the offset passes through unchanged, so a drag
                    // from inner 0 to inner 1 reads as real n-1 moving toward the next page.
                    mOuterPageChangeListener.onPageScrolled(mAdapter.toRealPosition(position),
                            positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mAdapter == null) {
                    return;
                }
                int realPosition = mAdapter.toRealPosition(position);
                if (realPosition != mPreviousPosition) {
                    mPreviousPosition = realPosition;
                    if (mOuterPageChangeListener != null) {
                        mOuterPageChangeListener.onPageSelected(realPosition);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mAdapter != null && state == SCROLL_STATE_IDLE && mAdapter.isLooping()) {
                    // Reads the raw inner index from the superclass to tell whether the pager is
                    // resting on an end page.
                    int current = LoopViewPager.super.getCurrentItem();
                    if (current == 0 || current == mAdapter.getCount() - 1) {
                        // Example with 5 real pages: resting on inner 6 maps to real 0 and jumps
                        // to inner 1, and resting on inner 0 maps to real 4 and jumps to inner 5.
                        setCurrentItem(mAdapter.toInnerPosition(mAdapter.toRealPosition(current)), false);
                    }
                }
                // The idle state is forwarded after the jump has been issued.
                if (mOuterPageChangeListener != null) {
                    mOuterPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Each new adapter gets a fresh wrapper, so ownership records never carry over from the
        // old one.
        mAdapter = adapter == null ? null : new LoopAdapter(adapter);
        super.setAdapter(mAdapter);
        if (mAdapter != null && mAdapter.isLooping()) {
            // Starts on inner 1, the first real page, so a backward swipe is possible right away.
            setCurrentItem(1, false);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOuterPageChangeListener = listener;
    }

    /**
     * 把真实的n页包成n+2页。两端的页与真实首尾页是同一个View，
     * 同一个View要出现在新位置时，先把它从旧位置取下，旧位置随后的销毁就跳过。
     */
    private static class LoopAdapter extends PagerAdapter {

        private final PagerAdapter mRealAdapter;
        // 真实位置 -> 当前持有它的内部位置
        private final SparseIntArray mOwner = new SparseIntArray();
        private final SparseArray<Object> mObjects = new SparseArray<>();
        // 被挪走了View的内部位置
        private final SparseArray<Boolean> mTaken = new SparseArray<>();

        LoopAdapter(PagerAdapter realAdapter) {
            mRealAdapter = realAdapter;
        }

        // 少于3页时不循环（同一View会同时出现在相邻页）
        boolean isLooping() {
            return mRealAdapter.getCount() >= 3;
        }

        int toRealPosition(int position) {
            int realCount = mRealAdapter.getCount();
            if (!isLooping()) {
                return position;
            }
            // Adding realCount before the modulo keeps the result non-negative; with 5 pages,
            // inner 0 gives 4, inner 1 gives 0 and inner 6 gives 0.
            return (position - 1 + realCount) % realCount;
        }

        int toInnerPosition(int realPosition) {
            // Always picks the middle copy of a real page, never an end page.
            return isLooping() ? realPosition + 1 : realPosition;
        }

        @Override
        public int getCount() {
            int realCount = mRealAdapter.getCount();
            return isLooping() ? realCount + 2 : realCount;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mRealAdapter.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int realPosition = toRealPosition(position);
            // -1 means no inner position currently holds this real view.
            int owner = mOwner.get(realPosition, -1);
            if (owner != -1 && owner != position) {
                // The real view is held by the twin position, so it is destroyed there and the
                // twin is marked; the twin's later destroyItem call then does nothing instead of
                // removing the view just placed here.
                mRealAdapter.destroyItem(container, realPosition, mObjects.get(realPosition));
                mTaken.put(owner, Boolean.TRUE);
            }
            Object object = mRealAdapter.instantiateItem(container, realPosition);
            // Records this inner position as the new holder of the real view, together with its
            // object, for later lookups.
            mOwner.put(realPosition, position);
            mObjects.put(realPosition, object);
            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This position's view has already moved to its twin, so the flag is consumed and
            // nothing is destroyed.
            if (mTaken.get(position) != null) {
                mTaken.remove(position);
                return;
            }
            int realPosition = toRealPosition(position);
            mRealAdapter.destroyItem(container, realPosition, object);
            // Clears the records so the next instantiateItem for this real page finds no holder.
            mOwner.delete(realPosition);
            mObjects.remove(realPosition);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mRealAdapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(android.view.View view, Object object) {
            // View matching, like the update bracketing, is passed to the real adapter unchanged,
            // so the wrapper keeps that adapter's own object keys.
            return mRealAdapter.isViewFromObject(view, object);
        }
    }
}
