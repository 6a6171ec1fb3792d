/*
 * Confirmation screen after a recharge: shows the current time, the payment type passed in the
 * Intent, and the amount the server reports for the order code passed in. The amount arrives
 * asynchronously after the rest of the screen is filled. The buttons either return to MainActivity
 * or just close this screen.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Result1;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.util.ToastUtil;

import java.text.SimpleDateFormat;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 充值成功的界面
 */
@ContentView(R.layout.activity_recharge_success)
public class RechargeSuccessActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.to_recharge)
    private TextView to_recharge;
    @ViewInject(R.id.pay_success_view)
    private View pay_success_view;
    @ViewInject(R.id.textView7)
    private TextView textView7;

    /**
     * Order code from the "code" extra, sent to the server as public_ordercode.
     */
    private String codes;
    private String type;
    /**
     * Stays 0 when no user is logged in; the request is still sent with that value.
     */
    private int mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("充值成功");
        Intent intent = this.getIntent();
        codes = intent.getStringExtra("code");
        type = intent.getStringExtra("type");
        User user = ((Myapplication) getApplication()).getLoginUser();
        if (user != null) {
            mid = user.getMid();
        }

        // The time shown is the device clock when this screen opens, not a time from the server.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String format = df.format(System.currentTimeMillis());
        pay_time.setText(format);
        // The "type" extra is shown as given; it is null when the extra is absent.
        pay_type.setText(type);
        getRechargeCode();
    }

    @ViewInject(R.id.pay_time)
    private TextView pay_time;
    @ViewInject(R.id.pay_type)
    private TextView pay_type;

    @Event({R.id.to_index,R.id.to_recharge,R.id.a_back})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.to_index:

                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                // CLEAR_TOP closes any activities above an existing MainActivity in the task and
                // brings that instance forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.to_recharge:
                finish();
                break;
            case R.id.a_back:
                finish();
                break;
        }
    }

    /**
     * 根据订单编号获取充值金额
     */
    private void getRechargeCode(){
        // Asks for the amount of the order; it is shown only when ret is 1, other replies leave
        // textView7 unchanged, and a null reply shows a network-error toast.
        RequestParams params=new RequestParams("http://shop.example/?api/getRechargeCode/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);
        params.addParameter("public_ordercode",codes);
        x.http().get(params, new Callback.CommonCallback<Result1>() {

            @Override
            public void onSuccess(Result1 result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",RechargeSuccessActivity.this);
                }else {
                    if (result.getRet() == 1) {
                        textView7.setText(result.getMoney());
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
