/*
 * Daily check-in screen. After confirming a logged-in user it loads the member's points, the
 * number of signed days and whether today is already signed, then lets the button post a check-in.
 * Both requests send only mid and parse a SignRet, and setsigned keeps the button text and enabled
 * state in step with the signed flag. A successful check-in updates the points at once, disables
 * the button, and calls getsigninfo again so the day count is refreshed from the server.
 */
package com.elrarix.winebank.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.SignRet;
import com.elrarix.winebank.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 每日签到
 */
@ContentView(R.layout.activity_sign)
public class SignActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.integral)
    private TextView integral;
    @ViewInject(R.id.sign_days)
    private TextView sign_days;
    @ViewInject(R.id.sign_btn)
    private TextView sign_btn;

    /**
     * Member id of the logged-in user. It is set once in onCreate and sent with both requests.
     */
    private int mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("签到");
        User user = ((Myapplication) getApplication()).getLoginUser();
        if (user == null) {
            ToastUtil.showToast("请登录", this);
            finish();
            return;
        }
        mid = user.getMid();
        // Runs only when a user exists. The button keeps its layout state until this reply
        // arrives.
        getsigninfo();
    }

    @Event(value = R.id.a_back, type = View.OnClickListener.class)
    private void back(View view) {
        finish();
    }

    private void getsigninfo() {
        RequestParams params = new RequestParams("http://shop.example/?api/getsigninfo/API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<SignRet>() {
            @Override
            public void onSuccess(SignRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", SignActivity.this);
                } else if (result.getRet() == 1) {
                    integral.setText(String.valueOf(result.getIntegral()));
                    // The day count is the size of the days list, not a numeric field. A null list
                    // shows 0, and a list with three entries shows 3.
                    sign_days.setText(result.getDays() == null ? "0" : String.valueOf(result.getDays().size()));
                    // Only signed == 1 counts as signed. Any other value re-enables the button.
                    setsigned(result.getSigned() == 1);
                } else {
                    ToastUtil.showToast(result.getMsg(), SignActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络错误，请检查网络连接", SignActivity.this);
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
     * Disabling the button once signed stops a second check-in post from this screen. Passing
     * false restores it.
     */
    private void setsigned(boolean signed) {
        sign_btn.setText(signed ? "今日已签到" : "签到");
        sign_btn.setEnabled(!signed);
    }

    @Event(value = R.id.sign_btn, type = View.OnClickListener.class)
    private void sign(View view) {
        // Nothing locally guards this post except the button's enabled state, so the server's ret
        // decides whether the check-in counted.
        RequestParams params = new RequestParams("http://shop.example/?api/usersign/API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<SignRet>() {
            @Override
            public void onSuccess(SignRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", SignActivity.this);
                } else if (result.getRet() == 1) {
                    ToastUtil.showToast("签到成功", SignActivity.this);
                    integral.setText(String.valueOf(result.getIntegral()));
                    // Set locally so the button is disabled at once, before the follow-up
                    // getsigninfo reply arrives. That reply then overwrites the points, the days
                    // and the signed state.
                    setsigned(true);
                    //刷新签到天数
                    getsigninfo();
                } else {
                    ToastUtil.showToast(result.getMsg(), SignActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络错误，请检查网络连接", SignActivity.this);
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
