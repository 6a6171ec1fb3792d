// Stand-in for the WineBank backend (no server available): service providers, regional agents and
// wineries — applications, members, sub-agents, their orders and sales reports (api.md 3.11 and the
// report/winery endpoints of the new screens).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class AgentApi {
    static void register(Map<String, Handler> m) {
        m.put("getagentagreement", r -> {
            JSONObject o = State.ret(1, "");
            o.put("about", r.st.texts.getString("agentAbout"));
            o.put("apply", r.st.texts.getString("agentApply"));
            return o;
        });
        m.put("wanttobeagent", r -> {
            if (!r.has("name")) {
                return State.ret(0, "请输入姓名");
            }
            if (!r.str("mobile").matches("1\\d{10}")) {
                return State.ret(0, "请输入正确的手机号");
            }
            if (r.st.areas.get(r.i("country")) == null) {
                return State.ret(0, "请选择所在地区");
            }
            for (JSONObject a : r.st.applications) {
                if ("agent".equals(a.getString("kind")) && a.getString("mobile").equals(r.str("mobile"))
                        && a.getIntValue("status") == 1) {
                    return State.ret(0, "您已提交过申请，请耐心等待审核");
                }
            }
            store(r, "agent", "name", "mobile", "province", "city", "country");
            return State.ret(1, "申请已提交");
        });
        m.put("jdlifApply", r -> {
            if (r.st.wine(r.i("pid")) == null) {
                return State.ret(0, "商品不存在");
            }
            return taken(r.st, r.i("pid"), r.i("country")) ? State.ret(0, "该区域已有代理商，请选择其他区域")
                    : State.ret(1, "该区域可以申请");
        });
        m.put("jdlApplyForWine", r -> {
            if (r.st.wine(r.i("pid")) == null) {
                return State.ret(0, "商品不存在");
            }
            if (!r.str("mobile").matches("1\\d{10}")) {
                return State.ret(0, "请输入正确的手机号");
            }
            if (r.st.areas.get(r.i("country")) == null) {
                return State.ret(0, "请选择代理区域");
            }
            if (taken(r.st, r.i("pid"), r.i("country"))) {
                return State.ret(0, "该区域已有代理商，请选择其他区域");
            }
            store(r, "wineagent", "pid", "mobile", "province", "city", "country", "comments")
                    .put("pid", r.i("pid"));
            return State.ret(1, "申请已提交，我们会尽快与您联系");
        });
        m.put("userwantbuy", r -> want(r, "buy"));
        m.put("userwantsell", r -> want(r, "sell"));
        m.put("agentgethisuser", r -> {
            if (r.st.member(r.i("mid")) == null) {
                return State.ret(0, "请先登录");
            }
            JSONArray a = new JSONArray();
            for (JSONObject u : users(r.st, r.i("mid"))) {
                a.add(userRow(r.st, u));
            }
            JSONObject o = State.ret(1, "");
            o.put("user", a);
            return o;
        });
        m.put("agentgetusertrading", r -> {
            JSONObject u = r.st.member(r.i("userid"));
            if (u == null || u.getIntValue("parent") != r.i("mid")) {
                return State.ret(0, "该会员不存在");
            }
            JSONArray info = new JSONArray();
            double fee = 0;
            int n = 0;
            for (JSONObject o : r.st.ordersOf(u.getIntValue("id"))) {
                if (paid(o)) {
                    n++;
                    fee += o.getDoubleValue("goods") * 0.05;
                }
                JSONObject s = new JSONObject(true);
                s.put("ordercode", o.getString("ordercode"));
                s.put("totalprice", State.money(o.getDoubleValue("total")));
                s.put("money", State.money(o.getDoubleValue("total")));
                s.put("commission", State.money(paid(o) ? o.getDoubleValue("goods") * 0.05 : 0));
                s.put("status", o.getString("status"));
                s.put("statusname", statusName(o.getString("status")));
                s.put("createtime", State.date(o.getLongValue("createtime")));
                info.add(s);
            }
            JSONObject o = State.ret(1, "");
            o.put("name", u.getString("nickname"));
            o.put("face", u.getString("face"));
            o.put("total", n);
            o.put("totalfee", State.money(fee));
            o.put("info", info);
            return o;
        });
        m.put("sdgetMyAgent", r -> {
            if (r.st.member(r.i("mid")) == null) {
                return State.ret(0, "请先登录");
            }
            JSONArray a = new JSONArray();
            for (JSONObject u : r.st.members) {
                if (u.getIntValue("parent") == r.i("mid") && u.getIntValue("identity") == 2) {
                    JSONObject row = userRow(r.st, u);
                    row.put("users", users(r.st, u.getIntValue("id")).size());
                    a.add(row);
                }
            }
            JSONObject o = State.ret(1, "");
            o.put("count", a.size());
            o.put("user", a);
            return o;
        });
        m.put("sdgetorder", r -> infoPage(r, networkOrders(r.st, r.i("mid"), true)));
        m.put("agentgetorder", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject o : networkOrders(r.st, r.i("mid"), true)) {
                if (!r.has("ordercode") || o.getString("ordercode").equals(r.str("ordercode"))) {
                    l.add(o);
                }
            }
            return infoPage(r, l);
        });
        m.put("getsalesreport", r -> report(r.st, r.i("mid"), false, false));
        // type 1: a regional agent's table, its sub-agents' users included; else a service provider's own users
        m.put("getselltable", r -> report(r.st, r.i("mid"), true, r.i("type") == 1));
        m.put("winerygettable", r -> report(r.st, r.i("mid"), true, false));
        m.put("winerygetorder", r -> {
            int type = r.i("type");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject o : wineryOrders(r.st, r.i("mid"))) {
                if (type == 0 || String.valueOf(type + 1).equals(o.getString("status"))) {
                    l.add(o);
                }
            }
            JSONArray a = new JSONArray();
            for (JSONObject o : State.page(l, r.page(), r.i("pagesize", 10))) {
                JSONObject j = r.st.orderInfo(o);
                JSONArray lines = new JSONArray();
                double total = 0;
                for (Object x : o.getJSONArray("orderproduct")) {
                    JSONObject line = (JSONObject) x;
                    if (line.getIntValue("winery") == r.i("mid")) {
                        lines.add(line);
                        total += line.getDoubleValue("price") * line.getIntValue("num");
                    }
                }
                j.put("orderproduct", lines);
                j.put("totalprice", State.money(total));
                j.put("money", State.money(total));
                a.add(j);
            }
            if (r.st.member(r.i("mid")) == null) {
                return State.ret(0, "请先登录");
            }
            JSONObject o = State.ret(1, "");
            o.put("orders", a);
            return o;
        });
    }

    static boolean paid(JSONObject o) {
        String s = o.getString("status");
        return "2".equals(s) || "3".equals(s) || "4".equals(s);
    }

    static String statusName(String s) {
        switch (s) {
            case "1": return "待付款";
            case "2": return "待发货";
            case "3": return "待收货";
            case "4": return "已完成";
            default: return "";
        }
    }

    /** Commission for an agent account, with its record. */
    static void rebate(State st, JSONObject to, int userid, String code, double money, String title) {
        money = Math.round(money * 100) / 100.0;
        to.put("commission", to.getDoubleValue("commission") + money);
        JSONObject x = new JSONObject(true);
        x.put("id", st.nextId());
        x.put("mid", to.getIntValue("id"));
        x.put("userid", userid);
        x.put("ordercode", code);
        x.put("money", money);
        x.put("title", title);
        x.put("time", State.now());
        st.rebates.add(x);
    }

    /** Members attached to a service provider (or directly to an agent). */
    static List<JSONObject> users(State st, int mid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject u : st.members) {
            if (u.getIntValue("parent") == mid && u.getIntValue("identity") != 2) {
                l.add(u);
            }
        }
        return l;
    }

    /** Paid orders in an agent's scope: its users' orders, and (region) its sub-agents' users' too. */
    static List<JSONObject> networkOrders(State st, int mid, boolean region) {
        Set<Integer> buyers = new HashSet<>();
        for (JSONObject u : users(st, mid)) {
            buyers.add(u.getIntValue("id"));
        }
        for (JSONObject sub : st.members) {
            if (region && sub.getIntValue("parent") == mid && sub.getIntValue("identity") == 2) {
                for (JSONObject u : users(st, sub.getIntValue("id"))) {
                    buyers.add(u.getIntValue("id"));
                }
            }
        }
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : st.orders) {
            if (paid(o) && buyers.contains(o.getIntValue("mid"))) {
                l.add(o);
            }
        }
        l.sort((a, b) -> Long.compare(b.getLongValue("createtime"), a.getLongValue("createtime")));
        return l;
    }

    /** Paid orders holding a winery's wines, newest first. */
    static List<JSONObject> wineryOrders(State st, int mid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : st.orders) {
            if (!paid(o)) {
                continue;
            }
            for (Object x : o.getJSONArray("orderproduct")) {
                if (((JSONObject) x).getIntValue("winery") == mid) {
                    l.add(o);
                    break;
                }
            }
        }
        l.sort((a, b) -> Long.compare(b.getLongValue("createtime"), a.getLongValue("createtime")));
        return l;
    }

    private static JSONObject userRow(State st, JSONObject u) {
        JSONObject row = st.userInfo(u);
        int n = 0;
        double total = 0;
        for (JSONObject o : st.ordersOf(u.getIntValue("id"))) {
            if (paid(o)) {
                n++;
                total += o.getDoubleValue("total");
            }
        }
        row.put("name", u.getString("nickname"));
        row.put("ordernum", n);
        row.put("total", State.money(total));
        return row;
    }

    private static JSONObject infoPage(Req r, List<JSONObject> l) {
        JSONArray a = new JSONArray();
        for (JSONObject o : State.page(l, r.page(), r.i("pagesize", 5))) {
            a.add(r.st.orderInfo(o));
        }
        // an empty page is ret 1 with no orders: the screens say "没有更多数据了"
        JSONObject o = State.ret(1, a.isEmpty() ? "暂无订单" : "");
        o.put("orders", a);
        return o;
    }

    /**
     * Sales of a member: a winery's wines, or the paid orders of an agent's users (region: with its
     * sub-agents' users). Rows per wine, or (byWine false) per user and, for a regional agent, per sub-agent.
     */
    private static JSONObject report(State st, int mid, boolean byWine, boolean region) {
        JSONObject me = st.member(mid);
        if (me == null) {
            return State.ret(0, "请先登录");
        }
        int identity = me.getIntValue("identity");
        List<JSONObject> orders = identity == 3 ? wineryOrders(st, mid)
                : networkOrders(st, mid, region || !byWine && identity == 4);
        Map<String, double[]> rows = new LinkedHashMap<>();
        Set<String> codes = new HashSet<>();
        Set<String> rowOrders = new HashSet<>();
        Set<Integer> buyers = new HashSet<>();
        double totalfee = 0;
        for (JSONObject o : orders) {
            JSONObject buyer = st.member(o.getIntValue("mid"));
            for (Object x : o.getJSONArray("orderproduct")) {
                JSONObject line = (JSONObject) x;
                if (identity == 3 && line.getIntValue("winery") != mid) {
                    continue;
                }
                double sum = line.getDoubleValue("price") * line.getIntValue("num");
                String key;
                if (byWine || identity == 3) {
                    key = line.getString("name");
                } else if (identity == 4 && buyer != null && buyer.getIntValue("parent") != mid) {
                    JSONObject sub = st.member(buyer.getIntValue("parent"));
                    key = sub == null ? "" : sub.getString("nickname");
                } else {
                    key = buyer == null ? "" : buyer.getString("nickname");
                }
                double[] row = rows.computeIfAbsent(key, k -> new double[2]);
                boolean newOrder = rowOrders.add(o.getString("ordercode") + "|" + key);
                row[0] += byWine || identity == 3 ? line.getIntValue("num") : (newOrder ? 1 : 0);
                row[1] += sum;
                totalfee += sum;
                codes.add(o.getString("ordercode"));
                buyers.add(o.getIntValue("mid"));
            }
        }
        JSONArray list = new JSONArray();
        int ordernum = codes.size();
        for (Map.Entry<String, double[]> e : rows.entrySet()) {
            JSONObject row = new JSONObject(true);
            row.put("name", e.getKey());
            row.put("num", (int) e.getValue()[0]);
            row.put("total", State.money(e.getValue()[1]));
            list.add(row);
        }
        JSONObject o = State.ret(1, "");
        o.put("ordernum", ordernum);
        o.put("totalfee", State.money(totalfee));
        o.put("users", buyers.size());
        o.put("list", list);
        return o;
    }

    private static JSONObject store(Req r, String kind, String... keys) {
        JSONObject a = new JSONObject(true);
        a.put("kind", kind);
        a.put("mid", r.i("mid"));
        for (String k : keys) {
            a.put(k, r.str(k));
        }
        a.put("status", 1);
        a.put("time", State.now());
        r.st.applications.add(a);
        return a;
    }

    private static boolean taken(State st, int pid, int country) {
        for (JSONObject a : st.applications) {
            if ("wineagent".equals(a.getString("kind")) && a.getIntValue("pid") == pid
                    && a.getIntValue("country") == country) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject want(Req r, String kind) {
        if (!r.has("name")) {
            return State.ret(0, "请输入酒品名称");
        }
        if (!r.has("contact")) {
            return State.ret(0, "请输入联系人");
        }
        if (!r.str("mobile").matches("1\\d{10}")) {
            return State.ret(0, "请输入正确的手机号");
        }
        store(r, kind, "name", "brand", "price", "degree", "quantity", "property", "contact", "mobile", "area", "remark");
        return State.ret(1, "buy".equals(kind) ? "求购信息已提交，我们会尽快与您联系" : "供货信息已提交，我们会尽快与您联系");
    }
}
