/*
 * Shows the logged-in user's commission balance and links to withdrawal, withdrawal history and
 * commission details. init sends the user to login and closes the screen when there is no
 * logged-in user or no cached user info; otherwise it fetches fresh user info from the server and
 * shows the balance. Because onResume also calls init, the balance is fetched again each time the
 * screen comes back to the foreground.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.UserInfo;
import com.elrarix.winebank.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 返佣查询界面
 */
@ContentView(R.layout.activity_rebate)
public class RebateActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;

    private int mid;

    @ViewInject(R.id.balance)
    private TextView balance;

    /**
     * Cached user info from the application, read in init; its withdraw value decides where the
     * withdraw button leads.
     */
    private UserInfo userInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title.setText("返佣查询");
        User user = ((Myapplication) getApplication()).getLoginUser();
        if(user==null){
            Intent intent=new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }else{
            mid=user.getMid();
            userInfo = ((Myapplication) getApplication()).getUserInfo();
            if (userInfo==null){
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }else{
                getuserinfo(mid);

            }
        }
    }

    /**
     * Handles the withdraw, withdrawal-record and commission-detail buttons bound through xUtils.
     */
    @Event(type = View.OnClickListener.class,
            value =  {R.id.toreal,R.id.toreal_record,R.id.to_rebate}
    )
    private void tosome(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.toreal:
                // Withdraw value 0 opens the password-setting screen with type 2; any other value
                // goes to the withdraw screen with the latest fetched balance.
                if (userInfo.getWithdraw()==0){
                    intent.setClass(this, SettingPswActivity.class);
                    intent.putExtra("type",2);
                    startActivity(intent);
                }else{
                    intent.setClass(this, ToTrueActivity.class);
                    // sbalance stays null until a fetch has succeeded.
                    intent.putExtra("balance",sbalance);
                    intent.putExtra("type",2);
                    startActivity(intent);
                }
                break;
            case R.id.toreal_record:
                intent.setClass(this, WithdrawRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.to_rebate:
                intent.setClass(this, RebateDetailActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Balance string from the last successful fetch, passed on to the withdraw screen.
     */
    private String sbalance;

    /**
     * GETs user info for mid; on success the balance is shown and kept in sbalance, a null result
     * gives a network-error toast, and errors or cancellation are not reported.
     */
    private void getuserinfo(int mid){
        RequestParams params= new RequestParams("http://shop.example/?api/getuserinfo/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);
        x.http().get(params, new Callback.CommonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",RebateActivity.this);
                }else {

                    balance.setText(result.getBalance());
                    sbalance=result.getBalance();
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

    @Override
    protected void onResume() {
        super.onResume();
        // init runs from both onCreate and onResume, so a first launch runs it twice and sends two
        // requests.
        init();
    }
}
