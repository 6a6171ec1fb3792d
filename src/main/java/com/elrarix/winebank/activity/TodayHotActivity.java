/*
 * Shows a paged news list. The first page loads on start, a pull-down refresh reloads page 1 after
 * a 1.5-second delay, and reaching the bottom loads the next page. getnews shares one page counter
 * across all three paths, and tapping an item opens its url in WebViewActivity. Without a login
 * user, the screen sends the user to LoginActivity and closes.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.TodayHotAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.TodayHot;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.TodayHotRet;
import com.elrarix.winebank.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_today_hot)
public class TodayHotActivity extends BaseActivity {
    @ViewInject(R.id.hot_list)
    private ListView listView;
    @ViewInject(R.id.a_back)
    private ImageView back;
    /**
     * Starts with an empty list; getnews clears it on INIT and REFRESH and appends each page with
     * result code 1.
     */
    private TodayHotAdapter adapter;
    private int mid;
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;
    private boolean loadMore = false;
    /**
     * Next page to request. It is reset to 1 for INIT and REFRESH and raised by one after each
     * page with result code 1.
     */
    private int newsQueryPage = 1;
    @ViewInject(R.id.smart_layout)
    private SmartRefreshLayout smartRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        User user = ((Myapplication) getApplication()).getLoginUser();
        if (user == null) {
            Intent intent = new Intent();
            intent.setClass(TodayHotActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mid = user.getMid();
            List<TodayHot> list = new ArrayList<TodayHot>();
            adapter = new TodayHotAdapter(this, R.layout.item_today_hot, list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from the adapter at the tapped position, and its url is the
                    // page WebViewActivity loads.
                    TodayHot todayHot = (TodayHot) parent.getAdapter().getItem(position);
                    Intent intent = new Intent();
                    intent.setClass(TodayHotActivity.this, WebViewActivity.class);
                    intent.putExtra("url", todayHot.getUrl());
                    intent.putExtra("title", "今日热点");
                    startActivity(intent);
                }
            });
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    // The refresh request starts only 1.5 seconds after the pull; the header keeps
                    // spinning until finishRefresh runs in getnews.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getnews(REFRESH);
                        }
                    }, 1500);
                }
            });
            smartRefreshLayout.setEnableFooterTranslationContent(false);//是否上拉Footer的时候向上平移列表或者内容
            smartRefreshLayout.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作
            smartRefreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
            smartRefreshLayout.setEnableAutoLoadmore(true);//是否启用列表惯性滑动到底部时自动加载更多
            smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
                @Override
                public void onLoadmore(RefreshLayout refreshlayout) {
                    // Load more uses the current page counter, which a refresh resets.
                    getnews(LOAD_MORE);
                }
            });
            // The first load uses INIT, which clears the list and fetches page 1 but leaves the
            // refresh header and footer untouched.
            getnews(INIT);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Requests 10 items per page for the current user. For example, after INIT loads page 1 the
     * counter is 2, so the next load more asks for page 2 and then sets the counter to 3.
     */
    public void getnews(final int type) {
        RequestParams requestParams = new RequestParams("http://api.service.example/?api/getnewslist/API_KEY_PLACEHOLDER/11/");
        if (type == INIT || type == REFRESH) {
            newsQueryPage = 1;
        }
        requestParams.addParameter("page", newsQueryPage);
        requestParams.addParameter("pagesize", 10);
        requestParams.addParameter("mid", mid);
        x.http().get(requestParams, new Callback.CommonCallback<TodayHotRet>() {
            @Override
            public void onSuccess(TodayHotRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", TodayHotActivity.this);
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), TodayHotActivity.this);
                } else if (result.getRet() == 1) {
                    // A fresh load replaces the shown items instead of adding to them.
                    if (type == REFRESH || type == INIT) {
                        adapter.clear();
                    }
                    // An empty page still shows the notice and still raises the counter, so the
                    // next load asks for the page after it.
                    if (result.getNewslist().size() == 0) {
                        ToastUtil.showToast("已无更多产品", TodayHotActivity.this);
                    }
                    adapter.addAll(result.getNewslist());
                    adapter.notifyDataSetChanged();
                    newsQueryPage++;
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
                // Ends the footer animation after a 1000 ms delay for loads, ends the header for
                // refreshes and does nothing after INIT. This also runs when the request fails.
                if (type == LOAD_MORE) {
                    smartRefreshLayout.finishLoadmore(1000);
                } else if (type == REFRESH) {
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
    }
}
