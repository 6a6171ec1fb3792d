/*
 * Shows the logged-in member's saved products and opens the product detail screen for a tapped
 * entry. init stores the member id, creates an empty CollectAdapter and wires the list. get then
 * fetches the collections once and replaces the adapter contents.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.CollectAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Collect;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.CollectRet;
import com.elrarix.winebank.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_collect)
public class CollectActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.handle)
    private TextView handle;
    @ViewInject(R.id.collect)
    private ListView collect;
    private CollectAdapter adapter;
    private int mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    private void init() {
        User user = ((Myapplication) getApplication()).getLoginUser();
        // Without a logged-in user the screen closes before any request is made.
        if (user == null) {
            finish();
            return;
        }
        mid = user.getMid();
        title.setText("我的收藏");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        List<Collect> collects=new ArrayList<>();
        // Besides the item layout and the backing list, the adapter also receives the member id.
        adapter=new CollectAdapter(this,R.layout.item_collect,collects,mid);
        collect.setAdapter(adapter);
        collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The product id is the only value handed to ProductDetailActivity, as the "pid"
                // extra.
                Collect collect= (Collect) adapterView.getAdapter().getItem(i);
                Intent intent=new Intent();
                intent.setClass(CollectActivity.this,ProductDetailActivity.class);
                intent.putExtra("pid",collect.getPid());
                startActivity(intent);
            }
        });
        get();


    }

    /**
     * Asks for page 1 with a page size of 20, and no other page is requested from this screen.
     */
    private void get() {
        RequestParams params=new RequestParams("http://shop.example/?api/getusercollection/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);
        params.addParameter("page",1);
        params.addParameter("pagesize",20);
        x.http().get(params, new Callback.CommonCallback<CollectRet>() {
            @Override
            public void onSuccess(CollectRet result) {
                // A null result shows the network-failure toast, ret 0 shows the server message,
                // and ret 1 replaces the list contents. Other ret values, errors and cancellations
                // leave the list unchanged.
                if (result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",CollectActivity.this);
                }else if (result.getRet()==0){
                    ToastUtil.showToast(result.getMsg(),CollectActivity.this);
                }else if (result.getRet()==1){
                    adapter.clear();
                    adapter.addAll(result.getCollections());
                    adapter.notifyDataSetChanged();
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
}
