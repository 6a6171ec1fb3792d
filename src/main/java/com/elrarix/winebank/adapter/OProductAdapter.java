/*
 * Binds Goods items to rows showing the first picture, the name, the price and the quantity, using
 * the shared image loader with disk-only caching. The ImageView's tag remembers the last picture
 * path set, so a row rebound to the same path skips the image load.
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
import com.elrarix.winebank.bean.Goods;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class OProductAdapter extends ArrayAdapter<Goods>{
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Context context;
    private int resource;

    public OProductAdapter(Context context, int resource, List<Goods> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // The options skip the memory cache but keep the disk cache, decode as RGB_565 and clear
        // the view before each load.
        options = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        Goods item = getItem(position);
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) view.findViewById(R.id.p_img);
            viewHolder.name = (TextView) view.findViewById(R.id.sub_name);
            viewHolder.price = (TextView) view.findViewById(R.id.sub_price);
            viewHolder.num = (TextView) view.findViewById(R.id.sub_num);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // only the first of the ";;;"-separated pictures is shown
        String img = item.getPicture().split(";;;")[0];
        // The tag holds the path last set on this ImageView, and a match skips the load. A newly
        // inflated ImageView has a null tag, which never equals a String.
        if (!img.equals(viewHolder.img.getTag())) {
            if (img != null && !"".equals(img)) {
                // Paths without an http or https scheme get the shop's host prefixed, so
                // "/up/a.jpg" becomes the host followed by "/up/a.jpg".
                if(!(img.contains("http://") || img.contains("https://"))){
                    img = "http://shop.example"+img;
                }
                imageLoader.displayImage(img, viewHolder.img, options);
            } else
                viewHolder.img.setImageResource(R.mipmap.default_back);
            viewHolder.img.setTag(img);
        }
        // name and price must be non-null because they are trimmed; num is shown as is after an
        // "X".
        viewHolder.name.setText(item.getName().trim());
        viewHolder.price.setText("￥" + item.getPrice().trim());
        viewHolder.num.setText("X" + item.getNum());
        return view;
    }

    /**
     * Caches one product row's views so recycled rows skip findViewById.
     */
    class ViewHolder{
        TextView name,price,num;
        ImageView img;
    }
}
