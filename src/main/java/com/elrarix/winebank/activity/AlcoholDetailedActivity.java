/*
 * Shows the logged-in user's usable count and a paged list of records, both fetched from the
 * server. The list refreshes through a SmartRefreshLayout. onCreate takes the member id from the
 * application's login user, binds MyBabyAdapter and calls init. init starts the count request and
 * the first page, then wires pull-to-refresh and load-more. All list loads share newsQueryPage.
 * getCowryRecord replaces the adapter contents with the current page. getnews restarts at page 1
 * for refresh or keeps the page for load-more, and appends. Both advance the page after each
 * successful fetch.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.MyBabyAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.CowryRecord;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.CowryRecordRet;
import com.elrarix.winebank.bean.ret.NumsRet;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.widget.MyProgressDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_alcohol_detailed)
public class AlcoholDetailedActivity extends BaseActivity {
    @ViewInject(R.id.a_title)
    private TextView a_title;
    /**
     * Member id of the logged-in user, sent as "mid" with every request on this screen.
     */
    private int mid;
    @ViewInject(R.id.my_baby_number)
    private TextView my_baby_number;
    @ViewInject(R.id.my_baby_list)
    private ListView my_baby_list;
    @ViewInject(R.id.smart_layout)
    private SmartRefreshLayout smartRefreshLayout;
    private MyBabyAdapter myBabyAdapter;
    private List<CowryRecord> list;
    private MyProgressDialog dialog;
    /**
     * Next page to request. It starts at 1 and grows by one after each response with ret 1; for
     * example, the initial load fetches page 1 and leaves 2, so the first load-more asks for page
     * 2.
     */
    private int newsQueryPage = 1;
    /**
     * Request kinds for getnews. They decide whether the page resets, whether the adapter is
     * cleared and which refresh indicator is closed.
     */
    private final static int INIT = 1;
    private final static int REFRESH = 2;
    private final static int LOAD_MORE = 3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("酒宝明细");
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        Myapplication myapplication = (Myapplication) getApplication();
        User user = myapplication.getLoginUser();
        mid = user.getMid();
        list = new ArrayList<>();
        // The list starts empty; rows only arrive through the adapter's clear and addAll calls in
        // the request callbacks.
        myBabyAdapter = new MyBabyAdapter(this, R.layout.my_baby_list, list);//初始化适配器
        my_baby_list.setAdapter(myBabyAdapter);
        init();
    }
    protected void init() {
        // Both requests run at once and share one progress dialog, so whichever finishes first
        // hides it.
        getCowryUsableNum();
        getCowryRecord();
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //刷新数据
                Handler handler = new Handler();
                // The refresh request is posted 1.5 seconds later, and the header stays up until
                // getnews reaches onFinished.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getnews(REFRESH);
                    }
                }, 1500);
            }
        });
        smartRefreshLayout.setEnableFooterTranslationContent(false);//加载更多时内容不随底部布局平移
        smartRefreshLayout.setDisableContentWhenLoading(true);//是否在加载时候禁止内容的手势滑动
        smartRefreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止内容的手势滑动
        smartRefreshLayout.setEnableAutoLoadmore(true);//是否启用列表惯性滑动到底部时自动加载更多
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more keeps the current newsQueryPage and appends what that page returns.
                getnews(LOAD_MORE);
            }
        });
    }
    @Event({R.id.a_back,R.id.my_baby_rule})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.my_baby_rule:
                Intent intent = new Intent(this, UserRulesActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取用户可用酒宝数量
     */
    public void getCowryUsableNum() {
        // Sends only mid. On ret 1 the data's usable_num is written into my_baby_number, and on
        // ret 0 the server's message is shown.
        RequestParams requestParams = new RequestParams("http://api.shop.example/?api/getCowryUsableNum/API_TOKEN/11/");
        requestParams.addParameter("mid",mid);
        dialog.setMsg("获取中...");
        dialog.show();
        x.http().post(requestParams, new Callback.CommonCallback<NumsRet>() {
            @Override
            public void onSuccess(NumsRet numsRet) {
                if (numsRet == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",AlcoholDetailedActivity.this);
                }else {
                    // Only ret 0 and ret 1 are handled; any other code leaves the number
                    // unchanged.
                    if (numsRet.getRet() == 0) {
                        ToastUtil.showToast(numsRet.getMsg(),AlcoholDetailedActivity.this);
                    }else if(numsRet.getRet() == 1) {
                        my_baby_number.setText(String.valueOf(numsRet.getData().getUsable_num()));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                ToastUtil.showToast("网络错误，请检查网络连接",AlcoholDetailedActivity.this);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 获取酒宝获取使用记录
     */
    public void getCowryRecord() {
        // Requests page newsQueryPage at 15 rows and, on success, replaces every row in the
        // adapter rather than appending.
        RequestParams requestParams = new RequestParams("http://api.shop.example/?api/getCowryRecord/API_TOKEN/11/");
        requestParams.addParameter("mid",mid);
        requestParams.addParameter("page",newsQueryPage);
        requestParams.addParameter("showNum",15);
        dialog.setMsg("获取中...");
        dialog.show();
        x.http().post(requestParams, new Callback.CommonCallback<CowryRecordRet>() {
            @Override
            public void onSuccess(CowryRecordRet cowryRecordRet) {
                if (cowryRecordRet == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",AlcoholDetailedActivity.this);
                }else {
                    if (cowryRecordRet.getRet() == 0) {
                        ToastUtil.showToast("暂无数据",AlcoholDetailedActivity.this);
                    }else if(cowryRecordRet.getRet() == 1) {
                        myBabyAdapter.clear();
                        myBabyAdapter.addAll(cowryRecordRet.getData());
                        myBabyAdapter.notifyDataSetChanged();
                        // Advancing here lets the first load-more continue from the next page:
                        // after page 1 succeeds, newsQueryPage becomes 2.
                        newsQueryPage++;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                ToastUtil.showToast("网络错误，请检查网络连接",AlcoholDetailedActivity.this);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }
    private void getnews(final int type) {
        // Same endpoint and paging fields as getCowryRecord, but sent as GET and without the
        // dialog. type decides paging, clearing and which indicator to stop.
        RequestParams requestParams = new RequestParams("http://api.shop.example/?api/getCowryRecord/API_TOKEN/11/");
        // INIT and REFRESH restart at page 1, while LOAD_MORE keeps the page left by the last
        // successful fetch.
        switch (type) {
            case INIT:
                newsQueryPage = 1;
                break;
            case REFRESH:
                newsQueryPage = 1;
                break;
            case LOAD_MORE:
                break;
        }
        requestParams.addParameter("mid",mid);
        requestParams.addParameter("page",newsQueryPage);
        requestParams.addParameter("showNum",15);
        x.http().get(requestParams, new Callback.CommonCallback<CowryRecordRet>() {
            @Override
            public void onSuccess(CowryRecordRet cowryRecordRet) {
                if (cowryRecordRet == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",AlcoholDetailedActivity.this);
                }else {
                    if (cowryRecordRet.getRet() == 0) {
                        ToastUtil.showToast("暂无数据",AlcoholDetailedActivity.this);
                    }else if(cowryRecordRet.getRet() == 1) {
                        // The adapter is cleared only once a successful response arrives, so the
                        // old rows stay on screen until new ones are ready.
                        switch (type) {
                            case INIT:
                                myBabyAdapter.clear();
                                break;
                            case REFRESH:
                                myBabyAdapter.clear();
                                break;
                            case LOAD_MORE:
                                break;
                        }
                        // An empty page is still added and still advances the page. For example,
                        // an empty page 3 leaves newsQueryPage at 4 for the next load-more.
                        if (cowryRecordRet.getData().size() == 0) {
                            ToastUtil.showToast("已无更多",AlcoholDetailedActivity.this);
                        }
                        myBabyAdapter.addAll(cowryRecordRet.getData());
                        newsQueryPage++;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Closing the indicators in onFinished stops them after success, error or cancel
                // alike. finishLoadmore(1000) delays the close by one second.
                switch (type) {
                    case INIT:
                        break;
                    case REFRESH:
                        smartRefreshLayout.finishRefresh();
                        break;
                    case LOAD_MORE:
                        smartRefreshLayout.finishLoadmore(1000);
                        break;
                }
            }
        });
    }
}
