/*
 * Shows a report for the logged-in member. After the login check it binds an empty table adapter
 * reused from ReportActivity, posts the member's mid once, and feeds the returned rows to that
 * adapter. Unlike the sales report it sends no type, so there is a single report with a fixed
 * title. A null result, a non-1 return code or a network error only shows a toast.
 */
package com.elrarix.winebank.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.TableRet;
import com.elrarix.winebank.util.ToastUtil;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 酒庄报表
 */
@ContentView(R.layout.activity_winery_table)
public class WineryTableActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.table_list)
    private ListView table_list;

    private ReportActivity.TableAdapter adapter;
    /**
     * Set from the logged-in user before gettable runs. It is the only request parameter.
     */
    private int mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("酒庄报表");
        User user = ((Myapplication) getApplication()).getLoginUser();
        // Closes the screen before the adapter or the request is set up when no one is logged in.
        if (user == null) {
            ToastUtil.showToast("请登录", this);
            finish();
            return;
        }
        mid = user.getMid();
        // Bound empty first so rows can be shown whenever the asynchronous reply arrives.
        adapter = new ReportActivity.TableAdapter(this, new ArrayList<TableRet.Row>());
        table_list.setAdapter(adapter);
        gettable();
    }

    @Event(value = R.id.a_back, type = View.OnClickListener.class)
    private void back(View view) {
        finish();
    }

    private void gettable() {
        RequestParams params = new RequestParams("http://shop.example/?api/winerygettable/API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<TableRet>() {
            @Override
            public void onSuccess(TableRet result) {
                // Null is treated as a connection failure. ret 1 shows the list, and any other
                // code shows the server's msg.
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", WineryTableActivity.this);
                } else if (result.getRet() == 1) {
                    adapter.show(result.getList());
                } else {
                    ToastUtil.showToast(result.getMsg(), WineryTableActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络错误，请检查网络连接", WineryTableActivity.this);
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
