/*
 * Paged list of the logged-in user's commission records, with pull-down refresh and pull-up
 * load-more. init redirects to login when no user is logged in; otherwise it attaches an empty
 * adapter, sets the list labels and refresh listener, then loads the first page. getrebate is the
 * single fetch path: INIT and REFRESH reset to page 1 and empty the list, LOAD_MORE requests the
 * next page. loadMore gates the footer: it is cleared when a request starts and set again only
 * when a page comes back with rows.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.RebateAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Rebate;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.RebatesRet;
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

/**
 * 返佣明细界面
 */
@ContentView(R.layout.activity_rebate_detail)
public class RebateDetailActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;

    @ViewInject(R.id.rebatelist)
    private PullToRefreshListView listView;

    private RebateAdapter adapter;
    private int mid;

    /**
     * 是否可以继续加载数据
     */
    private boolean loadMore = false;
    /**
     * 下拉刷新初始参数(重置)  为1
     */
    private final static int INIT = 0x01;
    /**
     * 下拉刷新   为2
     */
    private final static int REFRESH = 0x02;
    /**
     * 上拉加载更多  为3
     */
    private final static int LOAD_MORE = 0x03;

    /**
     * 加载的页数
     */
    private int newsQueryPage=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        User user = ((Myapplication) getApplication()).getLoginUser();
        if (user == null) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            title.setText("返佣明细");
            // The list starts empty and is filled only by getrebate.
            List<Rebate> newsList = new ArrayList<>();
            adapter = new RebateAdapter(this, R.layout.item_rebate_layout, newsList);
            listView.setAdapter(adapter);

            mid = user.getMid();


            // BOTH enables the header gesture for refresh and the footer gesture for loading more.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            // The (true, false) proxy labels the header and the (false, true) proxy labels the
            // footer.
            listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");// 下拉刷新
            listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
            listView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
            listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");// 上拉加载更多
            listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
            listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Header and footer are checked separately; each schedules its work 500 ms
                    // later on the list's handler.
                    if (refreshView.isShownHeader()) {
                        // 下拉刷新
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 请求期间不再加载更多
                                loadMore = false;
                                getrebate(REFRESH);
                            }
                        }, 500);
                    }

                    if (refreshView.isShownFooter()) {
                        // 上拉加载更多
                        if (loadMore) {
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 请求期间不再加载更多
                                    loadMore = false;
                                    getrebate(LOAD_MORE);

                                }
                            }, 500);
                        } else {
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast("没有更多数据了",RebateDetailActivity.this);
                                    listView.onRefreshComplete();
                                }
                            }, 500);
                        }
                    }
                }
            });
            getrebate(INIT);
        }
    }

    /**
     * 获取返佣明细
     */
    private void getrebate(final int type){
        // For INIT and REFRESH the page resets and the list empties before the request, so the
        // first page replaces the old rows instead of being appended.
        if (type==INIT||type==REFRESH){
            newsQueryPage=1;// 重置查询页组
            adapter.clear();// 移除所有
            adapter.notifyDataSetChanged();// 下拉刷新时刷新
        }
        if(type==INIT){//初始化清空列表
            adapter.clear();// 移除所有
            adapter.notifyDataSetChanged();
        }

        RequestParams params=new RequestParams("http://shop.example/?api/agentgetrewardrecord/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);
        params.addParameter("page",newsQueryPage);
        // Ten rows are asked for per page.
        params.addParameter("pagesize",10);
        x.http().get(params, new Callback.CommonCallback<RebatesRet>() {
            @Override
            public void onSuccess(RebatesRet result) {
                if (result==null){
                    loadMore = false;
                    ToastUtil.showToast("网络连接失败，请稍后再试",RebateDetailActivity.this);
                    return;
                }
                if (result.getRet()==0){
                    loadMore = false;
                    ToastUtil.showToast(result.getMsg(),RebateDetailActivity.this);
                }
                if(result.getRet()==1){
                    // An empty page leaves the list unchanged and turns loadMore off, so later
                    // footer pulls only show the toast.
                    if (result.getList()==null||result.getList().size()==0){
                        ToastUtil.showToast("没有更多数据了",RebateDetailActivity.this);
                        loadMore = false;
                        listView.onRefreshComplete();
                    }else{
                        // Rows are appended, the page counter advances and load-more is enabled
                        // again.
                        adapter.addAll(result.getList());
                        adapter.notifyDataSetChanged();
                        newsQueryPage++;
                        loadMore = true;
                    }
                }else {
                    loadMore = false;
                    ToastUtil.showToast(result.getMsg(),RebateDetailActivity.this);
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
                // onFinished is xUtils' last callback after success, error or cancellation, so the
                // refresh indicator is closed in every case.
                listView.onRefreshComplete();
            }
        });

    }

}
