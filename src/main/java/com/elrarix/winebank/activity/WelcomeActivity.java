/*
 * Splash screen that tries to log in with saved credentials and then, after about one second,
 * moves on to the carousel, the advert screen or the main screen. onCreate hides the system bars,
 * opens the "codeinfo" and "userinfo" preferences and calls autologin. If a mobile and password
 * are saved, autologin posts them. On ret 1 it stores the user in Myapplication, sets the JPush
 * alias to the member id and runs the pdsfxglmm check; on any other ret it clears the session and
 * the saved credentials. In every path, delayJump then posts message 1 to handler, and jump
 * compares the app's versionCode with the stored "code" to pick the next screen.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.AdvinfoRet;
import com.elrarix.winebank.bean.ret.LoginRet;

import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {//欢迎页

    /**
     * If the package lookup fails, currentversion stays 0; 0 is not greater than the default
     * stored 0, so the carousel is skipped.
     */
    private int currentversion = 0;
    private int lastversion = 0;
    private SharedPreferences sp;//版本判断
    private SharedPreferences sp2;//用户信息

    /**
     * Set only after a successful auto-login; otherwise getinfo sends 0.
     */
    private int mid;

    //极光推送相关
    private static final String TAG = "JIGUANGTAG";
    /**
     * Message code used when posting to mHandler1; mHandler1 itself does not check it.
     */
    private static final int MSG_SET_ALIAS = 1001;

    protected void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // From KitKat on, this hides the status bar in sticky immersive mode; it runs before
            // super.onCreate.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hideBottomUIMenu();
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("codeinfo", MODE_PRIVATE);
        sp2 = getSharedPreferences("userinfo", MODE_PRIVATE);
        autologin();
    }


    /**
     * Created on the main thread, so jump and the screen changes it starts run on the UI thread
     * even though the delay comes from a worker thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                //登录成功去看有无广告
                jump();
            }
            super.handleMessage(msg);
        }
    };

    private void delayJump() {
        // The one-second wait sleeps on a separate thread so the splash screen stays responsive.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        while (Thread.currentThread().isInterrupted()) {
            finish();
        }
    }

    //判断是否显示向导页

    private void jump() {

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentversion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Example: installed versionCode 12 and stored 11 means the first launch after an update,
        // so 12 is saved and the carousel opens. On the next launch 12 > 12 is false, so getinfo
        // runs.
        lastversion = sp.getInt("code", 0);

        if (currentversion > lastversion) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("code", currentversion);
            // commit writes synchronously before the screen changes, so the new code is already
            // saved by the next launch.
            editor.commit();


            Intent intent = new Intent();
            intent.setClass(this, CarouselActivity.class);
            startActivity(intent);
            finish();

        } else {

            getinfo();
        }
    }

    //自动登录 判断是否有缓存用户信息

    private void autologin() {

        String mobile = sp2.getString("mobile", "");
        String password = sp2.getString("psw", "");
        // Both values must be non-empty; otherwise no login is tried and the delay starts at once.
        if (!mobile.equals("") && !password.equals("")) {
            RequestParams params = new RequestParams("http://app-server.example/?api/login/YOUR_API_KEY/11/");
            params.addParameter("mobile", mobile);
            params.addParameter("password", password);
            params.addParameter("version", 175);
            params.addParameter("source", 2);

            x.http().post(params, new Callback.CommonCallback<LoginRet>() {
                @Override
                public void onSuccess(LoginRet result) {


                    // Any ret other than 1 counts as a failed login: the session is cleared and
                    // the saved credentials are wiped, so later launches do not retry.
                    if (result.getRet() == 1) {
                        User user = new User();
                        user.setMid(result.getUserinfo().getId());
                        user.setUserInfo(result.getUserinfo());
                        ((Myapplication) getApplication()).setUser(user);
                        mid = user.getMid();
                        setAlias( mid);

                        pdsfxglmm();

                    } else {
                        ((Myapplication) getApplication()).setUser(null);
                        ((Myapplication) getApplication()).setUserInfo(null);
                        SharedPreferences.Editor editor = sp2.edit();
                        editor.clear();
                        editor.commit();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    showToast("网络连接失败，请稍后再试");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // onFinished follows both success and error, so navigation happens whatever
                    // the login result; it does not wait for pdsfxglmm.
                    delayJump();
                }
            });
        } else {
            delayJump();
        }
    }

    private void pdsfxglmm() {
        User user = ((Myapplication) getApplication()).getLoginUser();
        long lastTime = System.currentTimeMillis();
        RequestParams params = new RequestParams("http://app-server.example/?api/pdsfxglmm/YOUR_API_KEY/11/");
        params.addParameter("mid", user.getMid());
        // Sends the current time in milliseconds along with the member id.
        params.addParameter("lasttime", lastTime);
        x.http().post(params, new Callback.CommonCallback<LoginRet>() {
            @Override
            public void onSuccess(LoginRet result) {
                // A ret other than 1 logs the user out and wipes the saved credentials; a network
                // error leaves the session as it is.
                if (result.getRet() != 1) {
                    ((Myapplication) getApplication()).setUser(null);
                    ((Myapplication) getApplication()).setUserInfo(null);
                    SharedPreferences.Editor editor = sp2.edit();
                    editor.clear();
                    editor.commit();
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

    // 提示
    private void showToast(String msg) {
        Toast toast = Toast.makeText(WelcomeActivity.this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * GET with mid. ret 1 opens AdvertActivity with the returned picture as the "url" extra; any
     * other ret, or an error, opens MainActivity. Every branch closes the splash screen.
     */
    private void getinfo() {
        RequestParams params = new RequestParams("http://app-server.example/?api/getappadv/YOUR_API_KEY/11");

        params.addParameter("mid", mid);

        x.http().get(params, new Callback.CommonCallback<AdvinfoRet>() {
            @Override
            public void onSuccess(AdvinfoRet result) {

                if (result.getRet() == 1) {
                    Intent intent = new Intent();
                    intent.setClass(WelcomeActivity.this, AdvertActivity.class);
                    intent.putExtra("url", result.getPic());
                    startActivity(intent);
                    finish();
                } else {

                    Intent intent = new Intent();
                    intent.setClass(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Intent intent = new Intent();
                intent.setClass(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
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
     * Treats msg.obj as the alias string and sets it with no tags; results arrive in
     * mAliasCallback.
     */
    private final Handler mHandler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "设置激光推送的别名-mHandler1");
            JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
        }
    };

    /**
     * 设置推送别名
     *
     */
    private void setAlias(int mid ) {
        // The alias is the member id in decimal, e.g. 42 becomes "42".
        String aliasStr = String.valueOf(mid);
        mHandler1.sendMessage(mHandler1.obtainMessage(MSG_SET_ALIAS, aliasStr));
        Log.d(TAG, "设置Jpush推送的别名alias=" + aliasStr);

    }

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success极光推送别名设置成功";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.极光推送别名设置失败，60秒后重试";
                    Log.i(TAG, logs);
                    // For code 6002, which the log text calls a timeout, the same alias is posted
                    // again after 60,000 ms; this repeats every time 6002 comes back. Every other
                    // code is only logged.
                    mHandler1.sendMessageDelayed(mHandler1.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;

                default:
                    logs = "极光推送设置失败，Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };

}
