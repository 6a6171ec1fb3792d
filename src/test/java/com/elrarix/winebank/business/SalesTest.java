/*
 * Recomputes the winery order lists, the winery's wine table and the agents' sales reports and
 * tables from the server's orders. Each result is compared with the rows the screens show.
 * expected groups order lines per wine or per buyer, rows reads a list into matching "a|b|c"
 * strings, and open reaches each screen through its hub entry. Tables and reports must match row
 * for row in order, while the winery order lists are compared as sets.
 */
package com.elrarix.winebank.business;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.ReportActivity;
import com.elrarix.winebank.activity.SellTableActivity;
import com.elrarix.winebank.activity.WineryOrderActivity;
import com.elrarix.winebank.activity.WineryTableActivity;

import backend.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Winery orders and table, sales reports and tables, against the server's orders. */
public class SalesTest extends BusinessBase {

    private static boolean paid(JSONObject o) {
        return !"1".equals(o.getString("status"));
    }

    /** Paid orders of the service provider 李四酒业服务站's users. */
    private static boolean ofUsers(JSONObject o) {
        JSONObject buyer = server.state().member(o.getIntValue("mid"));
        // A buyer counts when its parent is member 2 and it is not itself an agent (identity 2).
        return paid(o) && buyer.getIntValue("parent") == 2 && buyer.getIntValue("identity") != 2;
    }

    /** Rows "name|num|total" of the orders, newest first: per wine (of the winery if not 0) or per buyer. */
    private static List<String> expected(Predicate<JSONObject> orders, int winery, boolean byBuyer) {
        // A LinkedHashMap keeps rows in first-seen order, which is newest first because of the
        // sort below.
        Map<String, double[]> rows = new LinkedHashMap<>();
        // A copy is sorted, so the server's own order list is not reordered.
        List<JSONObject> all = new ArrayList<>(server.state().orders);
        all.sort((a, b) -> Long.compare(b.getLongValue("createtime"), a.getLongValue("createtime")));
        for (JSONObject o : all) {
            String buyer = server.state().member(o.getIntValue("mid")).getString("nickname");
            // An order that fails the filter iterates an empty list, which is why the buyer count
            // below tests it again.
            for (Object x : orders.test(o) ? o.getJSONArray("orderproduct") : new ArrayList<>()) {
                JSONObject line = (JSONObject) x;
                if (winery == 0 || line.getIntValue("winery") == winery) {
                    double[] r = rows.computeIfAbsent(byBuyer ? buyer : line.getString("name"), k -> new double[2]);
                    // Per wine, the first column sums quantities. Per buyer, it counts orders
                    // instead, which the step below adds.
                    r[0] += byBuyer ? 0 : line.getIntValue("num");
                    r[1] += line.getDoubleValue("price") * line.getIntValue("num");
                }
            }
            // An order adds to its buyer's count only if one of its lines created or hit the row.
            // An order with no lines of the given winery therefore counts for nothing.
            if (byBuyer && orders.test(o) && rows.containsKey(buyer)) {
                rows.get(buyer)[0]++;
            }
        }
        List<String> l = new ArrayList<>();
        // Example: a buyer whose paid orders hold lines of 2 at 100 and 1 at 50 gives "name|2|"
        // plus State.money(250).
        rows.forEach((k, v) -> l.add(k + "|" + (int) v[0] + "|" + State.money(v[1])));
        return l;
    }

    /** The rows a list shows, texts joined by "|". */
    private static List<String> rows(Activity screen, int listId, int... ids) {
        ListView list = (ListView) screen.findViewById(listId);
        ListAdapter a = list.getAdapter();
        List<String> l = new ArrayList<>();
        for (int k = 0; k < a.getCount(); k++) {
            View v = a.getView(k, null, list);
            StringBuilder b = new StringBuilder();
            for (int id : ids) {
                // No separator is put before the first field, so the result matches the format of
                // expected.
                b.append(b.length() == 0 ? "" : "|").append(text(v, id));
            }
            l.add(b.toString());
        }
        return l;
    }

    private static List<String> rows(Activity screen) {
        return rows(screen, R.id.table_list, R.id.row_name, R.id.row_num, R.id.row_total);
    }

    private static Activity open(View hub, int entry, Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen, entry(hub, entry, screen)).setup().get();
    }

    @Test
    public void wineryOrdersByStateAndWineryTable() {
        View hub = openMine("13800000003");
        int[] ids = {R.id.order_rel, R.id.wait_send_lin, R.id.wait_receive_lin, R.id.complete_lin};
        for (int type = 0; type < 4; type++) {
            String status = String.valueOf(type + 1);
            List<String> shown = new ArrayList<>();
            for (JSONObject o : server.state().orders) {
                // The identity filter x == o narrows expected to this one order. It yields a
                // single row whose total is this order's share of winery 3, or no row if the order
                // has no winery 3 lines.
                List<String> own = expected(x -> x == o, 3, true);
                // Type 0 lists every paid order, and type k lists status k + 1.
                if (paid(o) && (type == 0 || status.equals(o.getString("status"))) && !own.isEmpty()) {
                    shown.add("订单号：" + o.getString("ordercode") + "|￥" + own.get(0).split("\\|")[2] + "|"
                            + o.getString("receive_name") + " " + o.getString("receive_mobile"));
                }
            }
            Activity orders = open(hub, ids[type], WineryOrderActivity.class);
            waitUntil("the winery's orders", () -> {
                List<String> l = rows(orders, R.id.order_list, R.id.order_code, R.id.order_money, R.id.order_name);
                // Only size and membership are compared, so the order of the winery's order rows
                // is not checked.
                return l.size() == shown.size() && l.containsAll(shown);
            });
        }
        Activity table = open(hub, R.id.table_rel, WineryTableActivity.class);
        List<String> wines = expected(SalesTest::paid, 3, false);
        waitUntil("the winery's table", () -> rows(table).equals(wines));
    }

    @Test
    public void serviceProviderReportAndTable() {
        View hub = openMine("13800000002");
        Activity report = open(hub, R.id.user_report, ReportActivity.class);
        List<String> users = expected(SalesTest::ofUsers, 0, true);
        waitUntil("the report", () -> rows(report).equals(users));
        int orders = 0;
        double total = 0;
        for (String u : users) {
            // The report's totals are checked against sums over its own expected rows, and the
            // user count against the number of rows.
            orders += Integer.parseInt(u.split("\\|")[1]);
            total += Double.parseDouble(u.split("\\|")[2]);
        }
        assertEquals(String.valueOf(orders), text(report, R.id.ordernum));
        assertEquals(State.money(total), text(report, R.id.totalfee));
        assertEquals(String.valueOf(users.size()), text(report, R.id.users));

        Activity table = open(hub, R.id.table_lin, SellTableActivity.class);
        assertEquals("销售报表", text(table, R.id.a_title));
        List<String> wines = expected(SalesTest::ofUsers, 0, false);
        waitUntil("the sales table", () -> rows(table).equals(wines));
    }

    @Test
    public void regionalAgentReportAndTable() {
        View hub = openMine("13800000004");
        // its network: the sub-agent 李四酒业服务站 and that one's users, in one row
        int orders = 0;
        double total = 0;
        for (String u : expected(SalesTest::ofUsers, 0, true)) {
            orders += Integer.parseInt(u.split("\\|")[1]);
            total += Double.parseDouble(u.split("\\|")[2]);
        }
        Activity report = open(hub, R.id.user_report, ReportActivity.class);
        List<String> row = Collections.singletonList("李四酒业服务站|" + orders + "|" + State.money(total));
        waitUntil("the report", () -> rows(report).equals(row));

        Activity table = open(hub, R.id.table_lin, SellTableActivity.class);
        assertEquals("区域销售报表", text(table, R.id.a_title));
        List<String> wines = expected(SalesTest::ofUsers, 0, false);
        waitUntil("the regional sales table", () -> rows(table).equals(wines));
    }
}
