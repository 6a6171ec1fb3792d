/*
 * Pages a fixed list of pre-built Views. Each View serves as its own page key, so isViewFromObject
 * is an identity check.
 */
package com.elrarix.winebank.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页排行榜的分页：每页是一个已经填好内容的 View。
 */
public class ViewAdapter extends PagerAdapter {

    private List<View> views;

    public ViewAdapter(List<View> views) {
        // The field refers to the caller's list itself. Changes made through it change getCount
        // without any notifyDataSetChanged.
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // addView requires the view to have no parent; destroyItem's removeView restores that
        // before a page is created again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
