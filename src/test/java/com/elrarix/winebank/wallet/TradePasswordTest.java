/*
 * Robolectric tests of setting a withdrawal password and then withdrawing: once by a member from
 * the balance, once by an agent from commission. The form checks the code, the password, its
 * length, the repeat and their match in turn, and finally checks the code against the server,
 * showing a toast at each step. Only a success stores the password and opens the withdrawal
 * screen.
 */
package com.elrarix.winebank.wallet;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.RebateActivity;
import com.elrarix.winebank.activity.SettingPswActivity;
import com.elrarix.winebank.activity.ToTrueActivity;
import com.elrarix.winebank.application.Myapplication;

import org.junit.Test;

public class TradePasswordTest extends WalletTestBase {

    /**
     * Positive dialog button, pressed to confirm the password dialog.
     */
    static final int OK = DialogInterface.BUTTON_POSITIVE;

    @Test
    public void setTradePasswordThenWithdraw() {
        Myapplication app = login("13800000005", "123456");
        SettingPswActivity s = open(SettingPswActivity.class, intent(SettingPswActivity.class));
        clickFor(s, R.id.save, "请输入验证码");
        type(s, R.id.et_code, "123456");
        clickFor(s, R.id.save, "请输入提现密码");
        type(s, R.id.et_psw, "12345");
        // Five digits fall below the six-character minimum.
        clickFor(s, R.id.save, "提现密码限制为6-18位");
        type(s, R.id.et_psw, "888888");
        clickFor(s, R.id.save, "请再次输入提现密码");
        type(s, R.id.et_repsw, "888887");
        clickFor(s, R.id.save, "两次密码输入不一致");
        type(s, R.id.et_repsw, "888888");
        // Every field is valid, but 123456 is not the code the server sent, so nothing is stored.
        clickFor(s, R.id.save, "验证码错误");
        assertEquals("", member(1).getString("withdrawpwd"));

        // Requests a code for this mobile and types it in place of the wrong one.
        type(s, R.id.et_code, smsCode(s, R.id.send_code, "13800000005"));
        clickFor(s, R.id.save, "设置成功");
        ToTrueActivity t = follow(s, ToTrueActivity.class);
        assertEquals("888888", member(1).getString("withdrawpwd"));
        // The app's cached user info now records that a withdrawal password is set.
        assertEquals(1, app.getUserInfo().getWithdraw());

        waitText(t, R.id.bank_name, "中国工商银行");
        type(t, R.id.totrue_money, "120");
        click(t, R.id.agree);
        answerDialog("888888", OK);
        waitForToast("提交成功");
        // Withdrawing 120 takes the balance from 500 to 380.
        assertMoney(380, member(1), "balance");
    }

    @Test
    public void agentSetsTradePasswordThenWithdrawsCommission() {
        // Gives member 4 a default card so the withdrawal screen has a bank to show.
        JSONObject card = new JSONObject();
        card.put("id", 900);
        card.put("mid", 4);
        card.put("name", "赵六");
        card.put("bank_name", "中国银行");
        card.put("card_num", "6216610200016587");
        card.put("is_default", 1);
        server.state().cards.add(card);
        member(4).put("mobile", "17700000004");
        login("17700000004", "123456");
        RebateActivity r = open(RebateActivity.class, intent(RebateActivity.class));
        waitText(r, R.id.balance, "1200.00");
        click(r, R.id.toreal);
        SettingPswActivity s = follow(r, SettingPswActivity.class);
        type(s, R.id.et_code, smsCode(s, R.id.send_code, "17700000004"));
        type(s, R.id.et_psw, "246810");
        type(s, R.id.et_repsw, "246810");
        clickFor(s, R.id.save, "设置成功");

        ToTrueActivity t = follow(s, ToTrueActivity.class);
        waitText(t, R.id.bank_name, "中国银行");
        type(t, R.id.totrue_money, "300");
        click(t, R.id.agree);
        answerDialog("246810", OK);
        waitForToast("提交成功");
        // Withdrawing 300 from the 1200 commission leaves 900, and the balance must read 800.
        assertMoney(900, member(4), "commission");
        assertMoney(800, member(4), "balance");
    }
}
