/*
 * Shows the user's collected (favourited) goods as rows. Each row has a selection icon, an image,
 * a name, a box price and a delete button. The selected flag is stored on each Collect item, so
 * the row toggle, the select-all and select-none methods, and getSelectItem/getUnSelectItem all
 * read and write the same list. That list is the one passed to the constructor and is also the one
 * the ArrayAdapter displays. Deleting a row removes it from that list at once, refreshes the view,
 * and only then sends the delete request. The optional OnGoodsNumChange callback reports each
 * toggle made from a row, so the owner can recount.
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
import com.elrarix.winebank.bean.Collect;
import com.elrarix.winebank.bean.ret.CollectRet;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.elrarix.winebank.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 收藏界面的adapter
 */
public class CollectAdapter extends ArrayAdapter<Collect> {

    private int resource;
    private Context context;
    private int mid;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Same list object given to super, so removing from it and calling notifyDataSetChanged
     * changes what the list shows.
     */
    private List<Collect> items;

    public CollectAdapter(Context context, int resource, List<Collect> objects, int mid) {
        super(context, resource, objects);
        this.resource = resource;
        this.items = objects;
        this.context = context;
        this.mid = mid;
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
        final Collect goods = getItem(position);
        View view;
        final ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) view.findViewById(R.id.img);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.price = (TextView) view.findViewById(R.id.price);
            viewHolder.select = (ImageView) view.findViewById(R.id.select);
            viewHolder.buy = (TextView) view.findViewById(R.id.buy_now);
            viewHolder.item_collect_list_delete = (TextView) view.findViewById(R.id.item_collect_list_delete);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }


        // An empty picture leaves img empty, which later selects the default image; otherwise only
        // the first ";;;"-separated path is used.
        String img = "";
        if (!goods.getPicture().equals("") && !goods.getPicture().equals(null)){
             img = goods.getPicture().split(";;;")[0];
        }

        //根据是否选择设置不同的图片
        if (goods.isSelected()) {
            viewHolder.select.setImageResource(R.mipmap.select);
        } else {
            viewHolder.select.setImageResource(R.mipmap.unselect);

        }
        if (img != null && !"".equals(img)) {
            // A relative path gets the shop host prepended; a full http or https URL is kept.
            if (!img.contains("http://") && !img.contains("https://")) {
                img = "http://shop.example" + img;
            }
            imageLoader.displayImage(img, viewHolder.img, options);
        } else {
            viewHolder.img.setImageResource(R.mipmap.default_back);
        }
        viewHolder.name.setText(goods.getName().trim());
        // Shows the box price, trimmed, with no per-unit suffix.
        viewHolder.price.setText("￥" + goods.getBoxprice().trim());

        // The pid is read before the item is removed. The row disappears locally before the server
        // answers, and it is not restored if the server reports a failure.
        viewHolder.item_collect_list_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final int pid =goods.getPid();
                items.remove(position);
                notifyDataSetChanged();
                userdeletecollection(pid);


            }
        });

        // Toggling flips the item's flag and updates this row's icon directly, with no full
        // refresh, then notifies the owner if a callback is set.
        viewHolder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goods.isSelected()) {
                    goods.setSelected(false);
                    viewHolder.select.setImageResource(R.mipmap.unselect);
                } else {
                    goods.setSelected(true);
                    viewHolder.select.setImageResource(R.mipmap.select);

                }
                if (onGoodsNumChange != null) {
                    onGoodsNumChange.onChange();
                }
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView img;
        TextView name;
        TextView price;
        ImageView select;
        TextView buy;
        TextView item_collect_list_delete;

    }
    /*
     * 删除收藏
     * @Param mid
     * @Param pid
     * */
    private void userdeletecollection(final int pid) {
        RequestParams params = new RequestParams("http://shop.example/?api/userdeletecollection/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("pid", pid);
        x.http().get(params, new Callback.CommonCallback<CollectRet>() {
            @Override
            public void onSuccess(CollectRet result) {

                if (result.getRet() == 1){
                    ToastUtil.showToast(result.getMsg(), context);
                }else {
                    ToastUtil.showToast(result.getMsg(), context);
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


    /**
     * Builds a new list on each call; it is empty when nothing is selected.
     */
    public ArrayList<Collect> getSelectItem() {
        ArrayList<Collect> list = new ArrayList<>();
        for (Collect item : items) {
            if (item.isSelected()) {
                list.add(item);
            }
        }
        return list;

    }

    /**
     * The complement of getSelectItem, built from the same items list.
     */
    public ArrayList<Collect> getUnSelectItem() {
        ArrayList<Collect> list = new ArrayList<>();
        for (Collect item : items) {
            if (!item.isSelected()) {
                list.add(item);
            }
        }
        return list;

    }

    //全选设置
    public boolean setItemSelected() {
        boolean change = false;
        for (Collect item : items) {
            if (!item.isSelected()) {
                item.setSelected(true);
                change = true;
            }
        }
        if (change) {
            notifyDataSetChanged();
        }
        return change;
    }

    //全不选设置
    public boolean setItemUnSelected() {
        boolean change = false;
        for (Collect item : items) {
            if (item.isSelected()) {
                item.setSelected(false);
                change = true;
            }
        }
        if (change) {
            notifyDataSetChanged();
        }
        return change;
    }

    /**
     * Optional; row toggles check it for null before calling, while the bulk select methods never
     * call it.
     */
    private OnGoodsNumChange onGoodsNumChange;

    public interface OnGoodsNumChange {
        void onChange();
    }

    public void setOnGoodsNumChange(OnGoodsNumChange onGoodsNumChange) {
        this.onGoodsNumChange = onGoodsNumChange;
    }

}
