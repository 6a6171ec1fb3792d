/*
 * Builds the rows of the message list owned by Message1Activity. Each row shows a title, the
 * content, an optional picture and the time as HH:mm. Tapping a row opens MessageDetailsActivity
 * with the message id. The delete button in the row's swipe menu sends a delete request and closes
 * the menu straight away. The row is removed from the shared list only when the server answers ret
 * 1; otherwise the server's message is shown, and a network error shows its own toast.
 */
package com.elrarix.winebank.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.Message1Activity;
import com.elrarix.winebank.activity.MessageDetailsActivity;
import com.elrarix.winebank.bean.MessageList;
import com.elrarix.winebank.bean.ret.LoginRet;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.elrarix.winebank.util.ToastUtil;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MessageCenterAdapter extends ArrayAdapter<MessageList> {

    private int resource;
    /**
     * Same list object given to super, so removing a message from it and refreshing updates the
     * screen.
     */
    private List<MessageList> lists;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private int mid;
    /**
     * Typed as Message1Activity, so this adapter can only be built from that activity.
     */
    private Message1Activity context;

    public MessageCenterAdapter(Message1Activity context, int resource, List<MessageList> objects, int mid) {
        super(context, resource, objects);
        this.resource = resource;
        this.lists = objects;
        this.context = context;
        this.mid = mid;

        imageLoader = ImageLoadWrap.getImageLoader(getContext().getApplicationContext());

        // Unlike the other list adapters, this one also caches images in memory.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final MessageList message = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with no parent means the parent does not supply layout params for the
            // row's root view.
            view = LayoutInflater.from(getContext()).inflate(resource, null);

            viewHolder = new ViewHolder();
            viewHolder.message_center_all = (RelativeLayout) view.findViewById(R.id.message_center_all);
            viewHolder.image1 = (ImageView) view.findViewById(R.id.image1);
            viewHolder.text1 = (TextView) view.findViewById(R.id.text1);
            viewHolder.text2 = (TextView) view.findViewById(R.id.text2);
            viewHolder.text3 = (TextView) view.findViewById(R.id.text3);
            viewHolder.item_message_delete = (TextView) view.findViewById(R.id.item_message_delete);
            view.setTag(viewHolder);

        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.text1.setText(message.getTitle());
        viewHolder.text2.setText(message.getContent());
        // The picture is used as given, with no host prefix. When it is empty, any pending load
        // for this recycled ImageView is cancelled, so a late image from the row's earlier message
        // cannot replace the launcher icon.
        if (message.getPicture() != null && !"".equals(message.getPicture())) {
            imageLoader.displayImage(message.getPicture(), viewHolder.image1, options);
        } else {
            imageLoader.cancelDisplayTask(viewHolder.image1);
            viewHolder.image1.setImageResource(R.mipmap.ic_launcher);
        }
        // The time is a string of seconds since the epoch; it is multiplied by 1000 to get
        // milliseconds and formatted in the device's default time zone. A non-numeric or null
        // string throws NumberFormatException.
        String time = message.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        long l = Long.parseLong(time);
        String d = sdf.format(new Date(l * 1000));
        viewHolder.text3.setText(d);


        viewHolder.message_center_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MessageDetailsActivity.class);
                String messageid = message.getId();
                intent.putExtra("messageid", messageid);
                context.startActivity(intent);

            }
        });

        // The row view is captured so the click handler can find the swipe menu inside this row.
        final View itemView = view;
        viewHolder.item_message_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String id = message.getId();

                // The menu closes right after the request is sent, without waiting for the
                // server's answer.
                userdeletemessage(id, message);
                SwipeMenuLayout menuLayout = (SwipeMenuLayout) itemView.findViewById(R.id.message_delete_all);
                menuLayout.quickClose();


            }
        });

        return view;

    }

    class ViewHolder {
        RelativeLayout message_center_all;
        ImageView image1;
        TextView text1;
        TextView text2;
        TextView text3;
        TextView item_message_delete;
    }


    /*
     * 删除消息
     * @Param mid
     * @Param messageid
     * */
    private void userdeletemessage(String messageid, final MessageList message) {

        RequestParams params = new RequestParams("http://shop.example/?api/userdeletemessage/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("messageid", messageid);

        x.http().get(params, new Callback.CommonCallback<LoginRet>() {

            @Override
            public void onSuccess(LoginRet result) {
                if (result.getRet() == 1) {
                    lists.remove(message);
                    notifyDataSetChanged();
                } else {
                    // The message stays in the list and the server's explanation is shown.
                    ToastUtil.showToast(result.getMsg(), context);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络错误,请稍后重试", context);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
