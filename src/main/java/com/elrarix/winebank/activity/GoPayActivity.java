/*
 * Pays one order given by the "code" and "fee" extras. onCreate hides all three payment buttons
 * and asks the server which methods the order supports, then shows only those it names. Pressing
 * pay maps the checked button to a method key and paytype and hands the payment to PayService.
 * Only when that reports success does it tell the server through paynotify. A ret of 1 there opens
 * PaySuccessActivity and closes this screen.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.PayType;
import com.elrarix.winebank.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import billing.PayService;

/**
 * 订单支付：extra "code" 订单编号，"fee" 金额
 */
@ContentView(R.layout.activity_go_pay)
public class GoPayActivity extends BaseActivity {
    //微信支付回调后 PaySuccessActivity 从这里取订单编号
    public static String ordercode;

    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.order_code)
    private TextView tvcode;
    @ViewInject(R.id.order_fee)
    private TextView tvfee;
    @ViewInject(R.id.pay_way)
    private RadioGroup pay_way;
    @ViewInject(R.id.pay_zhifubao)
    private RadioButton zhifubao;
    @ViewInject(R.id.pay_weixin)
    private RadioButton weixin;
    @ViewInject(R.id.pay_yinlian)
    private RadioButton yinlian;
    @ViewInject(R.id.pay_hint)
    private TextView pay_hint;

    /**
     * Member id of the logged-in user, sent with the pay-type query.
     */
    private int mid;
    private String code;
    /**
     * Both are kept as the strings received. The fee is shown after a ¥ sign and passed to
     * PayService unchanged.
     */
    private String fee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("支付订单");
        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        fee = intent.getStringExtra("fee");
        // Stored in the static field before the login check, so it is set even if the screen then
        // closes for lack of a login.
        ordercode = code;
        tvcode.setText(code);
        tvfee.setText("¥" + fee);
        User user = ((Myapplication) getApplication()).getLoginUser();
        if (user == null) {
            ToastUtil.showToast("请登录", this);
            finish();
            return;
        }
        mid = user.getMid();
        // All methods start hidden; getpaytype's reply is the only thing that makes one visible.
        zhifubao.setVisibility(View.GONE);
        weixin.setVisibility(View.GONE);
        yinlian.setVisibility(View.GONE);
        getpaytype();
    }

    @Event(value = R.id.a_back, type = View.OnClickListener.class)
    private void back(View view) {
        finish();
    }

    //可用的支付方式：字段为空表示不支持
    private void getpaytype() {
        RequestParams params = new RequestParams("http://shop.example/?api/getpaytype/API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("ordercode", code);
        x.http().post(params, new Callback.CommonCallback<PayType>() {
            @Override
            public void onSuccess(PayType result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", GoPayActivity.this);
                } else if (result.getRet() == 1) {
                    // Each method is shown only when its field in the reply has non-blank text.
                    show(zhifubao, result.getZhifubao());
                    show(weixin, result.getWeixin());
                    show(yinlian, result.getYinlian());
                } else {
                    // On failure all buttons stay hidden. No method can then be checked, so pay
                    // stops at the choose-method toast.
                    ToastUtil.showToast("获取支付方式失败", GoPayActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络错误，请检查网络连接", GoPayActivity.this);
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
     * Only ever makes a button visible. A null or blank name leaves the button hidden, as set in
     * onCreate.
     */
    private void show(RadioButton button, String name) {
        if (name != null && !name.trim().equals("")) {
            button.setVisibility(View.VISIBLE);
        }
    }

    @Event(value = R.id.pay_btn, type = View.OnClickListener.class)
    private void pay(View view) {
        String way;
        final int paytype;
        final String typename;
        // With no button checked the id is -1, which falls to default. Each case fixes three
        // values: the PayService key, the numeric paytype sent to the server (1, 2 or 3) and the
        // label passed on.
        switch (pay_way.getCheckedRadioButtonId()) {
            case R.id.pay_zhifubao:
                way = "zhifubao";
                paytype = 1;
                typename = "支付宝支付";
                break;
            case R.id.pay_weixin:
                way = "weixin";
                paytype = 2;
                typename = "微信支付";
                break;
            case R.id.pay_yinlian:
                way = "yinlian";
                paytype = 3;
                typename = "银联支付";
                break;
            default:
                ToastUtil.showToast("请选择支付方式", this);
                return;
        }
        // Clears an earlier "not completed" hint before a new try.
        pay_hint.setText("");
        // paynotify is sent only after PayService.pay returns true. A false result sends nothing
        // to the server and shows the hint.
        if (!PayService.pay(way, code, fee)) {
            pay_hint.setText("支付未完成");
            ToastUtil.showToast("支付未完成", this);
            return;
        }
        RequestParams params = new RequestParams("http://shop.example/?api/paynotify/API_KEY/11/");
        params.addParameter("ordercode", code);
        params.addParameter("paytype", paytype);
        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", GoPayActivity.this);
                } else if (result.getRet() == 1) {
                    Intent intent = new Intent();
                    intent.setClass(GoPayActivity.this, PaySuccessActivity.class);
                    // The same label goes into both the "type" and "wx" extras.
                    intent.putExtra("type", typename);
                    intent.putExtra("wx", typename);
                    intent.putExtra("code", code);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showToast(result.getMsg(), GoPayActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络错误，请检查网络连接", GoPayActivity.this);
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
