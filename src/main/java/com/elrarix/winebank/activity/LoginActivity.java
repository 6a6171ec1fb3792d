/*
 * Signs a user in with a mobile number and password through two chained xUtils requests. dologin
 * checks that both fields are filled and posts them. A reply of 1 stores a User on the
 * Myapplication object and a reply of 2 records the audit state; either case then calls
 * checkLoginStatus with the member id. That second request must also return 1 before anything else
 * happens. A full login then saves the credentials to the "userinfo" preferences and either opens
 * the home screen or returns RESULT_OK, while an unapproved account gets a message and possibly
 * the application form.
 */
package com.elrarix.winebank.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.ret.LoginRet;
import com.elrarix.winebank.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @ Description:登录页面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    private SharedPreferences sp;
    /**
     * type comes from the launching Intent and defaults to 0. audit is written only by dologin's
     * ret==2 branch and read in checkLoginStatus, so it must be set before that call.
     */
    private int type = 0, audit;//0:登录后进入首页，1：登录后返回上一页
    @ViewInject(R.id.mobile)
    private EditText mobile;
    @ViewInject(R.id.psw)
    private EditText psw;
    @ViewInject(R.id.psw_see)
    private ImageView psw_see;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;

    /**
     * Starts false, so the first tap on the eye icon reveals the password.
     */
    private boolean see;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    private void init() {
        type = getIntent().getIntExtra("type", 0);
        // Private preferences file that receives the mobile number and password after a fully
        // successful login.
        sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("登录");
    }

    //去注册
    @Event(value = R.id.toregit, type = View.OnClickListener.class)
    private void toregit(View v) {
        Intent it5 = new Intent();
        it5.setClass(LoginActivity.this, RegistIdentityActivity.class);
        startActivity(it5);
    }

    //去忘记密码
    @Event(value = R.id.toforget, type = View.OnClickListener.class)
    private void toforget(View v) {
        Intent it = new Intent();
        it.setClass(LoginActivity.this, ForgetPswActivity.class);
        startActivity(it);
    }

    //密码是否可见
    @Event(value = R.id.psw_see, type = View.OnClickListener.class)
    private void psw_see(View v) {
        if (see) {
            see = false;
            // PasswordTransformationMethod masks the characters; HideReturnsTransformationMethod
            // below shows them as typed.
            psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            see = true;
            psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    //登陆
    @Event(value = R.id.login, type = View.OnClickListener.class)
    private void dologin(View v) {
        final String smobile = mobile.getText().toString().trim();
        final String spsw = psw.getText().toString().trim();
        // Because of trim, input of only spaces counts as empty. The mobile check runs first, so
        // when both fields are empty only the mobile prompt appears.
        if (smobile.equals("")) {
            ToastUtil.showToast("请填写手机号码", LoginActivity.this);
            return;
        } else if (spsw.equals("")) {
            ToastUtil.showToast("请填写密码", LoginActivity.this);
            return;
        }

        String url = "http://api.service.example/?api/login/YOUR_API_KEY/11/";
        RequestParams params = new RequestParams(url);
        params.addParameter("mobile", smobile);
        params.addParameter("password", spsw);
        params.addParameter("version", 175);
        params.addParameter("source", 2);
        // The reply is parsed into LoginRet. ret 1 means logged in, 2 means logged in but not yet
        // approved, and any other value shows the server's msg.
        x.http().post(params, new Callback.CommonCallback<LoginRet>() {
            @Override
            public void onSuccess(LoginRet result) {
                if (result.getRet() == 1) {
                    int ret = result.getRet();
                    com.elrarix.winebank.bean.User user = new com.elrarix.winebank.bean.User();
                    user.setMid(result.getUserinfo().getId());
                    user.setUserInfo(result.getUserinfo());

                    // The user is stored application-wide before the status check, so it is
                    // already set even if that check later returns a non-1 reply.
                    Myapplication application = (Myapplication) getApplication();
                    application.setUser(user);

                    checkLoginStatus(ret, result.getUserinfo().getId());
                } else if (result.getRet() == 2) {
                    int ret = result.getRet();
                    // Kept in the field because checkLoginStatus reads it from there rather than
                    // taking it as a parameter.
                    audit = result.getAudit();
                    checkLoginStatus(ret, result.getUserinfo().getId());
                } else {
                    ToastUtil.showToast(result.getMsg(), LoginActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * ret is the code from the login reply and mid is the member id; both are final so the
     * anonymous callback can capture them.
     */
    private void checkLoginStatus(final int ret, final int mid) {
        // Reads the input fields again instead of receiving the values from dologin; these are the
        // values saved to preferences below.
        final String smobile = mobile.getText().toString().trim();
        final String spsw = psw.getText().toString().trim();

        // Current time in milliseconds since the epoch, sent as lasttime alongside the member id.
        long lasttime = System.currentTimeMillis();
        String url = "http://api.service.example/?api/pdsfxglmm/YOUR_API_KEY/11/";
        RequestParams params = new RequestParams(url);
        params.addParameter("mid", mid);
        params.addParameter("lasttime", lasttime);
        x.http().post(params, new Callback.CommonCallback<LoginRet>() {
            @Override
            public void onSuccess(LoginRet result) {
                // A non-1 reply here shows the server message and stops, even when the login
                // itself returned 1.
                if (result.getRet() == 1) {
                    if (ret == 1) {//登录成功并且审核通过

                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("mobile", smobile);
                        editor.putString("psw", spsw);
                        // commit writes synchronously, so the credentials are stored before this
                        // screen navigates away.
                        editor.commit();

                        // A type other than 0 or 1 still saves the credentials but neither
                        // navigates nor finishes.
                        if (type == 0) {
                            Intent it05 = new Intent();
                            it05.setClass(LoginActivity.this, MainActivity.class);
                            it05.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(it05);
                            finish();
                        } else if (type == 1) {//返回结果给上一页
                            Intent it05 = new Intent();
                            // The result Intent carries no extras, so the caller receives only
                            // RESULT_OK.
                            setResult(RESULT_OK, it05);
                            finish();
                        }
                    } else if (ret == 2) {//登录成功但未审核通过，或者审核未通过
                        // audit 1 only shows a waiting message, while 0 or -1 also opens
                        // ApplyActivity with the member id; any other audit value does nothing.
                        if (audit == 1) {//正在审核中
                            ToastUtil.showToast("您的资料正在审核中，请等待审核通过", LoginActivity.this);
                        } else if (audit == 0 || audit == -1) {//未审核通过或未上传
                            ToastUtil.showToast("您的资料审核未通过或者未上传，请重新上传", LoginActivity.this);
                            Intent it = new Intent();
                            it.setClass(LoginActivity.this, ApplyActivity.class);
                            it.putExtra("mid", mid);
                            startActivity(it);
                        }
                    }

                } else {
                    ToastUtil.showToast(result.getMsg(), LoginActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
