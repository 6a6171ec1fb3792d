/*
 * Lists every image path in the device's MediaStore, newest first, in a grid, and lets the user
 * tick up to MAX of them. The activity owns the selected list: the click listener changes it, and
 * the adapter reads it on each bind to draw the tick, so notifyDataSetChanged must follow every
 * change. Confirming wraps each chosen path in a PhotoUpImageItem and sends them all in one
 * broadcast limited to this app's package, then closes.
 */
package com.elrarix.winebank.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.elrarix.winebank.util.PhotoUpImageItem;
import com.elrarix.winebank.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 相册选图，最多 8 张；以广播 "com.elrarix.weikepaikehu.MY_PHOTO" 把选中的图片交给 MyEvaluateActivity
 */
@ContentView(R.layout.activity_albums)
public class AlbumsActivity extends BaseActivity {
    /**
     * Selection cap, shown in the counter and enforced in the click handler. For example, with 8
     * ticked, a ninth tap only shows a toast.
     */
    private static final int MAX = 8;

    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.handle)
    private TextView handle;
    @ViewInject(R.id.albums_grid)
    private GridView albums_grid;

    private AlbumAdapter adapter;
    /**
     * Paths in tap order, and the broadcast uses the same order. It holds no duplicates, since a
     * second tap on a path removes it.
     */
    private ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("相册");
        adapter = new AlbumAdapter(this, getimages());
        albums_grid.setAdapter(adapter);
        albums_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = adapter.getItem(position);
                // Tapping a ticked path always unticks it, even at the cap; only adding is blocked
                // at MAX.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= MAX) {
                    ToastUtil.showToast("最多只能选择" + MAX + "张图片", AlbumsActivity.this);
                    return;
                } else {
                    selected.add(path);
                }
                adapter.notifyDataSetChanged();
                showcount();
            }
        });
        // Shows "0/8" before any tap.
        showcount();
    }

    //设备上的全部图片，新的在前
    private List<String> getimages() {
        List<String> list = new ArrayList<>();
        // Only the DATA column (the file path) is read, sorted by DATE_ADDED descending. A null
        // cursor leaves the list empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(column);
                // Rows without a path are skipped, so the adapter never gets null, which getView
                // would call equals on.
                if (path != null) {
                    list.add(path);
                }
            }
            cursor.close();
        }
        if (list.size() == 0) {
            ToastUtil.showToast("相册中没有图片", this);
        }
        return list;
    }

    private void showcount() {
        handle.setText("完成(" + selected.size() + "/" + MAX + ")");
    }

    @Event(value = R.id.a_back, type = View.OnClickListener.class)
    private void back(View view) {
        finish();
    }

    @Event(value = R.id.handle, type = View.OnClickListener.class)
    private void confirm(View view) {
        if (selected.size() == 0) {
            ToastUtil.showToast("请选择图片", this);
            return;
        }
        ArrayList<PhotoUpImageItem> selectIma = new ArrayList<>();
        for (String path : selected) {
            PhotoUpImageItem item = new PhotoUpImageItem();
            item.setImagePath(path);
            selectIma.add(item);
        }
        Intent intent = new Intent("com.elrarix.weikepaikehu.MY_PHOTO");
        // Restricting the intent to this package keeps the image list from reaching receivers in
        // other apps.
        intent.setPackage(getPackageName());
        intent.putExtra("selectIma", selectIma);
        sendBroadcast(intent);
        finish();
    }

    class AlbumAdapter extends ArrayAdapter<String> {
        private ImageLoader imageLoader;

        AlbumAdapter(Context context, List<String> list) {
            super(context, R.layout.item_album, list);
            imageLoader = ImageLoadWrap.getImageLoader(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_album, parent, false);
            }
            ImageView img = (ImageView) convertView.findViewById(R.id.album_img);
            ImageView check = (ImageView) convertView.findViewById(R.id.album_check);
            String path = getItem(position);
            // The tag remembers which path a recycled ImageView already shows, so scrolling back
            // to it does not restart a load. A new path replaces the tag before loading.
            if (!path.equals(img.getTag())) {
                img.setTag(path);
                imageLoader.displayImage("file://" + path, img);
            }
            // Evaluated on every bind, so after notifyDataSetChanged each cell matches the
            // selected list.
            check.setImageResource(selected.contains(path) ? R.mipmap.select : R.mipmap.unselect);
            return convertView;
        }
    }
}
