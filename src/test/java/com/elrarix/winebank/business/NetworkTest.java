/*
 * Checks the service provider's member list, one member's trading page and the regional agent's
 * sub-agent list. Every expected value is derived from the server's current state instead of fixed
 * numbers. names reads what a list shows, and members computes the matching list from the server,
 * both in server order. One test opens a member outside the caller's network and expects a
 * refusal.
 */
package com.elrarix.winebank.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.MyAgentActivity;
import com.elrarix.winebank.activity.MyUserActivity;
import com.elrarix.winebank.activity.UserActivity;

import backend.State;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A service provider's users and their trading; a regional agent's sub-agents. */
public class NetworkTest extends BusinessBase {

    /** The names a member list shows, row by row. */
    private static List<String> names(ListView list) {
        List<String> l = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int k = 0; k < a.getCount(); k++) {
            // Each row is inflated with a null convertView, so each reading comes from a fresh row
            // view.
            l.add(text(a.getView(k, null, list), R.id.user_name));
        }
        return l;
    }

    private static List<String> members(int parent, boolean agents) {
        List<String> l = new ArrayList<>();
        for (JSONObject m : server.state().members) {
            // A member counts when its parent is the given id and its identity is 2 exactly when
            // agents is true. The member list therefore gets non-agents, and the sub-agent list
            // gets agents only.
            if (m.getIntValue("parent") == parent && (m.getIntValue("identity") == 2) == agents) {
                l.add(m.getString("nickname"));
            }
        }
        return l;
    }

    @Test
    public void myUsersAndOneUsersTrading() {
        View hub = openMine("13800000002");
        MyUserActivity users = Robolectric.buildActivity(MyUserActivity.class,
                entry(hub, R.id.user_lin, MyUserActivity.class)).setup().get();
        // The list is compared in full and in order, so the screen must keep the server's member
        // order.
        List<String> expected = members(2, false);
        waitUntil("the users", () -> text(users, R.id.total_num).equals("会员总数：" + expected.size()));
        ListView list = (ListView) users.findViewById(R.id.user_list);
        assertEquals(expected, names(list));

        // Since the list equals expected, the index in expected is also the row position to click.
        int row = expected.indexOf("张三");
        list.performItemClick(null, row, row);
        Intent open = waitForStart(users);
        assertEquals(UserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("mid", 0));

        int paid = 0;
        double fee = 0;
        List<JSONObject> orders = server.state().ordersOf(1);
        for (JSONObject o : orders) {
            // An order counts as paid unless its status is "1".
            if (!"1".equals(o.getString("status"))) {
                paid++;
                // The fee is 5% of each paid order's goods amount. For example, paid orders with
                // goods of 200 and 100 give paid = 2 and fee = 15, formatted with State.money.
                fee += o.getDoubleValue("goods") * 0.05;
            }
        }
        UserActivity user = Robolectric.buildActivity(UserActivity.class, open).setup().get();
        waitUntil("the trading", () -> text(user, R.id.user_name).equals("张三"));
        assertEquals(String.valueOf(paid), text(user, R.id.order_num));
        assertEquals(State.money(fee), text(user, R.id.getin_money));
        ListAdapter rows = ((GridView) user.findViewById(R.id.simple_order)).getAdapter();
        // The grid lists all of the member's orders, unpaid ones included, with the first row
        // matching the server's first order.
        assertEquals(orders.size(), rows.getCount());
        View first = rows.getView(0, null, null);
        assertEquals("订单号：" + orders.get(0).getString("ordercode"), text(first, R.id.order_code));
        assertEquals("￥" + State.money(orders.get(0).getDoubleValue("total")), text(first, R.id.order_money));
    }

    @Test
    public void tradingOfSomeoneElsesMemberIsRefused() {
        signIn("13800000002");
        // Member 3 is opened directly by its id while logged in as member 2.
        UserActivity other = Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("mid", 3)).setup().get();
        waitForToast("该会员不存在");
        // After the refusal toast, the page must show no name.
        assertEquals("", text(other, R.id.user_name));
    }

    @Test
    public void mySubAgents() {
        View hub = openMine("13800000004");
        MyAgentActivity agents = Robolectric.buildActivity(MyAgentActivity.class,
                entry(hub, R.id.user_lin, MyAgentActivity.class)).setup().get();
        // Sub-agents are members with parent 4 and identity 2.
        List<String> expected = members(4, true);
        waitUntil("the sub-agents", () -> text(agents, R.id.total_num).equals("代理商总数：" + expected.size()));
        assertEquals(expected, names((ListView) agents.findViewById(R.id.user_list)));
        assertTrue(expected.contains("李四酒业服务站"));
    }
}
