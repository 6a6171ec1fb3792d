/*
 * Binds a list of Goods into list rows, one row per item. getView reuses a recycled row through
 * the ViewHolder stored in its tag and shows the first product picture through the shared image
 * loader. It then fills in the name, the price and either a saving or a profit line. The identity
 * passed to the constructor fixes the wording of both price lines for the whole adapter. The image
 * options are built once in the constructor and used for every load.
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.bean.Goods;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.List;

public class ProductAdapter extends ArrayAdapter<Goods> {

    private int resource;

    // 图地加载部分
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private Context context;
    private int mid =0;

    private int identity;

    XXListener mXXListener;


    public interface XXListener{
        void onXXClick();
    }

    public void setOnXXClickListener(XXListener XXListener){
        mXXListener = XXListener;
    }


    public ProductAdapter(Context context, int resource, List<Goods> objects, int mid, int identity){
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
        this.mid = mid;
        this.identity = identity;

        // 图片加载
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // Images are cached on disk only, decoded as RGB_565 at two bytes per pixel and
        // downsampled by a whole-number factor. resetViewBeforeLoading clears a recycled ImageView
        // so the previous row's picture doesn't stay visible while the new one loads.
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
        final ProductAdapter.ViewHolder viewHolder;

        // A null convertView means there is no row to recycle. The layout is inflated and its
        // child views are looked up once and kept in the tag, so reuse needs no findViewById
        // calls.
        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView)view.findViewById(R.id.goods_img);
            viewHolder.name = (TextView)view.findViewById(R.id.name);
            viewHolder.price = (TextView)view.findViewById(R.id.price);
            viewHolder.profit = (TextView)view.findViewById(R.id.profit);
            viewHolder.cart = (ImageView)view.findViewById(R.id.add_cart);
            viewHolder.rel = (RelativeLayout)view.findViewById(R.id.rel);
            view.setTag(viewHolder);
        }else{
            view = convertView;
            viewHolder = (ProductAdapter.ViewHolder) view.getTag();
        }

        // The picture field can hold several paths joined by ";;;" and only the first is shown.
        // For example, "/a.jpg;;;/b.jpg" gives "/a.jpg", while an empty field gives "" and falls
        // through to the default image.
        String imgUrl = g.getPicture().split(";;;")[0];
        // The tag holds the URL last set on this ImageView, so a recycled row already showing the
        // same absolute URL is not loaded again.
        if(!imgUrl.equals(viewHolder.img.getTag())) {
            if (imgUrl != null && !"".equals(imgUrl)) {
                // A path with no http or https scheme is prefixed with the shop host before
                // loading.
                if(!imgUrl.contains("http://") && !imgUrl.contains("https://")){
                    imgUrl = "http://shop.example"+imgUrl;
                }
                imageLoader.displayImage(imgUrl, viewHolder.img, options);
            } else {
                viewHolder.img.setImageResource(R.mipmap.default_back);
            }
            viewHolder.img.setTag(imgUrl);
        }

        viewHolder.name.setText(g.getName().trim());

        // The second line shows formerPrice minus price, and both strings must parse as floats or
        // Float.valueOf throws NumberFormatException. With "120" and "98.5" the difference 21.5
        // formats as "21.50". A difference of 0.5 shows as ".50" because "#.00" requires no
        // integer digit.
        float difference = Float.valueOf(g.getFormerPrice())
                -Float.valueOf(g.getPrice());
        DecimalFormat df = new DecimalFormat("#.00");
        String differenceText = df.format(difference);
        // Identity 5 and -1 get the same purchase-price and saving labels. Any other value gets
        // the wholesale-price and profit labels with the same numbers.
        if (identity==5){
            viewHolder.price.setText("行政采购价:￥" + g.getPrice().trim()+"/瓶");
            viewHolder.profit.setText("已为您节省:￥" + differenceText+"/瓶");
        }
        else if (identity==-1){
        viewHolder.price.setText("行政采购价:￥" + g.getPrice().trim()+"/瓶");
        viewHolder.profit.setText("已为您节省:￥" + differenceText+"/瓶");
        }
        else {
            viewHolder.price.setText("批发价:￥" + g.getPrice().trim()+"/瓶");
            viewHolder.profit.setText("利润:￥" + differenceText+"/瓶");
        }



        return view;
    }

    class ViewHolder{
        ImageView img;
        TextView name;
        TextView price;
        TextView profit;
        ImageView cart;
        RelativeLayout rel;
    }
}
