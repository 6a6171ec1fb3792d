/*
 * Robolectric tests of the balance screens: the balance and its records reached from the Mine tab,
 * a top-up credited only after payment succeeds, the wine-treasure count with its rules page, and
 * the redirect to login when no member is signed in. Each test logs in, opens a screen and checks
 * its text against the server state, and assertMoney reads the stored amounts. PayService.setPaid
 * switches the payment outcome. The test resets it in a finally block so later tests start unpaid.
 */
package com.elrarix.winebank.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.AlcoholDetailedActivity;
import com.elrarix.winebank.activity.LoginActivity;
import com.elrarix.winebank.activity.MainActivity;
import com.elrarix.winebank.activity.MyBalanceActivity;
import com.elrarix.winebank.activity.RechargeActivity;
import com.elrarix.winebank.activity.RechargeSuccessActivity;
import com.elrarix.winebank.activity.UserRulesActivity;
import com.elrarix.winebank.activity.WithdrawalsActivity;

import billing.PayService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BalanceTest extends WalletTestBase {

    @Test
    public void balanceAndRecordsFromTheMineHub() {
        login("13800000005", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.mine_lin);
        // Waits for the balance text because it arrives from the server after the tab opens.
        waitText(main, R.id.my_balance_number, "500.00");
        click(main, R.id.my_balance);
        MyBalanceActivity balance = follow(main, MyBalanceActivity.class);
        waitText(balance, R.id.my_balance_number, "500.00");
        waitRows(balance, R.id.my_balance_list, "账户充值", "+500.00");

        click(balance, R.id.cz);
        // The balance screen hands its shown balance to the recharge and withdrawal screens, under
        // the extras mybalance and balance.
        assertEquals("500.00", follow(balance, RechargeActivity.class).getIntent().getStringExtra("mybalance"));
        click(balance, R.id.tx);
        assertEquals("500.00", follow(balance, WithdrawalsActivity.class).getIntent().getStringExtra("balance"));
    }

    @Test
    public void topUpIsCreditedOnlyWhenPaid() {
        login("13800000001", "123456");
        RechargeActivity recharge = open(RechargeActivity.class,
                intent(RechargeActivity.class).putExtra("mybalance", "3000.00"));
        assertEquals("3000.00", text(recharge, R.id.balance));
        // Validation runs in order, amount first and then payment method, and each failure only
        // shows a toast.
        clickFor(recharge, R.id.pay_btn, "请输入充值金额");
        type(recharge, R.id.et_money, "200");
        clickFor(recharge, R.id.pay_btn, "请选择支付方式");

        ((RadioButton) recharge.findViewById(R.id.pay_weixin)).setChecked(true);
        // While payment is not reported as paid, the click still records one recharge on the
        // server, marked unpaid, and the balance stays 3000.
        clickFor(recharge, R.id.pay_btn, "支付未完成");
        assertEquals("支付未完成", text(recharge, R.id.pay_hint));
        assertEquals(1, server.state().recharges.size());
        assertEquals(0, server.state().recharges.get(0).getIntValue("paid"));
        assertMoney(3000, member(5), "balance");

        // setPaid(true) makes the next payment succeed, and the finally block resets it even if
        // the success screen never opens.
        PayService.setPaid(true);
        try {
            click(recharge, R.id.pay_btn);
            RechargeSuccessActivity success = follow(recharge, RechargeSuccessActivity.class);
            // The success screen shows the amount 200 formatted to two decimals, along with the
            // chosen channel.
            waitText(success, R.id.textView7, "200.00");
            assertEquals("微信", text(success, R.id.pay_type));
        } finally {
            PayService.setPaid(false);
        }
        assertTrue(recharge.isFinishing());
        // Only now is the balance credited: 3000 + 200 = 3200.
        assertMoney(3200, member(5), "balance");

        // The extra carries the stale 3000.00, and the screen must replace it with the server's
        // 3200.00.
        MyBalanceActivity balance = open(MyBalanceActivity.class,
                intent(MyBalanceActivity.class).putExtra("my_balance", "3000.00"));
        waitText(balance, R.id.my_balance_number, "3200.00");
        waitRows(balance, R.id.my_balance_list, "账户充值（微信）", "+200.00");
    }

    @Test
    public void wineTreasureAndItsRules() {
        login("13800000005", "123456");
        // Adds a -5 entry, so the seeded +20 purchase bonus leaves a count of 15.
        server.state().addCowry(1, -5, "下单抵扣");
        AlcoholDetailedActivity cowry = open(AlcoholDetailedActivity.class, intent(AlcoholDetailedActivity.class));
        waitText(cowry, R.id.my_baby_number, "15");
        waitRows(cowry, R.id.my_baby_list, "下单抵扣", "-5", "购物赠送", "+20");

        click(cowry, R.id.my_baby_rule);
        UserRulesActivity rules = follow(cowry, UserRulesActivity.class);
        waitUntil("the rules", () -> text(rules, R.id.user_rules_content).contains("每消费100元赠送1个酒宝"));
    }

    @Test
    public void withoutAMemberTheBalanceGoesToLogin() {
        // Only create() runs, and no login call precedes it, so onCreate itself must start
        // LoginActivity and finish the screen.
        MyBalanceActivity balance = Robolectric.buildActivity(MyBalanceActivity.class,
                intent(MyBalanceActivity.class).putExtra("my_balance", "0.00")).create().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(balance).getNextStartedActivity().getComponent().getClassName());
        assertTrue(balance.isFinishing());
    }
}
