/*
 * Runs the my-orders screen through the order life cycle, with the server's order records shared
 * through state(). The scenarios cover paying online, uploading an offline proof, cancelling,
 * reminding the seller, paging, and viewing logistics pages. They also cover confirming receipt
 * and opening the review of a received item. Fixtures from unpaid() are the server's own records,
 * so assertions on them read what the app's requests changed. Some tests point the HTTP proxy port
 * at 1 to make requests fail, and restore the server port in a finally block.
 */
package com.elrarix.winebank.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.GoPayActivity;
import com.elrarix.winebank.activity.MainActivity;
import com.elrarix.winebank.activity.MyEvaluateActivity;
import com.elrarix.winebank.activity.MyOrder1Activity;
import com.elrarix.winebank.activity.PaySuccessActivity;
import com.elrarix.winebank.activity.UploadProofActivity;
import com.elrarix.winebank.activity.WebViewActivity;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import billing.PayService;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;

public class MyOrdersTest extends OrdersBase {

    @After
    public void unpay() {
        PayService.setPaid(false);
    }

    /**
     * Opens the orders screen on the tab given by type, for example 1 for unpaid, 2 for paid, 3
     * for shipped and 4 for orders awaiting review.
     */
    private static MyOrder1Activity orders(int type) {
        MyOrder1Activity a = open(MyOrder1Activity.class, new Intent().putExtra("type", type));
        return a;
    }

    private static ListView list(MyOrder1Activity a) {
        return (ListView) a.findViewById(R.id.my_ordder_list);
    }

    /** Waits until the list shows this many orders. */
    private static ListView rows(MyOrder1Activity a, int n) {
        waitUntil(n + " orders", () -> list(a).getAdapter().getCount() == n);
        return list(a);
    }

    @Test
    public void unpaidOrderIsPaidOnlineAndThePaymentLinkShowsItPaid() {
        // An online order by member 1 for one unit of product 8 to address 1, added unpaid to the
        // server.
        JSONObject o = unpaid(1, 1, 8, 1, false);
        MainActivity main = mineTab("13800000005");
        click(main, R.id.wait_pay_lin);
        MyOrder1Activity orders = follow(main, MyOrder1Activity.class);
        View row = row(rows(orders, 1), 0);
        assertEquals("订单号：" + o.getString("ordercode"), text(row, R.id.order_text1));
        assertEquals("等待卖家付款", text(row, R.id.order_text2));
        assertEquals("付款", text(row, R.id.order_button1));
        tap(row.findViewById(R.id.order_button1));

        GoPayActivity pay = follow(orders, GoPayActivity.class);
        waitUntil("the payment ways", () -> pay.findViewById(R.id.pay_zhifubao).getVisibility() == View.VISIBLE);
        // Making the payment stub report success before tapping pay is what leads to the success
        // screen.
        PayService.setPaid(true);
        click(pay, R.id.pay_zhifubao);
        click(pay, R.id.pay_btn);
        PaySuccessActivity success = follow(pay, PaySuccessActivity.class);
        click(success, R.id.to_order);

        MyOrder1Activity all = follow(success, MyOrder1Activity.class);
        // The all-orders tab now holds 4 orders, with the newly paid one first and in status 2.
        View paid = row(rows(all, 4), 0);
        assertEquals("订单号：" + o.getString("ordercode"), text(paid, R.id.order_text1));
        assertEquals("买家已付款", text(paid, R.id.order_text2));
        assertEquals("提醒发货", text(paid, R.id.order_button1));
        assertEquals("2", o.getString("status"));
    }

    @Test
    public void unpaidOrdersAreCancelledOrPaidOfflineWithAProof() {
        // The offline order (2 of product 9) must offer a proof upload; the online one (3 of
        // product 6) is cancelled.
        JSONObject offline = unpaid(5, 3, 9, 2, true);
        JSONObject online = unpaid(5, 3, 6, 3, false);
        // Stock is read before the cancel so the test can check that the 3 units return to product
        // 6.
        int stock = state().wine(6).getIntValue("stock");
        login("13800000001", "123456");
        MyOrder1Activity orders = orders(1);
        ListView list = rows(orders, 2);

        View off = row(list, 1);
        assertEquals(View.VISIBLE, off.findViewById(R.id.order_method).getVisibility());
        assertEquals("上传支付凭证", text(off, R.id.order_button1));
        tap(off.findViewById(R.id.order_button1));
        Intent proof = waitForStart(orders);
        assertEquals(UploadProofActivity.class.getName(), proof.getComponent().getClassName());
        assertEquals(offline.getString("ordercode"), proof.getStringExtra("ordercode"));
        // The total handed to the proof screen is formatted with two decimals.
        assertEquals("186.00", proof.getStringExtra("moneyall"));

        View on = row(list, 0);
        assertEquals("共3件商品 合计：￥384.00", text(on, R.id.order_number));
        tap(on.findViewById(R.id.order_button2));
        waitForToast("订单已取消");
        rows(orders, 1);
        assertNull(state().order(online.getString("ordercode")));
        assertEquals(stock + 3, state().wine(6).getIntValue("stock"));

        // a proof under review: no cancelling, and the button opens nothing
        offline.put("crstatus", "1");
        MyOrder1Activity again = orders(1);
        View review = row(rows(again, 1), 0);
        assertEquals("审核中", text(review, R.id.order_button1));
        assertEquals(View.GONE, review.findViewById(R.id.order_button2).getVisibility());
        tap(review.findViewById(R.id.order_button1));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** The row of the order with this code. */
    private static View rowOf(ListView list, JSONObject o) {
        // indexOf yields -1 for a missing order, which row() then rejects with an assertion error.
        int i = column(list, R.id.order_text1).indexOf("订单号：" + o.getString("ordercode"));
        return row(list, i);
    }

    @Test
    public void paidOrdersArePagedAndRemindTheSellerOnceAndReceivedOfflineOrdersShowLogistics() throws Exception {
        JSONObject o = seedOrder(5, "2");
        // Ten more paid orders plus the seeded one make 11, so the first page shows 10 and one
        // load-more shows 11.
        for (int i = 0; i < 10; i++) {
            unpaid(5, 3, 13, 1, false).put("status", "2");
        }
        login("13800000001", "123456");
        MyOrder1Activity orders = orders(2);
        ListView list = rows(orders, 10);
        ((SmartRefreshLayout) orders.findViewById(R.id.smart_refresh)).autoLoadmore();
        rows(orders, 11);
        // Lets the first load-more finish before the second, which must find nothing more and say
        // so.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((SmartRefreshLayout) orders.findViewById(R.id.smart_refresh)).autoLoadmore();
        waitForToast("已无更多");
        View row = rowOf(list, o);
        tap(row.findViewById(R.id.order_button1));
        waitForToast("提醒成功");
        // The first reminder sets the server's reminded flag; a second tap must be refused with a
        // wait message.
        assertEquals(1, o.getIntValue("reminded"));
        tap(row.findViewById(R.id.order_button1));
        waitForToast("您已提醒过卖家，请耐心等待");

        JSONObject received = seedOrder(5, "4");
        // Switches to the received tab, where the seeded status-4 order appears alone.
        click(orders, R.id.text_color5);
        View done = rowOf(rows(orders, 1), received);
        assertEquals("买家已收货", text(done, R.id.order_text2));
        assertEquals(View.VISIBLE, done.findViewById(R.id.order_method).getVisibility());
        assertEquals("查看物流", text(done, R.id.order_button1));
        tap(done.findViewById(R.id.order_button1));
        // The logistics link is fetched over HTTP and must contain the order's waybill and
        // delivered status.
        String page = fetch(waitForStart(orders).getStringExtra("url"));
        assertTrue(page, page.contains("SF5550001112") && page.contains("已签收"));
    }

    @Test
    public void shippedOrderShowsItsLogisticsAndIsConfirmedThenAwaitsReview() throws Exception {
        JSONObject o = seedOrder(1, "3");
        // Cowry is read first because confirming receipt must add 12 to member 1's balance.
        int cowry = state().member(1).getIntValue("cowry");
        login("13800000005", "123456");
        MyOrder1Activity orders = orders(3);
        View row = row(rows(orders, 1), 0);
        assertEquals("卖家已发货", text(row, R.id.order_text2));
        assertEquals("查看物流", text(row, R.id.order_button2));
        tap(row.findViewById(R.id.order_button2));
        Intent web = waitForStart(orders);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String page = fetch(web.getStringExtra("url"));
        assertTrue(page, page.contains("顺丰速运 运单号：SF1234567890") && page.contains("运输中")
                && page.contains(o.getString("ordercode")));

        tap(row.findViewById(R.id.order_button1));
        waitForToast("确认收货成功");
        // The confirmed order leaves the shipped tab, so that tab becomes empty.
        rows(orders, 0);
        assertEquals("4", o.getString("status"));
        assertEquals(cowry + 12, state().member(1).getIntValue("cowry"));

        click(orders, R.id.text_color5);
        ListView review = rows(orders, 2);
        View first = row(review, 0);
        assertEquals("订单号：" + o.getString("ordercode"), text(first, R.id.order_text1));
        // Each order row holds a nested list of its items; item 1's review button must pass that
        // item's opid.
        ListView products = (ListView) first.findViewById(R.id.my_order_list_list);
        View item = row(products, 1);
        assertEquals("张裕解百纳 干红 750ml", text(item, R.id.text_pname));
        assertEquals(View.VISIBLE, item.findViewById(R.id.text_button).getVisibility());
        tap(item.findViewById(R.id.text_button));
        Intent evaluate = waitForStart(orders);
        assertEquals(MyEvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals(o.getJSONArray("orderproduct").getJSONObject(1).getString("opid"),
                evaluate.getStringExtra("opid"));
    }

    @Test
    public void twoOrdersCancelledOneAfterTheOtherBothGo() {
        JSONObject a = unpaid(1, 1, 8, 1, false), b = unpaid(1, 1, 6, 1, false);
        login("13800000005", "123456");
        MyOrder1Activity orders = orders(1);
        ListView list = rows(orders, 2);
        // Captured before the first cancel so the second tap uses a view bound before the list
        // shrank.
        View second = row(list, 1);
        tap(row(list, 0).findViewById(R.id.order_button2));
        rows(orders, 1);
        tap(second.findViewById(R.id.order_button2));
        rows(orders, 0);
        assertNull(state().order(a.getString("ordercode")));
        assertNull(state().order(b.getString("ordercode")));
    }

    @Test
    public void aTabThatCannotLoadSaysSoAndDropsTheLastTabsOrders() {
        login("13800000005", "123456");
        MyOrder1Activity orders = orders(0);
        rows(orders, 3);
        // Pointing the proxy at port 1 makes the next tab load fail; the finally restores the
        // server port for later tests.
        System.setProperty("http.proxyPort", "1");
        try {
            click(orders, R.id.text_color4);
            waitForToast("网络连接失败，请稍后再试");
            // A failed load clears the list instead of leaving the previous tab's 3 orders on
            // screen.
            rows(orders, 0);
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }
}
