/*
 * Lists orders page by page, filtered by the "type" extra, which both picks the title and is sent
 * to the server. onCreate checks login, binds an empty OrderAdapter and requests page 1, and a
 * scroll listener requests the next page once the last row becomes visible. The loading and
 * loadMore flags are shared between the listener and the getorder callback. They keep one request
 * in flight at a time and stop paging after an empty page, an error or a failed reply. Each
 * non-empty page is appended and advances page by one.
 */
package com.elrarix.winebank.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.OrderAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.OrderInfo;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.OrdersRet;
import com.elrarix.winebank.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 酒庄订单：extra "type" 0 全部，1 待发货，2 待收货，3 已完成
 */
@ContentView(R.layout.activity_winery_order)
public class WineryOrderActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.order_list)
    private ListView order_list;

    private OrderAdapter adapter;
    private int mid;
    private int type;
    /**
     * Next page to request, starting at 1. It advances only after a non-empty page is appended, so
     * a failed request does not skip a page.
     */
    private int page = 1;
    /**
     * True only after a page has returned orders. Until then, scrolling does not fetch.
     */
    private boolean loadMore = false;
    /**
     * Set before each request and cleared in onFinished, which xUtils calls after success, error
     * or cancel.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        // Any value other than 1 to 3 gets the default title, but the raw value is still sent as
        // the filter.
        switch (type) {
            case 1:
                title.setText("待发货");
                break;
            case 2:
                title.setText("待收货");
                break;
            case 3:
                title.setText("已完成");
                break;
            default:
                title.setText("全部订单");
                break;
        }
        User user = ((Myapplication) getApplication()).getLoginUser();
        if (user == null) {
            ToastUtil.showToast("请登录", this);
            finish();
            return;
        }
        mid = user.getMid();
        List<OrderInfo> list = new ArrayList<>();
        adapter = new OrderAdapter(this, R.layout.item_order_layout, list);
        order_list.setAdapter(adapter);
        //滑到底部加载下一页
        order_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires on every scroll callback, so both flags are needed. For example,
                // with 10 rows, the first visible at 6 and 4 visible, 6+4 >= 10 triggers one load,
                // and loading blocks repeats until that reply finishes. totalItemCount > 0 keeps
                // an empty list from triggering a load.
                if (loadMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    getorder();
                }
            }
        });
        // Initial load of page 1. loadMore starts false, so only this call fetches until it
        // succeeds.
        getorder();
    }

    @Event(value = R.id.a_back, type = View.OnClickListener.class)
    private void back(View view) {
        finish();
    }

    private void getorder() {
        loading = true;
        RequestParams params = new RequestParams("http://shop.example/?api/winerygetorder/API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("type", type);
        params.addParameter("page", page);
        x.http().post(params, new Callback.CommonCallback<OrdersRet>() {
            @Override
            public void onSuccess(OrdersRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", WineryOrderActivity.this);
                    loadMore = false;
                } else if (result.getRet() == 1) {
                    // An empty page ends paging. The no-orders toast appears only when the very
                    // first page is empty.
                    if (result.getOrders() == null || result.getOrders().size() == 0) {
                        if (page == 1) {
                            ToastUtil.showToast("暂无订单", WineryOrderActivity.this);
                        }
                        loadMore = false;
                    } else {
                        adapter.addAll(result.getOrders());
                        adapter.notifyDataSetChanged();
                        // For example, after page 1 is appended, page becomes 2 and the next
                        // scroll to the bottom requests it.
                        page++;
                        loadMore = true;
                    }
                } else {
                    loadMore = false;
                    ToastUtil.showToast(result.getMsg(), WineryOrderActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Clearing loadMore stops further scroll-triggered loads after an error.
                loadMore = false;
                ToastUtil.showToast("网络错误，请检查网络连接", WineryOrderActivity.this);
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
}
