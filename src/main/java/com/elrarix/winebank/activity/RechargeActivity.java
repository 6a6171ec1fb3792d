/*
 * Tops up the member's balance. After checking the amount and a payment method, it posts to the
 * recharge-order endpoint, which returns an order code. PayService.pay then handles that code with
 * the entered amount, and only a true result leads to paynotify. A ret of 1 from paynotify opens
 * RechargeSuccessActivity with the code and method label and closes this screen. Each step shows a
 * toast and stops on failure, so every request depends on the one before it succeeding.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.RechargeRet;
import com.elrarix.winebank.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import billing.PayService;

/**
 * 余额充值：extra "mybalance" 当前余额
 */
@ContentView(R.layout.activity_recharge)
public class RechargeActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.balance)
    private TextView balance;
    @ViewInject(R.id.et_money)
    private EditText et_money;
    @ViewInject(R.id.pay_way)
    private RadioGroup pay_way;
    @ViewInject(R.id.pay_hint)
    private TextView pay_hint;

    /**
     * Member id, sent with the recharge order.
     */
    private int mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("充值");
        // The passed balance is only displayed; a missing extra shows an empty field.
        String mybalance = getIntent().getStringExtra("mybalance");
        balance.setText(mybalance == null ? "" : mybalance);
        User user = ((Myapplication) getApplication()).getLoginUser();
        if (user == null) {
            ToastUtil.showToast("请登录", this);
            finish();
            return;
        }
        mid = user.getMid();
    }

    @Event(value = R.id.a_back, type = View.OnClickListener.class)
    private void back(View view) {
        finish();
    }

    @Event(value = R.id.pay_btn, type = View.OnClickListener.class)
    private void recharge(View view) {
        // Final because the callback passes this exact trimmed text, not the parsed number, to
        // both the order request and PayService.
        final String money = et_money.getText().toString().trim();
        double value;
        try {
            // Text that is not a number counts as 0. The check below then stops it along with any
            // zero or negative amount, such as "abc", "0" or "-5".
            value = Double.parseDouble(money);
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value <= 0) {
            ToastUtil.showToast("请输入充值金额", this);
            return;
        }
        final String way;
        final int paytype;
        final String typename;
        // With no button checked the id is -1, and the default case stops. Each case fixes the
        // PayService key, the paytype number sent to the server and the label for the success
        // screen.
        switch (pay_way.getCheckedRadioButtonId()) {
            case R.id.pay_zhifubao:
                way = "zhifubao";
                paytype = 1;
                typename = "支付宝";
                break;
            case R.id.pay_weixin:
                way = "weixin";
                paytype = 2;
                typename = "微信";
                break;
            case R.id.pay_yinlian:
                way = "yinlian";
                paytype = 3;
                typename = "银联";
                break;
            default:
                ToastUtil.showToast("请选择支付方式", this);
                return;
        }
        pay_hint.setText("");
        RequestParams params = new RequestParams("http://shop.example/?api/rechargeorder/API_KEY/11/");
        params.addParameter("mid", mid);
        // Sent exactly as typed; for example, "10.50" stays "10.50".
        params.addParameter("money", money);
        params.addParameter("paytype", paytype);
        x.http().post(params, new Callback.CommonCallback<RechargeRet>() {
            @Override
            public void onSuccess(RechargeRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", RechargeActivity.this);
                } else if (result.getRet() == 1) {
                    // Both PayService and paynotify use this server-issued order code.
                    String code = result.getCode();
                    if (PayService.pay(way, code, money)) {
                        paynotify(code, paytype, typename);
                    } else {
                        // A payment that does not finish leaves the created order unpaid and only
                        // shows the hint.
                        pay_hint.setText("支付未完成");
                        ToastUtil.showToast("支付未完成", RechargeActivity.this);
                    }
                } else {
                    ToastUtil.showToast(result.getMsg(), RechargeActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络错误，请检查网络连接", RechargeActivity.this);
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
     * Confirms a finished payment to the server with the order code and paytype. Only a ret of 1
     * moves on to the success screen.
     */
    private void paynotify(final String code, int paytype, final String typename) {
        RequestParams params = new RequestParams("http://shop.example/?api/paynotify/API_KEY/11/");
        params.addParameter("ordercode", code);
        params.addParameter("paytype", paytype);
        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", RechargeActivity.this);
                } else if (result.getRet() == 1) {
                    Intent intent = new Intent();
                    intent.setClass(RechargeActivity.this, RechargeSuccessActivity.class);
                    intent.putExtra("code", code);
                    intent.putExtra("type", typename);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showToast(result.getMsg(), RechargeActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络错误，请检查网络连接", RechargeActivity.this);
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
