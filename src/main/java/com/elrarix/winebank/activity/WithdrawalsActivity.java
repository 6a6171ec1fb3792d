/*
 * Lets the user enter an amount to withdraw from a balance passed in by the caller, keeping the
 * input to two decimal places. The confirm button checks the amount against that balance and
 * against a minimum of 100. It then opens SettingPswActivity or ToTrueActivity, depending on the
 * stored UserInfo's withdraw flag. The back button just closes the screen.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.UserInfo;
import com.elrarix.winebank.util.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_withdrawals)
public class WithdrawalsActivity extends BaseActivity {
    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.balance)
    private TextView balance;
    @ViewInject(R.id.money)
    private EditText money;
    @ViewInject(R.id.content)
    private EditText content;
    @ViewInject(R.id.sure)
    private ImageView sure;
    private int mid;
    private double my_balance;
    private UserInfo userInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("提现");
        Intent intent = getIntent();
        String my_balances = intent.getStringExtra("balance");
        balance.setText(my_balances);
        // The caller must pass "balance" as a numeric string; it is shown as given and parsed once
        // for the checks in onClick.
        my_balance = Double.parseDouble(my_balances);
        User user = ((Myapplication)getApplication()).getLoginUser();
        mid = user == null ? 0 : user.getMid();
        userInfo = ((Myapplication)getApplication()).getUserInfo();
        if(userInfo == null){
            // The incoming intent is reused with a new target, so its extras, including "balance",
            // go along to LoginActivity.
            intent.setClass(WithdrawalsActivity.this,LoginActivity.class);
            startActivity(intent);
            finish();
        }
        else{        //保留小数点后两位
            money.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
                }
    
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
    
                }
    
                @Override
                public void afterTextChanged(Editable edt) {
                    String temp = edt.toString();
    
                    int posDot = temp.indexOf(".");
                    // With no dot, or a dot in first position, the text is left untouched.
                    if (posDot <= 0)
                        return;
                    // Example: "12.345" has its dot at index 2 and three digits after it (6 - 2 -
                    // 1), so the character at index 5 is removed, giving "12.34"; each edit fires
                    // this watcher again, so longer fractions are cut one character at a time
                    // until two digits remain.
                    if (temp.length() - posDot - 1 > 2) {
                        edt.delete(posDot + 3, posDot + 4);
                    }
                }
            });
        }

    }

    @Event({R.id.sure,R.id.a_back})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.a_back:
                finish();
                break;
            case R.id.sure:
                String money1 = money.getText().toString().trim();
                String note = content.getText().toString().trim();
                // A blank field or a lone dot is rejected before parsing, since neither is a
                // number.
                if("".equals(money1) || ".".equals(money1)){
                    ToastUtil.showToast("请输入提现金额",WithdrawalsActivity.this);
                }
                else {
                    double amount = Double.parseDouble(money1);
                    // The balance check runs before the minimum check: with a balance of 150, an
                    // entry of 200 is refused as too large and 50 as below 100, while 120 passes.
                    if (amount > my_balance) {
                        ToastUtil.showToast("提现金额大于余额", WithdrawalsActivity.this);
                    } else if (amount < 100) {
                        ToastUtil.showToast("提现金额不可低于100元", WithdrawalsActivity.this);
                    } else {
                        Intent intent = new Intent();
                        // A withdraw flag of 0 opens SettingPswActivity without the amount; any
                        // other value goes on to ToTrueActivity, which receives the amount as a
                        // double under "balance" together with the note.
                        if (userInfo.getWithdraw() == 0) {
                            intent.setClass(WithdrawalsActivity.this, SettingPswActivity.class);
                            startActivity(intent);
                        } else {
                            intent.setClass(WithdrawalsActivity.this, ToTrueActivity.class);
                            intent.putExtra("balance", amount);
                            intent.putExtra("note",note);
                            startActivity(intent);
                        }

                    }

                }
        }
    }
}
