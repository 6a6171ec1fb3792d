/*
 * Collects a cardholder name, bank name and card number, checks that none is blank, and posts them
 * with the logged-in member's mid to the add-bank-card endpoint. The mid comes from the
 * application's login user in onCreate, and without one the screen closes at once. A ret of 1 sets
 * RESULT_OK and leaves through goback. The back arrow and the system back key also use goback, so
 * every exit applies the same from-based return rule.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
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

/**
 * 添加银行卡
 * from: 无 = 我的银行卡(CardActivity，已关闭)，2 = 提现(ToTrueActivity)，3 = 选择银行卡(CardActivity2)
 */
@ContentView(R.layout.activity_add_card)
public class AddCardActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.et_bank)
    private EditText et_bank;
    @ViewInject(R.id.et_card)
    private EditText et_card;

    /**
     * Member id read once in onCreate; the add-card request sends it.
     */
    private int mid;
    /**
     * Caller tag from the "from" extra. A missing extra reads as 0, which makes goback restart the
     * card list.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("添加银行卡");
        from = getIntent().getIntExtra("from", 0);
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
        goback();
    }

    @Event(value = R.id.add_card, type = View.OnClickListener.class)
    private void addcard(View view) {
        String name = et_name.getText().toString().trim();
        String bank_name = et_bank.getText().toString().trim();
        String card_num = et_card.getText().toString().trim();
        // Fields are trimmed first, so an entry of only spaces counts as empty. The checks stop at
        // the first blank field, in on-screen order.
        if (name.equals("")) {
            ToastUtil.showToast("请输入持卡人姓名", this);
            return;
        }
        if (bank_name.equals("")) {
            ToastUtil.showToast("请输入开户银行", this);
            return;
        }
        if (card_num.equals("")) {
            ToastUtil.showToast("请输入银行卡号", this);
            return;
        }
        RequestParams params = new RequestParams("http://shop.example/?api/adduserbankcard/API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("name", name);
        params.addParameter("bank_name", bank_name);
        params.addParameter("card_num", card_num);
        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                // A null result means the response could not be turned into a Result, and it is
                // handled like a failed connection.
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", AddCardActivity.this);
                } else if (result.getRet() == 1) {
                    ToastUtil.showToast("添加成功", AddCardActivity.this);
                    // Set before goback so the result is in place when finish runs. With from 0 a
                    // new CardActivity is also started, which reloads the list.
                    setResult(RESULT_OK);
                    goback();
                } else {
                    // Any ret other than 1 shows the server's own msg text.
                    ToastUtil.showToast(result.getMsg(), AddCardActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络错误，请检查网络连接", AddCardActivity.this);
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
    public void onBackPressed() {
        goback();
    }

    //CardActivity 打开本界面时已关闭自己，返回时重新打开银行卡列表
    private void goback() {
        // With from 2 or 3 this only finishes, so the user lands back on the screen that opened
        // this one.
        if (from == 0) {
            Intent intent = new Intent();
            intent.setClass(this, CardActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
