/*
 * Lists TodayHot items, each with a picture, title, view count and like count, and reuses rows
 * through a tagged ViewHolder. The like icon and the like count are both clickable and send the
 * same asynchronous like request for the row's item. On success the server message is shown as a
 * toast and the count text rises by one. The picture field is used whole rather than split, and
 * relative paths get the shop host prefix.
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
import com.elrarix.winebank.bean.TodayHot;
import com.elrarix.winebank.bean.ret.TodayHotRet;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.elrarix.winebank.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TodayHotAdapter extends ArrayAdapter<TodayHot> {

    private int resource;

    // 图地加载部分
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public TodayHotAdapter(Context context, int resource, List<TodayHot> objects){
        super(context, resource, objects);
        this.resource = resource;

        // 图片加载
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // The options match the other adapters: disk-only caching, RGB_565, whole-number
        // downsampling and a reset before loading.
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
        final TodayHot hot = getItem(position); // 获取当前项的实例

        View view;
        final TodayHotAdapter.ViewHolder viewHolder;

        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // six child views are kept in the tag for reuse.
        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new TodayHotAdapter.ViewHolder();
            viewHolder.toimg = (ImageView)view.findViewById(R.id.to_img);
            viewHolder.ding_img = (ImageView)view.findViewById(R.id.ding_img);
            viewHolder.title = (TextView)view.findViewById(R.id.to_title);
            viewHolder.from = (TextView)view.findViewById(R.id.from);
            viewHolder.see = (TextView)view.findViewById(R.id.eye_num);
            viewHolder.ding = (TextView)view.findViewById(R.id.ding_num);

            view.setTag(viewHolder);
        }else{
            view = convertView;
            viewHolder = (TodayHotAdapter.ViewHolder) view.getTag();
        }

        String imgUrl = hot.getPicture();
        // A null picture always enters this block and reaches the default image, leaving the tag
        // null. A non-null picture equal to the tag skips the reload.
        if(imgUrl == null || !imgUrl.equals(viewHolder.toimg.getTag())) {
            if (imgUrl != null && !"".equals(imgUrl)) {
                if(!imgUrl.contains("http://") && !imgUrl.contains("https://")){
                    imgUrl = "http://shop.example"+imgUrl;
                }
                imageLoader.displayImage(imgUrl, viewHolder.toimg, options);
            } else {
                viewHolder.toimg.setImageResource(R.mipmap.default_back);
            }
            viewHolder.toimg.setTag(imgUrl);
        }


        viewHolder.title.setText(hot.getTitle());

        viewHolder.see.setText(hot.getClick());
        viewHolder.ding.setText(hot.getZan());

        // Listeners are replaced on every bind, so a recycled row's icon and count act on the item
        // currently shown.
        viewHolder.ding_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request sends this item's id as nid and the item's own mid, not a value held
                // by the adapter.
                int id = hot.getId();
                int mid = hot.getMid();

                String path = "http://shop.example/?api/userzannews/YOUR_API_KEY/11/";
                RequestParams request = new RequestParams(path);
                request.addParameter("nid",id);
                request.addParameter("mid",mid);
                // xUtils parses the reply into TodayHotRet. A null result is reported as a network
                // failure, ret 1 also updates the count, and any other ret only shows the server
                // message.
                x.http().get(request, new Callback.CommonCallback<TodayHotRet>() {
                    @Override
                    public void onSuccess(TodayHotRet result) {
                        if(result == null){
                            ToastUtil.showToast("网络连接失败，请稍后再试",getContext());
                        }else{
                            if(result.getRet()==1){
                                ToastUtil.showToast(result.getMsg(),getContext());
                                // The shown count is getZan plus one, so "12" becomes "13". The
                                // item itself isn't changed, so a second success computes "13"
                                // from "12" again. A zan value that isn't an integer throws
                                // NumberFormatException.
                                int numb = Integer.parseInt(hot.getZan());
                                int num = numb+1;
                                viewHolder.ding.setText(String.valueOf(num));
                            }else{
                                ToastUtil.showToast(result.getMsg(),getContext());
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

        // This listener sends the same request with the same handling as the icon listener, so
        // tapping either the icon or the count likes the item.
        viewHolder.ding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = hot.getId();
                int mid = hot.getMid();

                String path = "http://shop.example/?api/userzannews/YOUR_API_KEY/11/";
                RequestParams request = new RequestParams(path);
                request.addParameter("nid",id);
                request.addParameter("mid",mid);
                x.http().get(request, new Callback.CommonCallback<TodayHotRet>() {
                    @Override
                    public void onSuccess(TodayHotRet result) {
                        if(result == null){
                            ToastUtil.showToast("网络连接失败，请稍后再试",getContext());
                        }else{
                            if(result.getRet()==1){
                                ToastUtil.showToast(result.getMsg(),getContext());
                                int numb = Integer.parseInt(hot.getZan());
                                int num = numb+1;
                                viewHolder.ding.setText(String.valueOf(num));
                            }else{
                                ToastUtil.showToast(result.getMsg(),getContext());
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

    class ViewHolder{
        ImageView toimg;
        TextView title;
        TextView from;
        TextView see;
        TextView ding;
        ImageView ding_img;
    }
}
