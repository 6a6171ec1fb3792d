/*
 * Renders UserInfo entries as rows with an avatar, a display name and a mobile number. The avatar
 * is loaded asynchronously through a shared ImageLoader with options built once in the
 * constructor. Empty avatars fall back to a bundled image, and relative avatar paths are prefixed
 * with a fixed host. The nickname is used when present, otherwise the real name.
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
import com.elrarix.winebank.bean.UserInfo;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 我的用户 / 我的代理商列表行：圆形头像、昵称（没有时用真实姓名）、手机号。点击由列表所在的 Activity 处理。
 */
public class UserAdapter extends ArrayAdapter<UserInfo> {

    private int resource;
    /**
     * Loader obtained once per adapter from ImageLoadWrap and shared by all rows.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public UserAdapter(Context context, int resource, List<UserInfo> objects) {
        super(context, resource, objects);
        this.resource = resource;
        // The application context is passed rather than the adapter's own context.
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // Images are cached on disk but not in memory, and decoded as RGB_565 (two bytes per
        // pixel) with integer subsampling. resetViewBeforeLoading clears a recycled ImageView so
        // the previous user's avatar is not shown while loading. The corner radius of 200 pixels
        // rounds the image.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(200))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInfo user = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.face = (ImageView) view.findViewById(R.id.user_face);
            viewHolder.name = (TextView) view.findViewById(R.id.user_name);
            viewHolder.mobile = (TextView) view.findViewById(R.id.user_mobile);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        String img = user.getFace();
        // A null or empty face shows the bundled placeholder instead of starting a load.
        if (img == null || "".equals(img)) {
            viewHolder.face.setImageResource(R.mipmap.touxiang);
        } else {
            // relative paths are served from the same host as UserActivity's avatar
            if (!img.contains("http://") && !img.contains("https://")) {
                // The check uses contains rather than startsWith. A value like "/upload/a.jpg"
                // becomes the host followed by that path.
                img = "http://zhigong.example" + img;
            }
            imageLoader.displayImage(img, viewHolder.face, options);
        }
        String name = user.getNickname();
        // Falls back to the real name only when the nickname is null or empty. The real name
        // itself may still be null.
        if (name == null || "".equals(name)) {
            name = user.getRealname();
        }
        viewHolder.name.setText(name);
        viewHolder.mobile.setText(user.getMobile());
        return view;
    }

    class ViewHolder {
        ImageView face;
        TextView name;
        TextView mobile;
    }
}
