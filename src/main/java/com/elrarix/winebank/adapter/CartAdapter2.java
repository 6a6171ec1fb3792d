/*
 * Builds the rows of a goods list. Each row shows the goods image, its name, its price per bottle
 * and a profit per bottle, which is the former price minus the price. Tapping the image, price or
 * profit opens the product detail screen for that goods' pid. Tapping the cart icon sends a
 * logged-out user (mid 0) to the login screen; otherwise it sends an asynchronous add-to-cart
 * request, and when that succeeds it calls the registered XXListener. That listener is called
 * without a null check, so setOnXXClickListener has to be called before any cart request can
 * succeed.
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
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.LoginActivity;
import com.elrarix.winebank.activity.ProductDetailActivity;
import com.elrarix.winebank.bean.Goods;
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.util.DoubleTrans;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.elrarix.winebank.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CartAdapter2 extends ArrayAdapter<Goods> {

    /**
     * Layout id that is inflated only when the list hands getView no recycled row.
     */
    private int resource;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Member id sent with each add-to-cart request; the value 0 is treated as not logged in.
     */
    private int mid;
    /**
     * Called only after the server confirms an item was added to the cart (ret 1).
     */
    XXListener mXXListener;


    public interface XXListener {

        void onXXClick();

    }

    public void setOnXXClickListener(XXListener XXListener) {

        this.mXXListener = XXListener;
    }


    public CartAdapter2(Context context, int resource, List<Goods> objects, int mid) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
        this.mid = mid;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // Images are cached on disk only and decoded as RGB_565 with in-sample scaling.
        // resetViewBeforeLoading clears a recycled ImageView, so it does not show the previous
        // row's picture while the new one loads.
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

        final Goods goods = getItem(position);
        View view;
        ViewHolder viewHolder;
        // A new row is inflated and its child views are looked up once, then kept in the tag; a
        // recycled row reuses that holder and skips findViewById.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) view.findViewById(R.id.goods_img);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.price = (TextView) view.findViewById(R.id.price);
            viewHolder.profit = (TextView) view.findViewById(R.id.profit);
            viewHolder.cart = (ImageView) view.findViewById(R.id.add_cart);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // The picture field can hold several paths joined by ";;;", and only the first is shown,
        // e.g. "/a.jpg;;;/b.jpg" gives "/a.jpg".
        String img = goods.getPicture().split(";;;")[0];

        if (img != null && !"".equals(img)) {
            // A path without an http or https scheme is treated as relative and gets the shop host
            // prepended; a full URL is used unchanged.
            if (!img.contains("http://") && !img.contains("https://")) {
                img = "http://shop.example" + img;
            }
            imageLoader.displayImage(img, viewHolder.img, options);
        } else {
            viewHolder.img.setImageResource(R.mipmap.default_back);
        }
        viewHolder.name.setText(goods.getName().trim());
        // Both prices are strings parsed as floats, e.g. former "120" and price "98.5" give 21.5
        // for DoubleTrans.trans to format; a non-numeric string throws NumberFormatException.
        float difference = Float.valueOf(goods.getFormerPrice()) - Float.valueOf(goods.getPrice());
        viewHolder.price.setText("￥" + goods.getPrice().trim() + "/瓶");
        viewHolder.profit.setText("利润:￥" + DoubleTrans.trans(difference) + "/瓶");

        // The listeners are set again on every bind, so a recycled row acts on the goods it now
        // shows and not on the one it showed before.
        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dointent(goods);
            }
        });
        viewHolder.price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dointent(goods);
            }
        });
        viewHolder.profit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dointent(goods);
            }
        });
        viewHolder.cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no logged-in member, the user is sent to login and no request is made.
                if (mid == 0) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), LoginActivity.class);
                    context.startActivity(intent);
                    return;
                }
                // The callback's toasts use the application context and not the context held in
                // the field.
                final Context context = CartAdapter2.this.context.getApplicationContext();
                RequestParams params = new RequestParams("http://shop.example/?api/useraddcart/YOUR_API_KEY/11/");
                params.addParameter("mid", mid);
                params.addParameter("pid", goods.getPid());
                params.addParameter("quantity", 1);
                // The reply is parsed as Result. With ret 0 the server's message is shown, with
                // ret 1 a success toast is shown and the listener is called, and any other ret
                // value shows nothing. Errors and cancellation give the user no feedback.
                x.http().get(params, new Callback.CommonCallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        if (result == null) {
                            ToastUtil.showToast("网络连接失败，请稍后再试", context);
                        } else {
                            if (result.getRet() == 0) {
                                ToastUtil.showToast(result.getMsg(), context);
                            }
                            if (result.getRet() == 1) {
                                ToastUtil.showToast("已加入进货单", context);
                                mXXListener.onXXClick();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        });


        return view;
    }

    /**
     * Opens the product detail screen with the goods' pid as the "pid" extra, started through the
     * constructor's context.
     */
    private void dointent(Goods goods) {
        Intent intent = new Intent();
        intent.setClass(getContext(), ProductDetailActivity.class);
        intent.putExtra("pid", goods.getPid());
        context.startActivity(intent);
    }

    class ViewHolder {
        ImageView img;
        TextView name;
        TextView price;
        TextView profit;
        ImageView cart;
    }

}
