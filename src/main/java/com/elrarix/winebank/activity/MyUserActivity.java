/*
 * Lists the users linked to the logged-in member and shows how many there are. init sends users
 * with no login to LoginActivity; otherwise it binds an empty UserAdapter, wires up item clicks
 * and calls getuser. getuser makes a single POST and either fills the adapter or, when the server
 * returns no users, hides the data area and shows the empty-state hint. Tapping a row opens
 * UserActivity with that user's id as the "mid" extra.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.UserAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.UserInfo;
import com.elrarix.winebank.bean.ret.UsersRet;
import com.elrarix.winebank.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_user)
public class MyUserActivity extends BaseActivity {

    @ViewInject(R.id.a_back)
    private ImageView back;

    @ViewInject(R.id.a_title)
    private TextView title;

    @ViewInject(R.id.remind)
    private TextView remind;//无会员提示

    @ViewInject(R.id.data_lin)
    private LinearLayout linearLayout;

    @ViewInject(R.id.total_num)
    private TextView total;//会员总数

    @ViewInject(R.id.user_list)
    private ListView listView;

    private UserAdapter adapter;

    /**
     * Id of the logged-in member, sent as the "mid" parameter to fetch that member's users.
     */
    private int mid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    private void init() {

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Myapplication myapplication = (Myapplication) getApplication();
        User user = myapplication.getLoginUser();

        // With no login the activity redirects and finishes without fetching anything.
        if (user == null) {
            Intent intent3 = new Intent();
            intent3.setClass(MyUserActivity.this, LoginActivity.class);
            startActivity(intent3);
            finish();
        } else {
            mid = user.getMid();
            title.setText("我的用户");

            List<UserInfo> list = new ArrayList<>();
            adapter = new UserAdapter(this, R.layout.item_user_layout, list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row object is read back from the adapter and cast to UserInfo, whose id
                    // is passed on as "mid".
                    UserInfo userInfo = (UserInfo) parent.getAdapter().getItem(position);

                    Intent intent = new Intent();
                    intent.setClass(MyUserActivity.this, UserActivity.class);
                    intent.putExtra("mid", userInfo.getId());
                    startActivity(intent);
                }
            });

            getuser();

        }

    }

    //  用户数据
    private void getuser() {
        // Sends a single POST with the member id; the reply carries a ret code, a message and the
        // user list.
        RequestParams params = new RequestParams("http://api.shop.example/?api/agentgethisuser/API_KEY_PLACEHOLDER/11/");
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<UsersRet>() {
            @Override
            public void onSuccess(UsersRet result) {
                // A null result is treated as a network failure, and returning here skips the ret
                // checks below.
                if (result == null)
                {
                    ToastUtil.showToast("网络连接失败，请稍后再试", MyUserActivity.this);
                    return;
                }

                // A ret 0 reply only shows the server's message, so the list and the empty hint
                // stay as they were.
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), MyUserActivity.this);

                }
                if (result.getRet() == 1) {
                    if (result.getUser().size() == 0) {

                    }

                    // No users: the data area is hidden and the empty-state hint is shown instead.
                    if (result.getUser().size() <= 0) {

                        //隐藏内容显示无会员提示
                        linearLayout.setVisibility(View.GONE);

                        remind.setVisibility(View.VISIBLE);

                    } else {

                        // The count shown is the size of the list returned, not a separate total
                        // from the server.
                        listView.setVisibility(View.VISIBLE);
                        remind.setVisibility(View.GONE);

                        //显示总会员数
                        total.setText("会员总数：" + result.getUser().size());

                        // Clearing before adding means a repeated call replaces the rows instead
                        // of duplicating them.
                        adapter.clear();

                        //用户数据
                        adapter.addAll(result.getUser());

                        adapter.notifyDataSetChanged();

                    }

                }

            }

            // A failed request shows no message and leaves the list empty.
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
