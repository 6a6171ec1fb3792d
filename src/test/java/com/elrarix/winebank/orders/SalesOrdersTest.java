/*
 * Robolectric tests of the sales-order screens: a service provider's paged list of its members'
 * paid orders, a regional agent's list, a single order, and the toasts shown when the server
 * cannot be reached. paidCodes computes the expected order codes from the shared server state. The
 * tests compare them with list rows read through the base class helpers. The first test adds a
 * paid order before computing the codes, so the expected list includes it. The first page shows
 * five rows, and pulling past the end loads the sixth until the screen reports that no more data
 * exists.
 */
package com.elrarix.winebank.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.AgentOrderActivity;
import com.elrarix.winebank.activity.MainActivity;
import com.elrarix.winebank.activity.SingleOrderActivity;
import com.elrarix.winebank.activity.UserOrderActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SalesOrdersTest extends OrdersBase {

    /** Codes of the paid orders of the network's buyers (members 1 and 5 under service provider 2), newest first. */
    private static List<String> paidCodes() {
        // Keeps orders of members 1 and 5 whose status is not "1", so an order only counts once
        // its status changes, as the first test does by setting status "2".
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : state().orders) {
            int mid = o.getIntValue("mid");
            if ((mid == 1 || mid == 5) && !"1".equals(o.getString("status"))) {
                l.add(o);
            }
        }
        // Sorts newest first by createtime (b compared to a), which is the order the screen lists
        // them in.
        l.sort((a, b) -> Long.compare(b.getLongValue("createtime"), a.getLongValue("createtime")));
        List<String> codes = new ArrayList<>();
        for (JSONObject o : l) {
            // Adds the same label the row's order_code view shows, so both lists compare as plain
            // strings.
            codes.add("订单号：" + o.getString("ordercode"));
        }
        return codes;
    }

    private static ListView list(View screen, int n) {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Blocks until the adapter holds exactly n rows, so waiting for 6 after a pull-up passes
        // only once the second page has been appended.
        waitUntil(n + " sales orders", () -> list.getAdapter().getCount() == n);
        return list;
    }

    /** Pulls the list up past its end, as a finger would, and lets the screen's delay pass. */
    private static void pullUp(View refresh) {
        long t = SystemClock.uptimeMillis();
        // Four events at x 100: down at y 400, moves to 380 and 200, then up at 0, each 20 ms
        // apart, a 400-pixel drag upward.
        float[] ys = {400, 380, 200, 0};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0));
        }
        // Advances the main looper clock by 600 ms so any delay posted by the refresh view runs
        // before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void serviceProviderPagesItsMembersOrdersAndOpensOne() {
        // Member 1's order stays unpaid and out of paidCodes, while member 5's becomes paid
        // through a status of 2, a paytype and a paytime 60 after its createtime.
        unpaid(1, 1, 2, 1, false);
        JSONObject o = unpaid(5, 3, 7, 2, false);
        o.put("status", "2");
        o.put("paytype", "1");
        o.put("paytime", o.getLongValue("createtime") + 60);
        List<String> codes = paidCodes();
        // Six paid orders in all, one more than the first page shows.
        assertEquals(6, codes.size());

        MainActivity main = mineTab("13800000002");
        click(main, R.id.sell_order_lin);
        UserOrderActivity orders = follow(main, UserOrderActivity.class);
        View refresh = orders.findViewById(R.id.order_list);
        ListView list = list(refresh, 5);
        assertEquals(codes.subList(0, 5), column(list, R.id.order_code));
        View first = row(list, 0);
        assertEquals("￥536.00", text(first, R.id.order_money));
        assertEquals("孙七 13800000001", text(first, R.id.order_name));
        assertEquals("四川省成都市锦江区春熙路10号", text(first, R.id.order_address));
        assertEquals("支付宝支付", text(first, R.id.order_paytype));

        // Selects the last loaded row so the pull-up starts from the list's end.
        list.setSelection(4);
        pullUp(refresh);
        list(refresh, 6);
        assertEquals(codes, column(list, R.id.order_code));
        pullUp(refresh);
        // A second pull-up finds nothing beyond the sixth order and says so with a toast.
        waitForToast("没有更多数据了");

        // Clicking the third row opens the single-order screen, which loads just that order, so
        // its code must equal the third sorted code.
        list.performItemClick(row(list, 2), 2, 2);
        SingleOrderActivity single = follow(orders, SingleOrderActivity.class);
        ListView one = (ListView) single.findViewById(R.id.order_list);
        waitUntil("the order", () -> one.getAdapter().getCount() == 1);
        assertEquals(codes.get(2), text(row(one, 0), R.id.order_code));
    }

    @Test
    public void regionalAgentSeesItsSubAgentsOrders() {
        // This test adds no order, so the first five codes are the seeded ones that paidCodes
        // finds.
        MainActivity main = mineTab("13800000004");
        click(main, R.id.sell_order_lin);
        AgentOrderActivity orders = follow(main, AgentOrderActivity.class);
        ListView list = list(orders.findViewById(R.id.order_list), 5);
        assertEquals(paidCodes().subList(0, 5), column(list, R.id.order_code));
    }

    @Test
    public void salesOrdersThatCannotLoadSaySo() {
        login("13800000002", "123456");
        // Pointing the HTTP proxy at port 1 makes every request fail to connect, so each screen
        // must show its connection-failure toast.
        System.setProperty("http.proxyPort", "1");
        try {
            open(UserOrderActivity.class, new Intent());
            waitForToast("网路连接失败，请稍后再试");
            // Clears recorded toasts so the second wait needs a toast from the single-order screen
            // rather than the first screen's.
            ShadowToast.reset();
            open(SingleOrderActivity.class, new Intent().putExtra("code", "1"));
            waitForToast("网路连接失败，请稍后再试");
        } finally {
            // Restores the proxy to the test server's port even when a wait fails, so later tests
            // can reach it.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }
}
