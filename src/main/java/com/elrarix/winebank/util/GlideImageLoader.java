/*
 * Adapts Glide to the banner widget's ImageLoader interface, loading each image path into the
 * given ImageView through Glide, which does the fetching and decoding.
 */
package com.elrarix.winebank.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elrarix.winebank.widget.BannerLayoutNew;

/**
 * 轮播图用Glide加载图片
 */
public class GlideImageLoader implements BannerLayoutNew.ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
