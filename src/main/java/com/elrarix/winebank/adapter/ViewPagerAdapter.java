/*
 * Pages a list of Views that the adapter copies into its own ArrayList. update swaps the whole set
 * and notifies the ViewPager, and getItemPosition makes every old page count as gone so the new
 * views replace them.
 */
package com.elrarix.winebank.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页的分页：每页是一个 View，update() 整体换掉所有页。
 */
public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Owned copy: later edits to the list passed in do not affect paging until update is called.
     */
    private List<View> views = new ArrayList<>();

    public ViewPagerAdapter(List<View> views) {
        this.views.addAll(views);
    }

    /**
     * Clear then addAll replaces every page, and notifyDataSetChanged must follow so the pager
     * rereads getCount and the positions.
     */
    public void update(List<View> views) {
        this.views.clear();
        this.views.addAll(views);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    /**
     * With the default POSITION_UNCHANGED, the pager would keep showing the old views after
     * update.
     */
    @Override
    public int getItemPosition(Object object) {
        // 换页后旧的页都要重新创建
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
