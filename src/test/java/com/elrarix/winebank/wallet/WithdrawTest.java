/*
 * Robolectric tests of the withdrawal flow, driven through helpers inherited from WalletTestBase.
 * WithdrawalsActivity is opened with a balance extra and an amount typed into it, and clicking
 * sure is followed to whichever screen it starts: the trade-password setup, the confirmation
 * screen (ToTrueActivity), card adding or login, depending on the logged-in member. Confirmation
 * answers a password dialog and, for the large amount, an SMS code. Results are then checked
 * against the fake server's state: member balances and the appended cash and record rows.
 */
package com.elrarix.winebank.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.AddCardActivity;
import com.elrarix.winebank.activity.LoginActivity;
import com.elrarix.winebank.activity.SettingPswActivity;
import com.elrarix.winebank.activity.ToTrueActivity;
import com.elrarix.winebank.activity.WithdrawalsActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WithdrawTest extends WalletTestBase {

    /**
     * The positive dialog button, given to answerDialog to confirm the password dialog.
     */
    static final int OK = DialogInterface.BUTTON_POSITIVE;

    /**
     * Opens the withdrawal screen with balance as a string extra, then types money into the amount
     * field; an empty money string leaves the field empty.
     */
    static WithdrawalsActivity withdrawals(String balance, String money) {
        WithdrawalsActivity w = open(WithdrawalsActivity.class, intent(WithdrawalsActivity.class).putExtra("balance", balance));
        type(w, R.id.money, money);
        return w;
    }

    /**
     * Reads the newest entry of the server's append-ordered lists; an empty list makes get(-1)
     * throw IndexOutOfBoundsException.
     */
    static <T> T last(List<T> l) {
        return l.get(l.size() - 1);
    }

    @Test
    public void amountChecksThenTradePasswordFirst() {
        login("13800000005", "123456");
        WithdrawalsActivity w = withdrawals("500.00", "");
        assertEquals("500.00", text(w, R.id.balance));
        // The checks are expected in this order: empty amount, then above balance (500.01 >
        // 500.00), then below 100 (99.99).
        clickFor(w, R.id.sure, "请输入提现金额");
        type(w, R.id.money, "500.01");
        clickFor(w, R.id.sure, "提现金额大于余额");
        type(w, R.id.money, "99.99");
        clickFor(w, R.id.sure, "提现金额不可低于100元");
        type(w, R.id.money, "150.456");
        // The field cuts input to two decimals instead of rounding: 150.456 shows as 150.45, where
        // rounding would give 150.46.
        assertEquals("150.45", text(w, R.id.money));

        click(w, R.id.sure);
        // Once every amount check passes, this member is expected to be sent to set a trade
        // password before any confirmation screen.
        assertEquals("设置交易密码", text(follow(w, SettingPswActivity.class), R.id.a_title));
    }

    @Test
    public void withdrawFromBalanceChecksTheTradePassword() {
        login("13800000002", "123456");
        WithdrawalsActivity w = withdrawals("1000.00", "150");
        type(w, R.id.content, "月结");
        click(w, R.id.sure);
        ToTrueActivity t = follow(w, ToTrueActivity.class);
        waitText(t, R.id.bank_name, "中国建设银行");
        assertEquals("尾号5678", text(t, R.id.card));
        // The amount reaches the confirmation screen as a number, so "150" typed shows as "150.0".
        assertEquals("150.0", text(t, R.id.totrue_money));

        click(t, R.id.agree);
        answerDialog("111111", OK);
        waitForToast("提现密码错误");
        // A rejected password must leave the balance untouched at 1000.
        assertMoney(1000, member(2), "balance");

        click(t, R.id.agree);
        answerDialog("666666", OK);
        waitForToast("提交成功");
        assertTrue(t.isFinishing());
        // The accepted password takes 1000 − 150 = 850 from balance, while commission is expected
        // to stay at 320.5.
        assertMoney(850, member(2), "balance");
        assertMoney(320.5, member(2), "commission");
        // The new cash row keeps the amount, type 1, card 2 and the note typed on the first
        // screen; the record row carries the amount as −150.
        JSONObject cash = last(server.state().cashes);
        assertEquals(150, cash.getDoubleValue("money"), 0.001);
        assertEquals(1, cash.getIntValue("type"));
        assertEquals(2, cash.getIntValue("cardid"));
        assertEquals("月结", cash.getString("note"));
        JSONObject record = last(server.state().records);
        assertEquals("余额提现", record.getString("title"));
        assertEquals(-150, record.getDoubleValue("money"), 0.001);
    }

    @Test
    public void noCardGoesToAddCardAndLargeAmountsNeedTheSmsCode() {
        login("13800000003", "123456");
        WithdrawalsActivity w = withdrawals("2000.00", "2000");
        click(w, R.id.sure);
        ToTrueActivity t = follow(w, ToTrueActivity.class);
        AddCardActivity add = follow(t, AddCardActivity.class);
        assertEquals("请先添加银行卡", ShadowToast.getTextOfLatestToast());
        // With no card the confirmation screen toasts, finishes itself and opens card adding in
        // its place.
        assertTrue(t.isFinishing());
        type(add, R.id.et_name, "王五");
        type(add, R.id.et_bank, "中国农业银行");
        type(add, R.id.et_card, "6228480012345678901");
        clickFor(add, R.id.add_card, "添加成功");
        assertTrue(add.isFinishing());
        // After a card is added nothing further is started, so the test goes back to the first
        // screen and clicks sure again.
        assertNull(shadowOf(add).getNextStartedActivity());

        click(w, R.id.sure);
        t = follow(w, ToTrueActivity.class);
        waitText(t, R.id.bank_name, "中国农业银行");
        click(t, R.id.agree);
        answerDialog("666666", OK);
        // For this 2000 amount the SMS code row is shown after the password, and submitting then
        // needs a correct code.
        assertEquals(View.VISIBLE, t.findViewById(R.id.code_layout).getVisibility());
        clickFor(t, R.id.agree, "请输入验证码");
        type(t, R.id.checkcode, "000000");
        clickFor(t, R.id.agree, "验证码错误");
        // Neither the missing code nor a wrong one moves money.
        assertMoney(2000, member(3), "balance");

        type(t, R.id.checkcode, smsCode(t, R.id.send_code, "13800000003"));
        clickFor(t, R.id.agree, "提交成功");
        // The full balance is withdrawn: 2000 − 2000 = 0.
        assertMoney(0, member(3), "balance");
        assertEquals(2000, last(server.state().cashes).getDoubleValue("money"), 0.001);
    }

    @Test
    public void withoutAMemberTheScreenGoesToLogin() {
        WithdrawalsActivity w = withdrawals("500.00", "");
        // Without a login the screen starts LoginActivity and finishes itself.
        assertEquals(LoginActivity.class.getName(), waitForStart(w).getComponent().getClassName());
        assertTrue(w.isFinishing());
    }

    @Test
    public void aLoneDecimalPointIsNoAmount() {
        login("13800000002", "123456");
        WithdrawalsActivity w = withdrawals("1000.00", ".");
        clickFor(w, R.id.sure, "请输入提现金额");
        // The confirmation screen is opened directly with type 1, so that its own amount check
        // sees the lone "." and gives its own wording.
        ToTrueActivity t = open(ToTrueActivity.class, intent(ToTrueActivity.class).putExtra("type", 1));
        type(t, R.id.totrue_money, ".");
        clickFor(t, R.id.agree, "请填写提现金额");
    }
}
