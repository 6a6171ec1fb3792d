/*
 * Lists the agents belonging to the logged-in user. init wires the back button, sends a logged-out
 * user to LoginActivity and closes this screen, and otherwise binds an empty UserAdapter and calls
 * getuser. getuser posts the user's mid. When the server returns ret 1, it either hides the data
 * area for an empty result or shows the total count and replaces the list contents.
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

@ContentView(R.layout.activity_my_agent)
public class MyAgentActivity extends BaseActivity {

    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.user_list)
    private ListView listView;

    @ViewInject(R.id.total_num)
    private TextView total;

    @ViewInject(R.id.data_lin)
    private LinearLayout linearLayout;
    private UserAdapter adapter;

    /**
     * Set in init before getuser runs, since getuser sends it as its only parameter.
     */
    private int mid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    private void init(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Myapplication application=(Myapplication)getApplication();
        User user=application.getLoginUser();
        // Without a logged-in user there is no mid to query, so the login screen is opened and
        // this activity finishes instead of loading.
        if (user==null){
            Intent intent=new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);

            finish();
        }
        else {
            mid=user.getMid();
            title.setText("我的代理商");
            List<UserInfo> list=new ArrayList<>();
            adapter=new UserAdapter(this, R.layout.item_user_layout,list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
            getuser();
        }


    }

    private void getuser(){


        RequestParams requestParams=new RequestParams("http://api.example/?api/sdgetMyAgent/YOUR_API_KEY/11/");
        requestParams.addParameter("mid",mid);
        x.http().post(requestParams, new Callback.CommonCallback<UsersRet>() {
            @Override
            public void onSuccess(UsersRet result) {

                // Outcomes are checked in order: a null result, then ret 0 with the server's msg,
                // then ret 1. Other ret values and network errors leave the screen unchanged.
                if (result == null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",MyAgentActivity.this);
                }

                else if (result.getRet() == 0){
                    ToastUtil.showToast(result.getMsg(),MyAgentActivity.this);
                }

                else if (result.getRet()==1){
                    if (result.getUser().size()==0){

                    }
                    // An empty agent list hides the whole data_lin container rather than showing
                    // an empty list, so 0 agents shows no count at all.
                    if (result.getUser().size()<=0){

                        linearLayout.setVisibility(View.GONE);
                    }
                    else {
                        listView.setVisibility(View.VISIBLE);
                        // The count text uses the server's count field rather than the size of the
                        // returned list.
                        total.setText("代理商总数："+result.getCount());
                        // clear then addAll replaces the contents, so a repeated call does not
                        // duplicate rows.
                        adapter.clear();
                        adapter.addAll(result.getUser());
                        adapter.notifyDataSetChanged();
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
}
