/*
 * Robolectric tests of the commission screens: commission credited when a member's order is
 * confirmed as received, its detail rows, and withdrawal records. The confirmation is sent to the
 * server directly over HTTP, as another phone would send it. A newly opened RebateActivity must
 * then show the raised balance.
 */
package com.elrarix.winebank.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.RebateActivity;
import com.elrarix.winebank.activity.RebateDetailActivity;
import com.elrarix.winebank.activity.WithdrawRecordActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class RebateTest extends WalletTestBase {

    @Test
    public void commissionIsCreditedWhenAMembersOrderCompletes() throws Exception {
        login("13800000002", "123456");
        waitText(open(RebateActivity.class, intent(RebateActivity.class)), R.id.balance, "320.50");

        // member 张三 (whose service provider is 2) confirms receipt of a shipped order on his phone
        JSONObject order = null;
        // Keeps overwriting on each match, so the last order of member 1 with status 3 is used.
        for (JSONObject o : server.state().ordersOf(1)) {
            if ("3".equals(o.getString("status"))) {
                order = o;
            }
        }
        String code = order.getString("ordercode");
        // Calls the confirm endpoint directly and requires ret 1 in the JSON reply.
        try (InputStream in = new URL("http://shop.example/?api/orderconfirm/KEY/11/&mid=1&ordercode=" + code).openStream()) {
            assertEquals(1, JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getIntValue("ret"));
        }
        // Commission is 5% of goods, rounded to cents; for goods of 536.00, round(2680) / 100 =
        // 26.80.
        double credited = Math.round(order.getDoubleValue("goods") * 5) / 100.0;
        // The expected balance is the starting 320.50 plus that amount, shown with two decimals.
        String total = String.format("%.2f", 320.5 + credited);
        // a fresh screen: the first one asks twice (onCreate and onResume), and a late answer may still come in
        RebateActivity rebate = open(RebateActivity.class, intent(RebateActivity.class));
        waitText(rebate, R.id.balance, total);

        click(rebate, R.id.to_rebate);
        RebateDetailActivity detail = follow(rebate, RebateDetailActivity.class);
        waitRows(detail, R.id.rebatelist, "订单号：" + code, "+" + String.format("%.2f", credited), "+320.50");
        // No amount may show a doubled plus sign.
        assertFalse(rows(detail, R.id.rebatelist).contains("++"));
    }

    @Test
    public void withdrawalRecords() {
        login("13800000002", "123456");
        RebateActivity rebate = open(RebateActivity.class, intent(RebateActivity.class));
        click(rebate, R.id.toreal_record);
        WithdrawRecordActivity records = follow(rebate, WithdrawRecordActivity.class);
        waitRows(records, R.id.record_list, "提现 ￥200.00", "已到账");

        login("13800000005", "123456");
        open(WithdrawRecordActivity.class, intent(WithdrawRecordActivity.class));
        // A member with no withdrawals gets a toast instead of rows.
        waitForToast("暂无提现记录");
    }
}
