/*
 * Returns the process-wide Universal Image Loader singleton, initializing it with the library's
 * default configuration on first call so callers always get a loader that is ready to use.
 */
package com.elrarix.winebank.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 取得已初始化的Universal Image Loader
 */
public class ImageLoadWrap {

    public static ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return imageLoader;
    }
}
