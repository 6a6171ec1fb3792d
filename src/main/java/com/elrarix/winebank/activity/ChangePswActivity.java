/*
 * Lets a logged-in member change their password by sending the old and new passwords to the shop
 * server. init records the member id and wires the back button. changpsw, bound by xUtils @Event
 * to the submit view, checks the input locally and posts it, and the screen closes only when the
 * server reports ret 1.
 */
package com.elrarix.winebank.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_change_psw)
public class ChangePswActivity extends BaseActivity {
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.new_psw)
    private EditText new_psw;
    @ViewInject(R.id.re_new_psw)
    private EditText re_psw;
    @ViewInject(R.id.old_psw)
    private EditText old_psw;
    private int mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();



    }

    private void init() {
        User user = ((Myapplication) getApplication()).getLoginUser();
        // Without a logged-in user there is no member id to send, so the screen closes at once.
        if (user == null) {
           finish();
           return;
        }
        mid = user.getMid();
        title.setText("修改密码");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Event(R.id.xg)
    private void changpsw(View view) {
        String oldpsw = old_psw.getText().toString().trim();
        String newpsw = new_psw.getText().toString().trim();
        // Only the trimmed new password is length-checked, from 6 to 18 characters inclusive; for
        // example, 5 characters are rejected and 18 accepted. The old password is only trimmed and
        // is sent even if empty.
        if (newpsw.length() < 6 || newpsw.length() > 18 ) {
            ToastUtil.showToast("密码限制为6-18位",this);
            return;
        }
        String repsw = re_psw.getText().toString().trim();
        // The confirmation is trimmed the same way, so leading or trailing spaces in either field
        // do not cause a mismatch.
        if (!newpsw.equals(repsw)) {
            ToastUtil.showToast("两次密码输入不一致", this);
            return;
        }
        RequestParams params = new RequestParams("http://shop.example/?api/userupdatepasswordbyold/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("oldpassword", oldpsw);
        params.addParameter("newpassword", newpsw);
        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ChangePswActivity.this);
                } else {
                    // The server message is shown for both outcomes, but only ret 1 closes the
                    // screen, so after a failure the fields stay filled for another attempt.
                    ToastUtil.showToast(result.getMsg(), ChangePswActivity.this);
                    if (result.getRet() == 1) {
                        finish();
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
