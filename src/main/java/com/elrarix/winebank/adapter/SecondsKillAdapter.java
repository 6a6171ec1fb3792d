/*
 * Feeds a RecyclerView with KillGoods cards, each showing the first picture, the current box price
 * and the old box price struck through. onCreateViewHolder inflates item_kill, looks up the child
 * views once and attaches a click that opens SecondKillActivity. onBindViewHolder then fills those
 * views from mDatas for a given position. The adapter keeps a reference to the caller's list, so
 * the RecyclerView sees changes only after a matching notify call.
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.SecondKillActivity;
import com.elrarix.winebank.bean.KillGoods;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class SecondsKillAdapter extends RecyclerView.Adapter<SecondsKillAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<KillGoods> mDatas;
    private Context context;

    // 图地加载部分
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public SecondsKillAdapter(Context context, List<KillGoods> datas){
        mInflater = LayoutInflater.from(context);
        this.context = context;
        mDatas = datas;

        // 图片加载
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // The options are built once and shared by all cards: disk-only caching, RGB_565 decoding,
        // whole-number downsampling and a reset before each load.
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
    public SecondsKillAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_kill, parent, false);
        final SecondsKillAdapter.ViewHolder viewHolder = new SecondsKillAdapter.ViewHolder(view);

        viewHolder.img = (ImageView)view.findViewById(R.id.picture);
        viewHolder.newprice =(TextView)view.findViewById(R.id.new_price);
        viewHolder.oldprice = (TextView)view.findViewById(R.id.old_price);

        // The handler ignores the position, so every card starts SecondKillActivity with an Intent
        // that carries no extras.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent();
                intent2.setClass(context,SecondKillActivity.class);
                context.startActivity(intent2);
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final SecondsKillAdapter.ViewHolder viewHolder, final int position) {


        // The first ";;;"-separated path is compared with the tag so a recycled card already
        // showing that URL is not reloaded. A path with no scheme gets the shop host prefix.
        String imgUrl = mDatas.get(position).getPicture().split(";;;")[0];
        if(!imgUrl.equals(viewHolder.img.getTag())) {
            if (imgUrl != null && !"".equals(imgUrl)) {
                if(!imgUrl.contains("http://") && !imgUrl.contains("https://")){
                    imgUrl = "http://shop.example"+imgUrl;
                }
                imageLoader.displayImage(imgUrl, viewHolder.img, options);
            } else {
                viewHolder.img.setImageResource(R.mipmap.default_back);
            }
            viewHolder.img.setTag(imgUrl);
        }

        // Both prices are read from the list on each bind, and the old price is the one drawn with
        // a line through it.
        viewHolder.newprice.setText("￥"+mDatas.get(position).getBoxprice());
        viewHolder.oldprice.setText("￥"+mDatas.get(position).getOldboxprice());
        //中划线
        viewHolder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);






    }


    @Override
    public int getItemCount() {
        // The count is read from the live list on every call.
        return mDatas.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView img;
        TextView newprice;
        TextView oldprice;

        public ViewHolder(View view){
            super(view);

        }
    }

}
