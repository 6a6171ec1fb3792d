/*
 * Shows the user's balance and balance record history, with pull-to-refresh and load-more paging,
 * plus buttons to the recharge and withdrawal screens. onCreate shows the balance passed in the
 * intent, prepares a progress dialog and binds the record adapter. Each onResume resets paging,
 * refreshes the balance with getbalanceandcowy, reloads page 1 of records with balancegetrecord
 * and wires the refresh layout. Pull-to-refresh and load-more go through getnews, which shares
 * newsQueryPage with balancegetrecord. my_balance holds the last known balance and is what the
 * recharge and withdrawal buttons pass on.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.MyBalanceAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Record;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.NumsRet;
import com.elrarix.winebank.bean.ret.RecordRet;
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

@ContentView(R.layout.activity_my_balance)
public class MyBalanceActivity extends BaseActivity {
    @ViewInject(R.id.a_title)
    private TextView a_title;

    @ViewInject(R.id.my_balance_number)
    private TextView my_balance_number;

    @ViewInject(R.id.my_balance_list)
    private ListView my_balance_list;

    @ViewInject(R.id.smart_layout)
    private SmartRefreshLayout smartRefreshLayout;

    @ViewInject(R.id.tx)
    private TextView tx;

    @ViewInject(R.id.cz)
    private TextView cz;



    /**
     * Balance text. It starts as the my_balance intent extra and is replaced whenever
     * getbalanceandcowy returns ret 1.
     */
    private String my_balance;
    private int mid;
    /**
     * One-based page of records to request next. It is reset to 1 in onResume and on refresh, and
     * advanced after each page with ret 1.
     */
    private int newsQueryPage=1;
    private  MyProgressDialog dialog;
    private List<Record> list=new ArrayList<>();

    private MyBalanceAdapter myBalanceAdapter;


    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        a_title.setText("我的余额");

        my_balance=getIntent().getStringExtra("my_balance");
        my_balance_number.setText(my_balance);

        // The dialog can't be dismissed by tapping outside, so it stays up until
        // balancegetrecord's callback dismisses it.
        dialog=MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        Myapplication myapplication=(Myapplication)getApplication();
        User user=myapplication.getLoginUser();
        // The early return skips setting mid and the adapter. Android does not call onResume for
        // an activity that finishes inside onCreate, so the requests there don't run with them
        // unset.
        if (user==null){
            startActivity(new Intent(MyBalanceActivity.this,LoginActivity.class));
            finish();
            return;
        }
        mid=user.getMid();

        myBalanceAdapter=new MyBalanceAdapter(MyBalanceActivity.this,R.layout.my_baby_list,list);
        my_balance_list.setAdapter(myBalanceAdapter);




    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is reset before balancegetrecord, so returning from recharge or withdrawal
        // reloads page 1 and moves newsQueryPage to 2. The balance is refetched alongside it.
        newsQueryPage=1;
        getbalanceandcowy();

        balancegetrecord();

        // The listeners are set on every resume, not once in onCreate. The refresh listener waits
        // 1500 ms on a new Handler before calling getnews(REFRESH).
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getnews(REFRESH);
                    }
                }, 1500);

            }
        });
        smartRefreshLayout.setEnableFooterTranslationContent(false);
        smartRefreshLayout.setDisableContentWhenLoading(true);
        // Content is blocked during a refresh or page load. Auto load-more calls
        // getnews(LOAD_MORE) when the list reaches its end.
        smartRefreshLayout.setDisableContentWhenRefresh(true);
        smartRefreshLayout.setEnableAutoLoadmore(true);//开启成功启动加载更多
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshlayout) {
                getnews(LOAD_MORE);

            }
        });

    }

    @Event({R.id.a_back, R.id.cz, R.id.tx})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_back:

                finish();
                break;
            // Recharge and withdrawal both receive the latest my_balance, under different extra
            // keys: mybalance and balance respectively.
            case R.id.cz:
                Intent intent=new Intent(MyBalanceActivity.this,RechargeActivity.class);
                intent.putExtra("mybalance",my_balance);
                startActivity(intent);

                break;
            case R.id.tx:
                Intent intent1=new Intent(MyBalanceActivity.this,WithdrawalsActivity.class);
                intent1.putExtra("balance",my_balance);
                startActivity(intent1);
                break;


            default:
                break;
        }

    }
    /**
     * Fetches the current balance for mid. On ret 1 it updates both the field and the display;
     * other ret values and errors keep the previous value.
     */
    public void getbalanceandcowy(){

        RequestParams params=new RequestParams("http://api.example/?api/getbalanceandcowy/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);

        x.http().post(params, new Callback.CommonCallback<NumsRet>() {
            @Override
            public void onSuccess(NumsRet result) {

                if (result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试", MyBalanceActivity.this);
                }
               else {
                    if (result.getRet()==1){
                        my_balance=result.getBalance();
                        my_balance_number.setText(result.getBalance());
                    }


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
     * First-page loader used by onResume. It shows the progress dialog, posts mid and page, and on
     * ret 1 replaces the list rather than appending. The dialog is dismissed in onFinished, which
     * runs after success, error or cancel; onError also dismisses it before showing its toast.
     */
    public void balancegetrecord(){
        RequestParams params=new RequestParams("http://api.example/?api/balancegetrecord/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);
        params.addParameter("page",newsQueryPage);
        dialog.setMsg("获取中...");
        dialog.show();

        x.http().post(params, new Callback.CommonCallback<RecordRet>() {
            @Override
            public void onSuccess(RecordRet result) {
                if (result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试", MyBalanceActivity.this);
                }
                else if (result.getRet()==0){
                    ToastUtil.showToast("暂无数据", MyBalanceActivity.this);
                }
                else if (result.getRet()==1){

                    myBalanceAdapter.clear();
                    myBalanceAdapter.addAll(result.getData());
                    myBalanceAdapter.notifyDataSetChanged();

                    // For example, onResume sets page 1, this load succeeds and the page becomes
                    // 2, so the first load-more requests page 2.
                    newsQueryPage++;

                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                dialog.dismiss();
                ToastUtil.showToast("网络错误，请检查网络连接", MyBalanceActivity.this);

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

                dialog.dismiss();

            }
        });

    }

    /**
     * Paged loader for refresh and load-more. INIT and REFRESH rewind to page 1, while LOAD_MORE
     * keeps the current page. Unlike balancegetrecord, it uses an HTTP GET and shows no dialog.
     */
    private void getnews(final int type) {

        RequestParams params = new RequestParams("http://api.example/?api/balancegetrecord/YOUR_API_KEY/11/");
        if (type == INIT) {
            newsQueryPage = 1;

        } else {
            if (type == REFRESH ) {
                newsQueryPage = 1;


            }
        }

        params.addParameter("mid", mid);
        params.addParameter("page", newsQueryPage);



        x.http().get(params, new Callback.CommonCallback<RecordRet>() {
            @Override
            public void onSuccess(RecordRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", MyBalanceActivity.this);

                } else if (result.getRet() == 0) {
                    ToastUtil.showToast("暂无数据", MyBalanceActivity.this);

                } else if(result.getRet() == 1){
                    // Refresh clears before adding, so page 1 replaces the list; load-more appends
                    // below the rows already shown.
                    if (type == REFRESH || type == INIT) {
                        myBalanceAdapter.clear();
                    }

                    // An empty page shows a no-more toast but is still added and still advances
                    // the page number.
                    if (result.getData().size()==0){
                        ToastUtil.showToast("已无更多", MyBalanceActivity.this);

                    }
                    myBalanceAdapter.addAll(result.getData());

                    newsQueryPage++;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {


            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Releases the footer spinner (after 1000 ms) or the header spinner, matching the
            // request kind. It runs whatever the outcome, so a failed request still stops the
            // spinner.
            @Override
            public void onFinished() {
                if (type == LOAD_MORE) {
                    smartRefreshLayout.finishLoadmore(1000);
                } else if (type == REFRESH) {
                    smartRefreshLayout.finishRefresh();
                }
            }
        });

    }

}
