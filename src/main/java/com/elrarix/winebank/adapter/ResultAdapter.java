/*
 * Shows Goods rows with the same row recycling, first-picture loading and identity-dependent price
 * text as the plain product list, and adds an add-to-cart button to each row. Tapping the button
 * sends an asynchronous xUtils GET with the adapter's mid, the row's pid and quantity 1, then
 * reports the reply as a toast. The goods field and the ArrayAdapter's data are the one List
 * passed to the constructor. clearitems relies on this to empty the list through
 * ArrayAdapter.remove.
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
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.elrarix.winebank.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ResultAdapter extends ArrayAdapter<Goods> {

    private int resource;

    // 图地加载部分
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private Context context;
    /**
     * This is the same List instance handed to super, so each removal through the adapter also
     * shrinks this list.
     */
    private List<Goods> goods;
    private int mid;

    private int identity;

    XXListener mXXListener;

    public interface XXListener{
        void onXXClick();
    }

    public void setOnXXClickListener(XXListener XXListener){
        mXXListener = XXListener;
    }


    public ResultAdapter(Context context, int resource, List<Goods> objects, int mid,int identity){

        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
        this.mid = mid;
        this.identity = identity;

        // 图片加载
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // Images use disk-only caching, RGB_565 decoding, whole-number downsampling and a reset of
        // the recycled ImageView before each load.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        this.goods = objects;
        this.mid = mid;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This local shadows the goods list field. The cart listener below captures it, so a click
        // acts on the item bound by this call.
        final Goods goods = getItem(position); // 获取当前项的实例

        View view;
        final ResultAdapter.ViewHolder viewHolder;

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
            viewHolder = (ResultAdapter.ViewHolder) view.getTag();
        }

        // Only the first ";;;"-separated path is used, so "/a.jpg;;;/b.jpg" gives "/a.jpg". An
        // empty field leads to the default image.
        String imgUrl = goods.getPicture().split(";;;")[0];
        // When the tag already equals the new first path, the ImageView keeps its picture and no
        // load starts.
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

        viewHolder.name.setText(goods.getName().trim());

        // Identity 5 and -1 produce identical text, and other values switch to the wholesale and
        // profit wording. Each branch computes formerPrice minus price: "59.9" and "45" give about
        // 14.9, shown as "14.90". A non-numeric price throws NumberFormatException.
        if (identity==5){
            viewHolder.price.setText("行政采购价：￥" + goods.getPrice().trim()+"/瓶");
            float difference = Float.valueOf(goods.getFormerPrice())
                    -Float.valueOf(goods.getPrice());
            DecimalFormat df = new DecimalFormat("#.00");
            String differenceText = df.format(difference);
            viewHolder.profit.setText("已为您节省:￥" + differenceText+"/瓶");
        }
        else if (identity==-1){
            viewHolder.price.setText("行政采购价：￥" + goods.getPrice().trim()+"/瓶");
            float difference = Float.valueOf(goods.getFormerPrice())
                    -Float.valueOf(goods.getPrice());
            DecimalFormat df = new DecimalFormat("#.00");
            String differenceText = df.format(difference);
            viewHolder.profit.setText("已为您节省:￥" + differenceText+"/瓶");
        }

        else{
            viewHolder.price.setText("批发价：￥" + goods.getPrice().trim()+"/瓶");
            float difference = Float.valueOf(goods.getFormerPrice())
                    - Float.valueOf(goods.getPrice());

            DecimalFormat df = new DecimalFormat("#.00");
            String differenceText = df.format(difference);

            viewHolder.profit.setText("利润:￥" + differenceText+"/瓶");
        }




        // A new listener is set on every bind and replaces the one from the row this view showed
        // before, so a recycled cart button adds the current item.
        viewHolder.cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reassigns the adapter's context field to the application context. The toasts in
                // the callback read this field when the reply arrives, and every later click on
                // any row sees the replaced value.
                context = context.getApplicationContext();
                String path = "http://shop.example/?api/useraddcart/YOUR_API_KEY/11/";
                RequestParams request = new RequestParams(path);
                // mid comes from the constructor and is the same for every row, pid is this row's
                // product, and each tap asks for a quantity of 1.
                request.addParameter("mid",ResultAdapter.this.mid);
                request.addParameter("pid",goods.getPid());
                request.addParameter("quantity",1);
                // The request runs asynchronously and xUtils parses the reply into a Result before
                // calling onSuccess.
                x.http().get(request, new Callback.CommonCallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        // A null result is reported as a network failure. ret 0 shows the server's
                        // message, ret 1 shows a success toast, and any other ret shows nothing.
                        if(result == null){
                            ToastUtil.showToast("网络连接失败，请稍后再试",context);
                        }else {
                            if (result.getRet() == 0) {
                                ToastUtil.showToast(result.getMsg(), context);
                            }
                            if (result.getRet() == 1) {
                                ToastUtil.showToast("添加成功", context);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

            }
        });



        return view;
    }

    public void clearitems(){
        // goods is the adapter's backing list, so remove from the end
        for (int i = goods.size() - 1; i >= 0; i--){
            // Each pass takes the current last element, so i stays in range as the list shrinks,
            // and an empty list runs zero times. ArrayAdapter.remove deletes the first equal
            // element and, with notify-on-change on by default, refreshes attached views after
            // each removal.
            this.remove(goods.get(i));

        }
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
