/*
 * Shows the logged-in member's orders in a list with five status tabs, fetched over HTTP with
 * xUtils and paged through a SmartRefreshLayout. onCreate takes the starting tab from the intent's
 * "type" extra, sends users with no login to LoginActivity, and makes the first request; after
 * that, tab clicks reset the page and request again. getNotPayOrder serves the unpaid tab (status
 * 1) with one unpaged request, while getUserOrder and loadNews query the other statuses by page.
 * The field types holds the status last requested and newsQueryPage holds the next page, and both
 * pull-to-refresh and load-more read them to decide which request to repeat.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.MyOrderAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Order;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.OrderssRet;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.widget.SmartScrollView;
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

@ContentView(R.layout.activity_my_order1)
public class MyOrder1Activity extends BaseActivity {
    @ViewInject(R.id.my_ordder_list)
    private ListView my_ordder_list;

    @ViewInject(R.id.text_color1)
    private TextView text_color1;

    @ViewInject(R.id.text_color2)
    private TextView text_color2;//待付款

    @ViewInject(R.id.text_color3)
    private TextView text_color3;

    @ViewInject(R.id.text_color4)
    private TextView text_color4;

    @ViewInject(R.id.text_color5)
    private TextView text_color5;


    @ViewInject(R.id.a_title)
    private TextView a_title;



    /**
     * Shared by all three request methods: getNotPayOrder and getUserOrder replace its contents,
     * while loadNews appends on load-more.
     */
    public MyOrderAdapter myOrderAdapter;

    /**
     * Backing list handed to the adapter; after setup it is changed only through adapter calls.
     */
    private List<Order> list;

    /**
     * Member id of the logged-in user, sent as the "mid" parameter on every order request.
     */
    private int mid;

    /**
     * The initial 1 does not survive, because onCreate overwrites it with the "type" extra, which
     * falls back to 0 (the first tab) when absent.
     */
    private int type  =1;


    // SRF
    @ViewInject(R.id.scrol)
    private SmartScrollView sview;
    @ViewInject(R.id.smart_refresh)
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Request kinds for loadNews: INIT and REFRESH both restart at page 1, and only REFRESH and
     * LOAD_MORE close a SmartRefreshLayout animation in onFinished.
     */
    private static final int INIT = 0x001;
    private static final int REFRESH = 0x002;
    private static final int LOAD_MORE = 0x003;

    /**
     * Status of the most recent request, set by getNotPayOrder (1) or getUserOrder; refresh and
     * load-more use it to pick the endpoint, and 1 means the unpaged unpaid list.
     */
    private int types;


    /**
     * Next page to ask for, advanced only after a successful ret 1 reply. For example, a tab click
     * sets it to 1, getUserOrder fetches page 1 and moves it to 2, and the next load-more requests
     * page 2.
     */
    private int newsQueryPage = 1;// 记录当前页数


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("我的订单");

        // The same value drives both the highlighted tab and the first request, so the tab index
        // doubles as the order status code.
        type =getIntent().getIntExtra("type",0);
        clear(type);

        final Myapplication myapplication = (Myapplication) getApplication();
        User user = myapplication.getLoginUser();
        // Without a login the activity only redirects and finishes, so the adapter and the refresh
        // listeners are never set up.
        if (user ==null){
            Intent intent2 = new Intent();
            intent2.setClass(MyOrder1Activity.this,LoginActivity.class);
            startActivity(intent2);
            finish();

        }else {
            mid = user.getMid();

            list = new ArrayList<>();

            myOrderAdapter = new MyOrderAdapter(this,R.layout.my_ordder_list,list,mid);

            my_ordder_list.setAdapter(myOrderAdapter);

            // Status 1 has its own endpoint; every other tab goes through the paged getUserOrder.
            if (type==1){
                getNotPayOrder();
            }else {
                getUserOrder(type);
            }

            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(final RefreshLayout refreshlayout) {
                    // The re-request starts after 1500 ms, and the spinner is stopped by the
                    // request's onFinished (finishRefresh in getNotPayOrder or loadNews).
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (types ==1){
                                getNotPayOrder();
                            }else {
                                loadNews(REFRESH);
                            }
                        }
                    }, 1500);
                }
            });

            sview.setVerticalScrollBarEnabled(false);

            smartRefreshLayout.setEnableFooterTranslationContent(false);
            smartRefreshLayout.setDisableContentWhenLoading(true);// 正在加载时是否可以使用内容视图.
            smartRefreshLayout.setDisableContentWhenRefresh(true);
            smartRefreshLayout.setEnableAutoLoadmore(true);//是否启用列表惯性滑动到底部时自动加载更多
            smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
                @Override
                public void onLoadmore(final RefreshLayout refreshlayout) {
                    // The unpaid list has no further pages, so the footer is simply closed after
                    // 1000 ms without a request.
                    if (types ==1){
                        smartRefreshLayout.finishLoadmore(1000);
                    }else {
                        loadNews(LOAD_MORE);
                    }
                }
            });
        }
    }
        /**
         * Each tab resets the page to 1 before requesting, so switching tabs never continues the
         * previous tab's paging.
         */
        @Event({R.id.text_color1, R.id.text_color2,
            R.id.text_color3, R.id.text_color4,
            R.id.text_color5, R.id.a_back})
        private void onClick(View view){
        switch (view.getId()){
            case R.id.text_color1:
                newsQueryPage =1;
                clear(0);
                getUserOrder(0);
                break;
            case R.id.text_color2:
                newsQueryPage =1;
                clear(1);
                getNotPayOrder();
                break;
            case R.id.text_color3:
                newsQueryPage =1;
                clear(2);
                getUserOrder(2);
                break;
            case R.id.text_color4:
                newsQueryPage =1;
                clear(3);
                getUserOrder(3);
                break;
            case R.id.text_color5:
                newsQueryPage =1;
                clear(4);
                getUserOrder(4);
                break;
            case R.id.a_back:
                finish();
                break;
        }
    }

    //  初始化选项
    private void clear(int type) {
        // All five tabs go back to the normal color first so that only the one chosen below turns
        // red; a value outside 0–4 leaves none highlighted.
        text_color1.setTextColor(getResources().getColor(R.color.text));
        text_color2.setTextColor(getResources().getColor(R.color.text));
        text_color3.setTextColor(getResources().getColor(R.color.text));
        text_color4.setTextColor(getResources().getColor(R.color.text));
        text_color5.setTextColor(getResources().getColor(R.color.text));

        switch (type){
            case 0:
                text_color1.setTextColor(getResources().getColor(R.color.red));
                break;
            case 1:
                text_color2.setTextColor(getResources().getColor(R.color.red));
                break;
            case 2:
                text_color3.setTextColor(getResources().getColor(R.color.red));
                break;
            case 3:
                text_color4.setTextColor(getResources().getColor(R.color.red));
                break;
            case 4:
                text_color5.setTextColor(getResources().getColor(R.color.red));
                break;
        }

    }


    // 网络请求 加载更多
    public void loadNews(final int type){
        // Requests the status in types rather than its own argument, which is the request kind
        // (INIT, REFRESH or LOAD_MORE).
        RequestParams params = new RequestParams("http://api.shop.example/?api/getUserOrder/API_KEY_PLACEHOLDER/11/");
        // Only LOAD_MORE keeps the current page number, so its results continue where the list
        // ends.
        if (type == REFRESH || type == INIT) {
            newsQueryPage = 1;
        }
        params.addParameter("mid",mid);
        params.addParameter("status",types);
        params.addParameter("page",newsQueryPage);

        x.http().post(params, new Callback.CommonCallback<OrderssRet>() {
            @Override
            public void onSuccess(OrderssRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", MyOrder1Activity.this);
                } else {
                    // A ret 0 reply empties the list on refresh, but on load-more it keeps the
                    // rows already shown and only reports that there is no more.
                    if (result.getRet() == 0) {
                        if (type == REFRESH || type == INIT) {
                        myOrderAdapter.clear();

                    }
                        ToastUtil.showToast("已无更多", MyOrder1Activity.this);

                    } else if (result.getRet() == 1) {
                        if (type == REFRESH || type == INIT) {
                            myOrderAdapter.clear();
                        }
                        // An empty page still reaches addAll below, which then adds nothing, and
                        // the page counter still advances.
                        if (result.getOrders().size() ==0){
                            ToastUtil.showToast("已无更多", MyOrder1Activity.this);
                    }

                    List<Order> orders =  result.getOrders();
                        myOrderAdapter.addAll(orders);
                        myOrderAdapter.notifyDataSetChanged();
                        // Because the counter moves only on success, a failed load-more asks for
                        // the same page again next time.
                        newsQueryPage++;
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络连接失败，请稍后再试", MyOrder1Activity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // INIT ends no animation, because no refresh or load-more gesture started one.
                if (type != INIT) {
                    if (type == LOAD_MORE) {
                        smartRefreshLayout.finishLoadmore(100);
                    } else if (type == REFRESH) {
                        smartRefreshLayout.finishRefresh();
                    }
                }

            }
        });
    }
    // 待付款
    public void getNotPayOrder(){
        // Set before the request is sent, so a pull-to-refresh made after this call repeats the
        // unpaid request.
        types = 1;
        RequestParams params = new RequestParams("http://api.shop.example/?api/getNotPayOrder/API_KEY_PLACEHOLDER/11/");
        params.addParameter("mid",mid);
        x.http().post(params, new Callback.CommonCallback<OrderssRet>() {
            @Override
            public void onSuccess(OrderssRet result) {
                if (result == null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",MyOrder1Activity.this);
                }else {
                    if (result.getRet() ==0){
                        ToastUtil.showToast(result.getMsg(),MyOrder1Activity.this);
                        myOrderAdapter.clear();
                        myOrderAdapter.notifyDataSetChanged();
                    }else if (result.getRet() ==1){
                        // The whole list is replaced because this endpoint returns all unpaid
                        // orders at once.
                        myOrderAdapter.clear();
                        myOrderAdapter.addAll(result.getOrders());
                        myOrderAdapter.notifyDataSetChanged();
                        newsQueryPage++;
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络连接失败，请稍后再试",MyOrder1Activity.this);
                // On failure the list is emptied so that orders from the previously selected tab
                // do not stay on screen.
                myOrderAdapter.clear();
                myOrderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Called whether the request came from pull-to-refresh or from a tab click or
                // onCreate.
                smartRefreshLayout.finishRefresh();
            }
        });


    }

    // 用户订单
    public void getUserOrder(int type){
        // Recording the status here lets load-more continue this tab through loadNews.
        types = type;
        RequestParams params = new RequestParams("http://api.shop.example/?api/getUserOrder/API_KEY_PLACEHOLDER/11/");
        params.addParameter("mid",mid);
        params.addParameter("status",type);
        params.addParameter("page",newsQueryPage);

        x.http().post(params, new Callback.CommonCallback<OrderssRet>() {
            @Override
            public void onSuccess(OrderssRet result) {
                if (result ==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",MyOrder1Activity.this);
                }else {
                    if (result.getRet() ==0){
                        ToastUtil.showToast(result.getMsg(),MyOrder1Activity.this);
                        myOrderAdapter.clear();
                        myOrderAdapter.notifyDataSetChanged();
                    }else if (result.getRet() ==1){
                        // The contents are replaced because this loads the first page of a tab;
                        // later pages arrive through loadNews and are appended.
                        myOrderAdapter.clear();
                        myOrderAdapter.addAll(result.getOrders());
                        myOrderAdapter.notifyDataSetChanged();
                        newsQueryPage++;
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络连接失败，请稍后再试",MyOrder1Activity.this);
                myOrderAdapter.clear();
                myOrderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            // No animation is closed here, because this method is only called from onCreate and
            // tab clicks.
            @Override
            public void onFinished() {

            }
        });

    }


}
