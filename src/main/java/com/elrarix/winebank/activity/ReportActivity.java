/*
 * Loads the logged-in member's sales report in one request when the screen opens. A ret of 1 fills
 * three summary fields with the order count, total fee and user count. It then hands the rows to
 * TableAdapter.show, which replaces the list contents. TableAdapter is a static nested class with
 * no tie to this activity's state, built on the item_table layout.
 */
package com.elrarix.winebank.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.TableRet;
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
 * 销售报告
 */
@ContentView(R.layout.activity_report)
public class ReportActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.ordernum)
    private TextView ordernum;
    @ViewInject(R.id.totalfee)
    private TextView totalfee;
    @ViewInject(R.id.users)
    private TextView users;
    @ViewInject(R.id.table_list)
    private ListView table_list;

    private TableAdapter adapter;
    /**
     * Member id of the logged-in user, the only parameter of the report request.
     */
    private int mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("销售报告");
        User user = ((Myapplication) getApplication()).getLoginUser();
        if (user == null) {
            ToastUtil.showToast("请登录", this);
            finish();
            return;
        }
        mid = user.getMid();
        adapter = new TableAdapter(this, new ArrayList<TableRet.Row>());
        table_list.setAdapter(adapter);
        // Called once, so the report is not refreshed while the screen stays open.
        getreport();
    }

    @Event(value = R.id.a_back, type = View.OnClickListener.class)
    private void back(View view) {
        finish();
    }

    private void getreport() {
        RequestParams params = new RequestParams("http://shop.example/?api/getsalesreport/API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<TableRet>() {
            @Override
            public void onSuccess(TableRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ReportActivity.this);
                } else if (result.getRet() == 1) {
                    // These values go into the views as the reply gives them, with no formatting.
                    ordernum.setText(result.getOrdernum());
                    totalfee.setText(result.getTotalfee());
                    users.setText(result.getUsers());
                    adapter.show(result.getList());
                } else {
                    // Any ret other than 1 shows the server's message and leaves the fields and
                    // table empty.
                    ToastUtil.showToast(result.getMsg(), ReportActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络错误，请检查网络连接", ReportActivity.this);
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
     * 报表行（名称、数量、金额），SellTableActivity 和 WineryTableActivity 也用它
     */
    static class TableAdapter extends ArrayAdapter<TableRet.Row> {

        TableAdapter(Context context, List<TableRet.Row> list) {
            super(context, R.layout.item_table, list);
        }

        /**
         * Clears before adding, so a second call replaces the rows instead of appending; a null
         * list leaves the table empty.
         */
        void show(List<TableRet.Row> rows) {
            clear();
            if (rows != null) {
                addAll(rows);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // No holder is kept, so the three views are looked up on every bind. Reusing
                // convertView still avoids inflating a new row each time.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_table, parent, false);
            }
            TableRet.Row row = getItem(position);
            ((TextView) convertView.findViewById(R.id.row_name)).setText(row.getName());
            ((TextView) convertView.findViewById(R.id.row_num)).setText(row.getNum());
            ((TextView) convertView.findViewById(R.id.row_total)).setText(row.getTotal());
            return convertView;
        }
    }
}
