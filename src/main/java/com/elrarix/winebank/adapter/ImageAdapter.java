/*
 * Lists one image per item and makes each row open the item's url in WebViewActivity, with the
 * item's name as the title. Images load through the shared image loader with disk-only caching,
 * and a missing picture shows a default image. The mid passed to the constructor is appended as a
 * query parameter only when it is positive, so with 0 or a negative value the url opens unchanged.
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.WebViewActivity;
import com.elrarix.winebank.bean.Result1;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 首页"更多活动"列表：每行一张活动图，点击在 WebViewActivity 打开活动的 url（已登录时带上 mid），标题为活动名。
 */
public class ImageAdapter extends ArrayAdapter<Result1> {

    private int resource;
    /**
     * Fixed at construction, so a later login does not change it for an adapter that already
     * exists.
     */
    private int mid;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public ImageAdapter(Context context, int resource, List<Result1> objects, int mid) {
        super(context, resource, objects);
        this.resource = resource;
        this.mid = mid;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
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
        final Result1 ad = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) view.findViewById(R.id.ad_img);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Unlike the brand and goods adapters, the picture is used whole, with no ;;; split and no
        // host prefix, so it must already be a loadable URL.
        String img = ad.getPicture();
        if (img != null && !"".equals(img)) {
            imageLoader.displayImage(img, viewHolder.img, options);
        } else {
            viewHolder.img.setImageResource(R.mipmap.default_back);
        }

        // Set on every bind so the listener captures this row's item, replacing the listener a
        // recycled row had.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ad.getUrl();
                // Items without a url do nothing when tapped.
                if (url == null || "".equals(url)) {
                    return;
                }
                if (mid > 0) {
                    // Uses & if the url already has a query and ? otherwise. With mid 12, "a.html"
                    // becomes "a.html?mid=12" and "a.html?x=1" becomes "a.html?x=1&mid=12".
                    url = url + (url.contains("?") ? "&" : "?") + "mid=" + mid;
                }
                Intent intent = new Intent();
                // Started from the context given to the constructor.
                intent.setClass(getContext(), WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", ad.getName());
                getContext().startActivity(intent);
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView img;
    }
}
