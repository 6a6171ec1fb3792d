/*
 * Renders Goods as compact rows showing the first picture, the name, the box price and the
 * quantity. Rows are reused through a ViewHolder kept in each view's tag. Pictures come from the
 * shared image loader with disk-only caching, and relative paths get the shop host prefix.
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

public class SProductAdapter extends ArrayAdapter<Goods> {

    private int resource;

    // 图地加载部分
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private Context context;



    public SProductAdapter(Context context, int resource, List<Goods> objects){
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;

        // 图片加载
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // RGB_565 decoding with whole-number downsampling keeps bitmaps small, and resetting the
        // view stops a recycled row from briefly showing the old picture.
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
        final Goods g = getItem(position); // 获取当前项的实例

        View view;
        final SProductAdapter.ViewHolder viewHolder;

        // A null convertView means there is no row to recycle, so the row layout is inflated and
        // its child views are looked up once and kept in the tag.
        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new SProductAdapter.ViewHolder();
            viewHolder.img = (ImageView)view.findViewById(R.id.p_img);
            viewHolder.name = (TextView)view.findViewById(R.id.sub_name);
            viewHolder.price = (TextView)view.findViewById(R.id.sub_price);
            viewHolder.num = (TextView)view.findViewById(R.id.sub_num);

            view.setTag(viewHolder);
        }else{
            view = convertView;
            viewHolder = (SProductAdapter.ViewHolder) view.getTag();
        }

        // Only the first ";;;"-separated path is used. There is no tag comparison here, so every
        // bind starts a load, even for the picture already shown.
        String imgUrl = g.getPicture().split(";;;")[0];

        if(imgUrl != null && !"".equals(imgUrl)){
                if(!imgUrl.contains("http://") && !imgUrl.contains("https://")){
                    imgUrl = "http://shop.example"+imgUrl;
                }
                imageLoader.displayImage(imgUrl, viewHolder.img, options);
         }else{
                viewHolder.img.setImageResource(R.mipmap.default_back);
            }


        viewHolder.name.setText(g.getName().trim());

        // The price is the trimmed box price after the yuan sign. The quantity is "X" followed by
        // getNum, so 3 shows as "X3".
        viewHolder.price.setText("￥"+g.getBoxprice().trim());
        viewHolder.num.setText("X"+g.getNum());


        return view;
    }

    class ViewHolder {
        ImageView img;
        TextView name;
        TextView price;
        TextView num;

        
    }
    
}
