/*
 * Shows the logged-in member's own comments as an endless list. getcomments posts mid and page and
 * appends each non-empty page to the adapter, and a scroll listener calls it again when the last
 * row comes into view. Two flags control this: loading blocks a second request while one is in
 * flight, and loadMore is true only after a page that returned data. The adapter turns each
 * comment's star counts, timestamp and picture lists into text and image views.
 */
package com.elrarix.winebank.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.CommentsRet;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.elrarix.winebank.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的评价
 */
@ContentView(R.layout.activity_my_comment)
public class MyCommentActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.comment_list)
    private ListView comment_list;

    private CommentAdapter adapter;
    private int mid;
    /**
     * Next page to request, starting at 1. It advances only after a non-empty page.
     */
    private int page = 1;
    /**
     * False until the first page succeeds, so scroll events before that do nothing. Once an empty
     * page or any failure sets it false, nothing sets it true again, so paging stops for the rest
     * of this screen.
     */
    private boolean loadMore = false;
    /**
     * Set when a request starts and cleared in onFinished. onScroll fires many times per gesture,
     * and without this flag each call could request the same page again.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("我的评价");
        User user = ((Myapplication) getApplication()).getLoginUser();
        if (user == null) {
            ToastUtil.showToast("请登录", this);
            finish();
            return;
        }
        mid = user.getMid();
        adapter = new CommentAdapter(this, new ArrayList<CommentsRet.Comment>());
        comment_list.setAdapter(adapter);
        //滑到底部加载下一页
        comment_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The bottom is reached when the first visible index plus the visible count covers
                // every item. For example, rows 12 to 19 of 20 give 12 + 8 >= 20.
                if (loadMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    getcomments();
                }
            }
        });
        getcomments();
    }

    @Event(value = R.id.a_back, type = View.OnClickListener.class)
    private void back(View view) {
        finish();
    }

    private void getcomments() {
        loading = true;
        RequestParams params = new RequestParams("http://shop.example/?api/getusercomments/API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("page", page);
        x.http().post(params, new Callback.CommonCallback<CommentsRet>() {
            @Override
            public void onSuccess(CommentsRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", MyCommentActivity.this);
                    loadMore = false;
                } else if (result.getRet() == 1) {
                    // An empty or missing list on page 1 means there are no comments; on a later
                    // page it only ends the paging.
                    if (result.getData() == null || result.getData().size() == 0) {
                        if (page == 1) {
                            ToastUtil.showToast("暂无评价", MyCommentActivity.this);
                        }
                        loadMore = false;
                    } else {
                        // Rows are appended, not replaced, so the list grows page by page.
                        adapter.addAll(result.getData());
                        adapter.notifyDataSetChanged();
                        page++;
                        loadMore = true;
                    }
                } else {
                    loadMore = false;
                    ToastUtil.showToast(result.getMsg(), MyCommentActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadMore = false;
                ToastUtil.showToast("网络错误，请检查网络连接", MyCommentActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                loading = false;
            }
        });
    }

    //多张图片以 ";;;" 分隔
    private static String[] split(String pictures) {
        // Null or blank gives an empty array, so callers can loop without checks. For example,
        // "a.jpg;;;b.jpg" gives two entries.
        if (pictures == null || pictures.trim().equals("")) {
            return new String[0];
        }
        return pictures.split(";;;");
    }

    //time 为秒级时间戳
    private static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        try {
            // Seconds are multiplied by 1000 because Date takes milliseconds. The format uses the
            // device's default time zone.
            long seconds = Long.parseLong(time.trim());
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
        } catch (NumberFormatException e) {
            // Text that is not a whole number is shown unchanged.
            return time;
        }
    }

    /**
     * Always five characters: n filled stars, then empty ones. For example, 3 gives ★★★☆☆; 0 or
     * less gives all empty, and 5 or more gives all filled.
     */
    private static String stars(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            sb.append(i < n ? "★" : "☆");
        }
        return sb.toString();
    }

    static class CommentAdapter extends ArrayAdapter<CommentsRet.Comment> {
        private ImageLoader imageLoader;

        CommentAdapter(Context context, List<CommentsRet.Comment> list) {
            super(context, R.layout.item_comment, list);
            imageLoader = ImageLoadWrap.getImageLoader(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per inflated row and kept in a ViewHolder on the tag, which
            // recycled rows reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_comment, parent, false);
                holder = new ViewHolder();
                holder.picture = (ImageView) convertView.findViewById(R.id.comment_picture);
                holder.name = (TextView) convertView.findViewById(R.id.comment_name);
                holder.star = (TextView) convertView.findViewById(R.id.comment_star);
                holder.content = (TextView) convertView.findViewById(R.id.comment_content);
                holder.images = (LinearLayout) convertView.findViewById(R.id.comment_images);
                holder.time = (TextView) convertView.findViewById(R.id.comment_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CommentsRet.Comment comment = getItem(position);
            holder.name.setText(comment.getName());
            holder.star.setText("物流 " + stars(comment.getStar1()) + "  服务 " + stars(comment.getStar2()));
            holder.content.setText(comment.getContent());
            holder.time.setText(formatTime(comment.getTime()));
            String[] pictures = split(comment.getPicture());
            // Cleared first, so a recycled row does not keep the previous comment's image while
            // the new one loads or when there is none.
            holder.picture.setImageDrawable(null);
            if (pictures.length > 0) {
                // Only the first entry of the picture list is used here.
                imageLoader.displayImage(pictures[0], holder.picture);
            }
            // The thumbnail strip is rebuilt on each bind, since a recycled row may still hold
            // another comment's images.
            holder.images.removeAllViews();
            // Converts 70 dp to pixels. For example, density 2.0 gives 140 px squares with a 14 px
            // right margin.
            int size = (int) (70 * getContext().getResources().getDisplayMetrics().density);
            for (String image : split(comment.getImages())) {
                ImageView img = new ImageView(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.rightMargin = size / 10;
                img.setLayoutParams(lp);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.images.addView(img);
                imageLoader.displayImage(image, img);
            }
            // Hidden when the comment has no images, so an empty strip takes no space.
            holder.images.setVisibility(holder.images.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }

        static class ViewHolder {
            ImageView picture;
            TextView name;
            TextView star;
            TextView content;
            LinearLayout images;
            TextView time;
        }
    }
}
