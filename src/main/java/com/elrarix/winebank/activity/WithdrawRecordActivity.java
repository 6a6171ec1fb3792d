/*
 * Shows the logged-in member's withdrawal records as a paged list, fetched ten at a time with
 * xUtils HTTP GET requests. init checks for a login user, wires up the pull-to-refresh list and
 * starts the first load. A header pull reloads from page 1, and a footer pull fetches the next
 * page. newsQueryPage and loadMore carry paging state between getrecord and its asynchronous
 * callback. The page number moves on, and loadMore becomes true, only after a non-empty page
 * arrives.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.RecordAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.Withdraw;
import com.elrarix.winebank.bean.ret.WithdrawsRet;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.widget.pulltorefreshold.PullToRefreshBase;
import com.elrarix.winebank.widget.pulltorefreshold.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_withdraw_record)
public class WithdrawRecordActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.record_list)
    private PullToRefreshListView listView;
    private RecordAdapter adapter;
    private int mid;
    /**
     * Request kinds for getrecord: INIT and REFRESH restart from page 1 and clear the list, while
     * LOAD_MORE appends the next page.
     */
    private static final int INIT = 1, REFRESH = 2, LOAD_MORE = 3;
    /**
     * True only after the last request returned a non-empty page; footer pulls fetch more only
     * while it is true.
     */
    private boolean loadMore = false;
    /**
     * One-based page number sent with the next request.
     */
    private int newsQueryPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        User user = ((Myapplication)getApplication()).getLoginUser();
        // Without a logged-in user the screen opens the login screen and closes itself, so no
        // request is made without a mid.
        if(user == null){
            Intent intent = new Intent();
            intent.setClass(WithdrawRecordActivity.this,LoginActivity.class);
            startActivity(intent);
            finish();
        }
        else{
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            title.setText("提现记录");
            List<Withdraw> list = new ArrayList<>();
            adapter = new RecordAdapter(WithdrawRecordActivity.this,R.layout.item_withdraw_layout,list);
            listView.setAdapter(adapter);
            mid = user.getMid();
            // BOTH enables the header pull (refresh) and the footer pull (load more); the proxies
            // below label the header with (true, false) and the footer with (false, true).
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
            listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
            listView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
            listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
            listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
            listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (refreshView.isShownHeader()) {
                        // The reload is posted to the list with a 500 ms delay, so it runs later
                        // on the UI thread rather than inside the refresh callback.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadMore = false;
                                getrecord(REFRESH);
                            }
                        }, 500);
                    }
                    if (refreshView.isShownFooter()) {
                        if (loadMore) {
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The flag is cleared before the request, so a second footer
                                    // pull while this one is in flight only shows the "no more
                                    // data" toast instead of asking for the same page twice; a
                                    // non-empty result sets it back to true.
                                    loadMore = false;
                                    getrecord(LOAD_MORE);
                                }
                            }, 500);
                        } else {
                            // No request is made here, so onFinished will not run and the refresh
                            // indicator has to be closed directly.
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast("没有更多数据了", WithdrawRecordActivity.this);
                                    listView.onRefreshComplete();
                                }
                            }, 500);
                        }
                    }

                }
            });
            getrecord(INIT);
        }
    }
    private void getrecord(final int type){
        // Example: after pages 1 and 2 have loaded, newsQueryPage is 3; a header pull resets it to
        // 1 and empties the list before page 1 is requested again.
        if (type == INIT || type == REFRESH) {
            newsQueryPage = 1;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        if(type == INIT){
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        RequestParams params = new RequestParams("http://api.shop.example/?api/getagentcashrecord/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);
        params.addParameter("page", newsQueryPage);
        params.addParameter("pagesize", 10);
        x.http().get(params, new Callback.CommonCallback<WithdrawsRet>() {
            @Override
            public void onSuccess(WithdrawsRet result) {
                if (result == null) {
                    loadMore = false;
                    ToastUtil.showToast("网络连接失败，请稍后再试", WithdrawRecordActivity.this);
                    return;
                }
                // A ret of 1 means success; any other value shows the server message and stops
                // further footer loading.
                if (result.getRet() == 0) {
                    loadMore = false;
                    ToastUtil.showToast(result.getMsg(), WithdrawRecordActivity.this);
                }
                if (result.getRet() == 1) {
                    // An empty or missing cashlist ends paging without touching the list, so
                    // earlier pages stay visible.
                    if (result.getCashlist()==null || result.getCashlist().size() == 0) {
                        ToastUtil.showToast("没有更多数据了",
                                WithdrawRecordActivity.this);
                        loadMore = false;
                        listView.onRefreshComplete();
                    } else {
                        // For INIT and REFRESH the new page replaces whatever the list holds; for
                        // LOAD_MORE it is appended after the earlier pages.
                        if (type == REFRESH || type == INIT) {
                            adapter.clear();
                        }
                        adapter.addAll(result.getCashlist());
                        adapter.notifyDataSetChanged();
                        // Example: a first load with ten records moves newsQueryPage from 1 to 2
                        // and sets loadMore, so the next footer pull requests page 2.
                        newsQueryPage++;
                        loadMore = true;
                    }
                } else {
                    loadMore = false;
                    ToastUtil.showToast(result.getMsg(), WithdrawRecordActivity.this);
                }

            }
            // Failures and cancellations show no message; onFinished still closes the refresh
            // indicator.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
            @Override
            public void onCancelled(CancelledException cex) {

            }
            @Override
            public void onFinished() {
                listView.onRefreshComplete();
            }
        });

    }
}
