/*
 * Fills grid cells with a brand image and name, reusing recycled cells through a ViewHolder.
 * Images load through a shared Universal Image Loader instance with disk-only caching and RGB_565
 * subsampling. The first entry of the picture field is used, relative paths are made absolute
 * against the shop host, and a default image appears when there is no picture.
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.bean.Brand;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 分类页的品牌格子：品牌图 + 品牌名。点击由 ClassifyFragment 的 OnItemClickListener 处理。
 */
public class BrandAdapter extends ArrayAdapter<Brand> {

    private int resource;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public BrandAdapter(Context context, int resource, List<Brand> objects) {
        super(context, resource, objects);
        this.resource = resource;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // Memory caching is off and bitmaps are RGB_565 and subsampled, which trades quality for
        // less memory per cell. resetViewBeforeLoading clears a recycled cell's old image before
        // the new one arrives.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Brand brand = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) view.findViewById(R.id.brand_img);
            viewHolder.name = (TextView) view.findViewById(R.id.brand_name);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // picture may hold several paths joined by ;;; and only the first is shown, so
        // "/a.jpg;;;/b.jpg" gives "/a.jpg". A null picture becomes "" and falls through to the
        // default image.
        String img = brand.getPicture() == null ? "" : brand.getPicture().split(";;;")[0];
        if (!"".equals(img)) {
            // Only paths without a scheme get the host prefixed, so "/a.jpg" becomes the host
            // followed by "/a.jpg". Full URLs are used as they are.
            if (!img.contains("http://") && !img.contains("https://")) {
                img = "http://shop.example" + img;
            }
            imageLoader.displayImage(img, viewHolder.img, options);
        } else {
            // The placeholder is set explicitly, because otherwise a recycled cell would keep the
            // previous brand's image.
            viewHolder.img.setImageResource(R.mipmap.default_back);
        }
        viewHolder.name.setText(brand.getName());
        return view;
    }

    class ViewHolder {
        ImageView img;
        TextView name;
    }
}
