/*
 * Runs the sign-up screen for personal (type 5) and enterprise (type 1) accounts, chosen by the
 * "type" intent extra. On creation it adapts the submit button and company-name row to the type
 * and requests the platform agreement, whose HTML is loaded into a popup layout shown from the
 * license link. Requesting a code posts the phone number, remembers it in tel on success, and
 * starts a background countdown thread that reports each second to handler, which updates the send
 * button on the main thread. Submitting validates the form, posts the registration, and routes by
 * ret, type and audit to MainActivity or ApplyActivity.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.UserInfo;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.widget.MyProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_regist)
public class RegistActivity extends BaseActivity {

    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.mobile)
    private EditText remobile; //手机号码
    @ViewInject(R.id.checkcode)
    private EditText code; //验证码
    @ViewInject(R.id.psd)
    private EditText psw; //密码
    @ViewInject(R.id.re_psw)
    private EditText re_psw; //重复密码
    @ViewInject(R.id.psw_see)
    private ImageView psw_see;  //密码是否可见
    @ViewInject(R.id.do_regist)
    private TextView do_regist; //注册按钮
    @ViewInject(R.id.checkBox)
    private CheckBox agree_check; //同意协议
    @ViewInject(R.id.send_code)
    private TextView send_code; //发送验证码
    @ViewInject(R.id.main_lin)
    private LinearLayout linearLayout; //主页面线性布局
    @ViewInject(R.id.real_name)
    private EditText etname;//公司名称
    @ViewInject(R.id.certify_cover)
    private View cover; //弹窗遮罩

    /**
     * Whether the password field currently shows plain text; starts false, so the first tap on
     * psw_see reveals it.
     */
    private boolean see;

    private String mobile;
    private String validCode;
    private String password;
    private String repsw;
    private String name;
    /**
     * Set only when a code request for that exact number returns ret 1, and cleared on every other
     * outcome; registstep refuses to submit when it is set and differs from the number now
     * entered.
     */
    private String tel; //已发送验证码的手机号

    private View view; //自定义弹窗布局
    private PopupWindow popupWindow;
    /**
     * Read from the "type" extra with default 0; any value other than 5 gets the enterprise layout
     * in init, but only 1 or 5 adds an identity parameter to the registration request.
     */
    private int type; //5-个人注册 1-企业注册
    /**
     * Locks the send-code button from the tap until the request fails or the countdown reaches
     * zero, so taps in between do nothing.
     */
    private boolean isQuering = false; //重复点击
    /**
     * Blocks a second registration post while one is in flight; every callback of that request
     * clears it.
     */
    private boolean isRegisting = false; //重复提交注册信息
    /**
     * Ends the countdown loop early when true; countDown resets it at start, and the ERROR and
     * STOP handler cases write it.
     */
    private boolean isInterrupted = false; //计时器中断标志
    private boolean isApplying = false; //重复申请
    private MyProgressDialog dialog;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        // Personal registration stores the mobile and password here on success.
        sp = getSharedPreferences("userinfo", MODE_PRIVATE);
        // A missing extra gives 0, which takes the same layout path as enterprise below.
        type = getIntent().getIntExtra("type", 0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title.setText("注册");
        //初始化布局
        if (type == 5) {
            // Only personal sign-up completes on this screen; other types show a next-step label
            // and reveal the container holding the company-name field.
            do_regist.setText("完成");
        } else {
            do_regist.setText("下一步");
            ((View) etname.getParent()).setVisibility(View.VISIBLE);
        }
        // Fired once at startup; the popup layout in view exists only after this returns ret 1, so
        // showPopupWindow relies on it having succeeded.
        getdeal();
    }

    @Event(value = R.id.license, type = View.OnClickListener.class)
    private void showcompact(View view) {
        // Shows the agreement popup built by initPhotoOptions.
        showPopupWindow();
    }

    @Event(value = R.id.psw_see, type = View.OnClickListener.class)
    private void psw_see(View view) {
        // Only psw changes display mode; re_psw stays masked either way.
        if (see) {
            see = false;
            psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            see = true;
            psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    @Event(value = R.id.close, type = View.OnClickListener.class)
    private void dis(View view) {
        // Hides the dim cover together with the popup so the screen returns to its normal state.
        cover.setVisibility(View.GONE);
        popupWindow.dismiss();
    }

    @Event(value = R.id.agree, type = View.OnClickListener.class)
    private void fin(View view) {
        // Leaves the registration screen without submitting.
        finish();
    }

    @Event(value = R.id.do_regist, type = View.OnClickListener.class)
    private void doregist(View view) {
        // All validation and the request itself live in registstep.
        registstep();
    }

    @Event(R.id.send_code)
    private void getcode(View view) {
        // Taps while a request or countdown is active fall through silently.
        if (isQuering == false) {
            isQuering = true;
            final String account = remobile.getText().toString().trim();
            // Empty input and any length other than 11 give the same prompt, e.g. a 10-character
            // entry is rejected; both paths release the lock.
            if ("".equals(account)) {
                showToast("请输入11位手机号码");
                isQuering = false;
            } else {
                if (account.length() != 11) {
                    showToast("请输入11位手机号码");
                    isQuering = false;
                } else {
                    // Busy style and sending text stay until onFinished decides whether to count
                    // down or reset.
                    send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style4));
                    send_code.setText("正在发送");
                    RequestParams params = new RequestParams("http://server.example/?api/sendsmscode/API_KEY/11/");
                    // identity and smstype are sent as 1 whatever the registration type.
                    params.addParameter("identity", 1);
                    params.addParameter("mobile", account);
                    params.addParameter("smstype", 1);
                    params.addParameter("source", 2);
                    x.http().post(params, new Callback.CommonCallback<Result>() {
                        @Override
                        public void onSuccess(Result result) {
                            showToast(result.getMsg());
                            // ret 1 means the code was sent, so the number is remembered; ret 2
                            // resets and unlocks the button at once; any other ret clears tel so
                            // onFinished resets it.
                            if (result.getRet() == 1) {
                                tel = account;
                            } else if (result.getRet() == 2) {
                                tel = null;
                                send_code.setBackgroundResource(R.drawable.text_style);
                                send_code.setText("立即获取");
                                isQuering = false;
                            } else {
                                tel = null;
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // The exception text is appended to the message; clearing tel makes
                            // onFinished unlock the button.
                            showToast("服务器异常，请稍后再试" + ex);
                            tel = null;
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            // Button state is decided here after the result: a remembered number
                            // starts a 40-second countdown that keeps the lock, otherwise the
                            // button is reset and unlocked.
                            if (tel != null) {
                                countDown(40);
                            } else {
                                send_code.setBackgroundResource(R.drawable.text_style);
                                send_code.setText("立即获取");
                                isQuering = false;
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 倒计时
     *
     * @param setTime
     */
    private void countDown(final int setTime) {
        // Takes the lock and busy style itself, so the SEND handler case can also start a
        // countdown.
        isQuering = true;
        send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style4));
        new Thread(new Runnable() {
            public void run() {
                // Clears any earlier stop request before the loop starts.
                isInterrupted = false;
                int time = setTime;
                // Decrements before sleeping, so setTime 40 posts 39, 38, … 0, -1, 41 messages one
                // second apart; the handler resets the button when 0 arrives, about 40 seconds in,
                // and again for -1.
                while (time >= 0 && isInterrupted == false) {
                    time--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupted sleep is only logged; the loop keeps going and still
                        // posts the tick.
                        Log.e("threadException", "thread interrupted when sleep", e);
                    }
                    // Ticks go through handler because the button may only be changed on the main
                    // thread.
                    Message message = new Message();
                    message.what = TIMER;
                    message.arg1 = time;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * 获取注册协议
     */
    private void getdeal() {
        RequestParams params = new RequestParams("http://server.example/?api/getplatformagreement/API_KEY/11/");
        x.http().get(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                // A null result is treated as a network failure and no popup content is built.
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", RegistActivity.this);
                    return;
                }
                // ret 0 shows the server message and ret 1 builds the popup; errors are ignored,
                // leaving view unset.
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), RegistActivity.this);
                } else if (result.getRet() == 1) {
                    initPhotoOptions(result.getContent());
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

    /**
     * 初始化popupWindow布局数据
     */
    private void initPhotoOptions(String str) {
        // Inflated without a parent because it becomes the PopupWindow content on first show.
        view = LayoutInflater.from(this).inflate(R.layout.compact, null);
        ImageView agree = (ImageView) view.findViewById(R.id.agree);
        ImageView cancel = (ImageView) view.findViewById(R.id.close);
        TextView deal = (TextView) view.findViewById(R.id.deal);
        // The agreement arrives as HTML and is rendered as styled text.
        deal.setText(Html.fromHtml(str));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cover.setVisibility(View.GONE);
                popupWindow.dismiss();
            }
        });
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agreeing ticks agree_check, which registstep requires before any submission,
                // then closes the popup and cover.
                agree_check.setChecked(true);
                cover.setVisibility(View.GONE);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 注册
     */
    private void registstep() {
        // Checks run in order: agreement, phone match, code, password present, length 6–18, repeat
        // match; the first failure shows its toast and nothing is sent.
        if (!agree_check.isChecked()) {
            showToast("请同意协议");
        } else {
            mobile = remobile.getText().toString().trim();
            name = etname.getText().toString().trim();
            // 判断手机号是否一致
            if (tel == null || tel.equals(mobile)) {
                validCode = code.getText().toString().trim();
                if ("".equals(validCode)) {
                    showToast("请输入验证码");
                } else {
                    password = psw.getText().toString().trim();
                    if ("".equals(password)) {
                        showToast("请输入密码");
                    } else {
                        // Length is measured after trimming: 5 or 19 characters are rejected, 6
                        // and 18 accepted.
                        if (password.length() < 6 || password.length() > 18) {
                            showToast("密码限制为6-18位");
                        } else if (!password.equals(re_psw.getText().toString().trim())) {
                            showToast("两次密码输入不一致");
                        } else {
                            // The flag is set before posting so a double tap sends only one
                            // request.
                            if (isRegisting == false) {
                                isRegisting = true;
                                RequestParams params = new RequestParams("http://server.example/?api/register/API_KEY/11/");
                                //提交相关注册信息   获得mid然后进入上传证件环节
                                params.addParameter("mobile", mobile); //手机号
                                params.addParameter("password", password);//密码
                                params.addParameter("code", validCode);//验证码
                                // Other type values send no identity parameter.
                                if (type == 1) {
                                    params.addParameter("identity", 1);
                                } else if (type == 5) {
                                    params.addParameter("identity", 5);
                                }
                                params.addParameter("source", 2);
                                params.addParameter("name", name); //企业名称
                                // A fixed version number is sent with every registration.
                                params.addParameter("version",175); //版本号

                                x.http().post(params, new Callback.CommonCallback<Result>() {
                                    @Override
                                    public void onSuccess(final Result result) {
                                        // On ret 1 personal accounts are logged in immediately,
                                        // while other types go to ApplyActivity with the new mid
                                        // to continue the application.
                                        if (result.getRet() == 1) {
                                            if (type == 5) {
                                                isRegisting = false;
                                        /*保存用户信息*/
                                                User user = new User();
                                                user.setMid(result.getMid());
                                                UserInfo userInfo = new UserInfo();
                                                userInfo.setMobile(mobile);
                                                userInfo.setIdentity(result.getIdentity());
                                                user.setUserInfo(userInfo);
                                                // The application-wide user holds the mid and
                                                // identity from the response plus the entered
                                                // mobile.
                                                Myapplication myapplication = (Myapplication) getApplication();
                                                myapplication.setUser(user);
                                                SharedPreferences.Editor editor = sp.edit();
                                                editor.putString("mobile", mobile);
                                                editor.putString("psw", password);
                                                // commit writes the preferences synchronously before
                                                // moving on.
                                                editor.commit();
                                                showToast("注册成功");
                                                Intent intent = new Intent();
                                                intent.setClass(RegistActivity.this, MainActivity.class);
                                                intent.putExtra("mid", result.getMid());
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                isRegisting = false;
                                                showToast("注册成功");
                                                Intent intent = new Intent();
                                                intent.setClass(RegistActivity.this, ApplyActivity.class);
                                                intent.putExtra("mid", result.getMid());
                                                startActivity(intent);
                                                finish();
                                            }
                                        } else if (result.getRet() == 0) {
                                            // ret 0 leaves the form as it is and shows the
                                            // server's reason.
                                            showToast(result.getMsg());
                                            isRegisting = false;
                                        } else if (result.getRet() == 2) {
                                            // 已注册，按audit审核状态处理：0或-1时重新进入申请页面
                                            if (type == 5) {
                                                // An existing personal account only gets the server
                                                // message.
                                                isRegisting = false;
                                                showToast(result.getMsg());
                                                isRegisting = false;
                                            } else {
                                                // For enterprise accounts audit picks the route: 1
                                                // waits for review, 0 or -1 reopens ApplyActivity
                                                // for re-upload, 2 shows the server message.
                                                if (result.getAudit() == 1) {
                                                    ToastUtil.showToast("您的资料还在审核中，请等待审核通过", RegistActivity.this);
                                                    isRegisting = false;
                                                } else if (result.getAudit() == 0 || result.getAudit() == -1) {
                                                    isRegisting = false;
                                                    ToastUtil.showToast("您的资料审核未通过或者未上传，请重新上传", RegistActivity.this);
                                                    Intent intent = new Intent();
                                                    intent.setClass(RegistActivity.this, ApplyActivity.class);
                                                    intent.putExtra("mid", result.getMid());
                                                    startActivity(intent);
                                                    finish();
                                                } else if (result.getAudit() == 2) {
                                                    showToast(result.getMsg());
                                                    isRegisting = false;
                                                }
                                                // Runs after the audit branch whatever its value, so
                                                // the server message is also shown.
                                                showToast(result.getMsg());
                                                isRegisting = false;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                        // Network or parsing failures show the raw exception text.
                                        showToast(String.valueOf(ex));
                                        isRegisting = false;
                                    }

                                    @Override
                                    public void onCancelled(CancelledException cex) {
                                        isRegisting = false;
                                    }

                                    @Override
                                    public void onFinished() {
                                        // Runs after each outcome, releasing the submit lock.
                                        isRegisting = false;
                                    }
                                });
                            }
                        }
                    }
                }
            } else {
                // Reached when a code was sent to a different number than the one now entered.
                showToast("手机号码输入不一致");
            }
        }
    }

    private void showPopupWindow() {
        // Cover is shown first so the screen behind the popup is dimmed.
        cover.setVisibility(View.VISIBLE);
        // Created once and reused; it wraps view, so the agreement must have loaded before the
        // first show.
        if (null == popupWindow) {
            // 生成一个弹出式窗口
            popupWindow = new PopupWindow(view,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            // 设置弹出动画样式
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            //设置窗口是否可以获得焦点
            popupWindow.setFocusable(true);
            // 窗体的背景颜色
            ColorDrawable cdw = new ColorDrawable(Color.TRANSPARENT);
            // A background is set because on older Android versions PopupWindow only reacts to
            // outside touches and the back key when it has one; transparent keeps the layout's own
            // look.
            popupWindow.setBackgroundDrawable(cdw);
            // 设置是否在外部触摸旁边取消窗口
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
        }
        // Anchored on the main layout and centered on screen.
        popupWindow.showAtLocation(linearLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * 进行Toast显示
     */
    private void showToast(String msg) {
        // Long, screen-centered toast used for every message on this screen.
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * TIMER carries the remaining seconds in arg1; the handler below also reacts to the other
     * codes when it receives them.
     */
    private static final int TIMER = 12;
    private static final int ERROR = 10;
    private static final int SEND = 11;
    private static final int VALID = 13;
    private static final int STOP = 14;
    private static final int GET_VALID_CODE = 20;

    /**
     * Created as the activity is built on the main thread, so it runs on the main looper and can
     * update views for the countdown thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER:
                    // A value of 0 or below ends the countdown: button restored and unlocked.
                    if (msg.arg1 <= 0) {
                        send_code.setBackgroundResource(R.drawable.text_style);
                        send_code.setText("立即获取");
                        isQuering = false;
                    } else {
                        send_code.setText(msg.arg1 + "秒");
                    }
                    break;
                case SEND:
                    // Confirms the send and starts the 40-second countdown, which takes the lock
                    // itself.
                    showToast("已发送验证码到手机");
                    countDown(40);
                    break;
                case ERROR:
                    // An optional "error" string in the data bundle is appended to the failure
                    // message when non-empty.
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String error = bundle.getString("error");
                        if (!TextUtils.isEmpty(error)) {
                            showToast("发送验证失败," + error);
                        } else {
                            showToast("发送验证失败");
                        }
                    } else {
                        showToast("发送验证失败");
                    }
                    dialog.dismiss();
                    isApplying = false;
                    // Stops a running countdown, clears the progress dialog and apply lock; the
                    // button is reset only when arg1 is GET_VALID_CODE.
                    isInterrupted = true;
                    if (msg.arg1 == GET_VALID_CODE) {
                        send_code.setBackgroundResource(R.drawable.text_style);
                        send_code.setText("立即获取");
                        isQuering = false;
                    }
                    break;
                case STOP:
                    // Resets the button and clears the stop flag so the next countdown can run.
                    send_code.setBackgroundResource(R.drawable.text_style);
                    send_code.setText("立即获取");
                    isQuering = false;
                    isInterrupted = false;
                    break;
                default:
                    break;
            }
        }
    };
}
