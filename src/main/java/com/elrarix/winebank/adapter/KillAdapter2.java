/*
 * Fills product rows that preview goods. Each row shows the first product image, the trimmed name,
 * the discounted price, the struck-through original box price and a quantity limit. Tapping a row
 * opens ProductDetailActivity3 with the goods' pid. Rows are recycled through a ViewHolder, and
 * images load through the shared image loader with disk-only caching and subsampling.
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.ProductDetailActivity3;
import com.elrarix.winebank.bean.KillGoods;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 秒杀页"下一场"的商品行：还没开抢，显示秒杀价、原价和限量，按钮为"即将开抢"。点击行可先看商品详情。
 */
public class KillAdapter2 extends ArrayAdapter<KillGoods> {

    private int resource;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public KillAdapter2(Context context, int resource, List<KillGoods> objects) {
        super(context, resource, objects);
        this.resource = resource;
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
        final KillGoods goods = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) view.findViewById(R.id.pro_img);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.price = (TextView) view.findViewById(R.id.price_dis);
            viewHolder.oldprice = (TextView) view.findViewById(R.id.price_old);
            viewHolder.limit = (TextView) view.findViewById(R.id.limit);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Only the first of the ;;;-joined paths is shown, so "/p1.jpg;;;/p2.jpg" gives "/p1.jpg".
        // An empty first entry falls through to the default image.
        String img = goods.getPicture().split(";;;")[0];
        if (img != null && !"".equals(img)) {
            if (!img.contains("http://") && !img.contains("https://")) {
                img = "http://shop.example" + img;
            }
            imageLoader.displayImage(img, viewHolder.img, options);
        } else {
            // Set explicitly so a recycled row does not keep the previous product's image.
            viewHolder.img.setImageResource(R.mipmap.default_back);
        }

        viewHolder.name.setText(goods.getName().trim());
        // Prices are shown exactly as returned with a yuan sign in front, with no formatting or
        // rounding.
        viewHolder.price.setText("￥" + goods.getBoxprice());
        viewHolder.oldprice.setText("￥" + goods.getOldboxprice());
        // Strikes through the original price. It is set on every bind, so it holds on recycled
        // rows.
        viewHolder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // For example, an original quantity of 50 shows as 限量50件.
        viewHolder.limit.setText("限量" + goods.getOldquantity() + "件");

        // A fresh listener per bind captures this row's goods, so tapping a recycled row opens the
        // right product.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), ProductDetailActivity3.class);
                // Only the pid is passed to the detail screen.
                intent.putExtra("pid", goods.getPid());
                getContext().startActivity(intent);
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView img;
        TextView name;
        TextView price;
        TextView oldprice;
        TextView limit;
    }
}
