/*
 * Shows the sales order whose order number arrives in the intent extra code. init checks for a
 * logged-in user, binds an empty OrderAdapter to a non-scrolling list and calls getorder. getorder
 * queries the server by member id and order number and fills the adapter from the response.
 * Without a logged-in user it opens LoginActivity and finishes before any request is made.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.OrderAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.OrderInfo;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.OrdersRet;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_single_order)
public class SingleOrderActivity extends BaseActivity {

	@ViewInject(R.id.a_back)
	private ImageView back;
	@ViewInject(R.id.a_title)
	private TextView title;
	@ViewInject(R.id.order_list)
	private NoScrollListView listView;
	private String code;// 订单号
	private int mid;
	private OrderAdapter adapter;
	private final static int INIT = 1;// 首页或刷新
	private final static int REFRESH = 2;// 刷新
	private final static int LOAD_MORE = 3;// 加载更多
	private boolean loadMore = false;
	/**
	 * Never changes here, so every request asks for the first page.
	 */
	private int newsQueryPage = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init(){
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("销售订单");
		User user = ((Myapplication) getApplication()).getLoginUser();
		if(user==null){
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		mid = user.getMid();
		// Null if the extra is missing; the value is sent unchanged as the ordercode parameter.
		code = getIntent().getStringExtra("code");
		List<OrderInfo> list = new ArrayList<OrderInfo>();
		adapter = new OrderAdapter(this,R.layout.item_order_layout,list);
		listView.setAdapter(adapter);
		getorder();
	}

	private void getorder(){
		RequestParams params = new RequestParams(
				"http://shop.example/?api/agentgetorder/YOUR_API_KEY/11/");
		params.addParameter("mid",mid);
		params.addParameter("page",newsQueryPage);
		// Requests the first page of up to 5 orders matching the code.
		params.addParameter("pagesize",5);
		params.addParameter("ordercode", code);
		x.http().get(params, new Callback.CommonCallback<OrdersRet>() {
			@Override
			public void onSuccess(OrdersRet result) {
				// A null result is reported the same way as a network failure.
				if(result == null){
					ToastUtil.showToast("网路连接失败，请稍后再试",SingleOrderActivity.this);
					return;
				}
				if(result.getRet() == 0){
					ToastUtil.showToast(result.getMsg(),SingleOrderActivity.this);
				}
				if(result.getRet() == 1){
					// A ret of 1 with a missing or empty list only shows a no-more-data toast and
					// leaves the adapter as it is.
					if (result.getOrders() == null||result.getOrders().size() == 0) {
						ToastUtil.showToast("没有更多数据了",SingleOrderActivity.this);
					} else {
						// Clearing first means the list shows exactly the returned orders, even if
						// the request is answered again.
						adapter.clear();
						adapter.addAll(result.getOrders());
						adapter.notifyDataSetChanged();
					}
				} else {
					ToastUtil.showToast(result.getMsg(),SingleOrderActivity.this);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtil.showToast("网路连接失败，请稍后再试",SingleOrderActivity.this);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
}
