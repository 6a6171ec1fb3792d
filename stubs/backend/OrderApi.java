// Stand-in for the WineBank backend (no server available): checkout, orders and their states, payment
// receipts, offline-payment proofs, the payment provider's callback and reviews (api.md 3.8).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class OrderApi {
    static final String[] PAYNAMES = {"", "支付宝", "微信", "银联", "", "线下支付"};

    static void register(Map<String, Handler> m) {
        m.put("calculatefreight", OrderApi::calculatefreight);
        m.put("getofflineagreement", r -> {
            JSONObject o = State.ret(1, "");
            o.put("content", r.st.texts.getString("offline"));
            return o;
        });
        m.put("submitOrder", OrderApi::submitOrder);
        m.put("getNotPayOrder", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject o : r.st.ordersOf(r.i("mid"))) {
                if ("1".equals(o.getString("status"))) {
                    a.add(r.st.orderJson(o));
                }
            }
            JSONObject o = State.ret(a.isEmpty() ? 0 : 1, a.isEmpty() ? "暂无待付款订单" : "");
            o.put("orders", a);
            return o;
        });
        m.put("getUserOrder", r -> {
            int status = r.i("status");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject o : r.st.ordersOf(r.i("mid"))) {
                if (matches(o, status)) {
                    l.add(o);
                }
            }
            return orderPage(r, l);
        });
        m.put("userCancelOrder", r -> {
            JSONObject o = own(r);
            if (o == null) {
                return State.ret(0, "订单不存在");
            }
            if (!"1".equals(o.getString("status")) || "1".equals(o.getString("crstatus"))) {
                return State.ret(0, "该订单不能取消");
            }
            for (Object x : o.getJSONArray("orderproduct")) {
                JSONObject l = (JSONObject) x;
                JSONObject w = r.st.wine(l.getIntValue("pid"));
                w.put("stock", w.getIntValue("stock") + l.getIntValue("num"));
                w.put("sales", w.getIntValue("sales") - l.getIntValue("num"));
            }
            int used = (int) o.getDoubleValue("cowryuse");
            if (used > 0) {
                r.st.addCowry(o.getIntValue("mid"), used, "取消订单退回");
            }
            r.st.orders.remove(o);
            return State.ret(1, "订单已取消");
        });
        m.put("remindthedelivery", r -> {
            JSONObject o = own(r);
            if (o == null) {
                return State.ret(0, "订单不存在");
            }
            if (!"2".equals(o.getString("status"))) {
                return State.ret(0, "该订单不是待发货状态");
            }
            if (o.getIntValue("reminded") == 1) {
                return State.ret(2, "您已提醒过卖家，请耐心等待");
            }
            o.put("reminded", 1);
            return State.ret(1, "已提醒卖家尽快发货");
        });
        m.put("orderconfirm", r -> {
            JSONObject o = own(r);
            if (o == null) {
                return State.ret(0, "订单不存在");
            }
            if (!"3".equals(o.getString("status"))) {
                return State.ret(0, "该订单不是待收货状态");
            }
            confirm(r.st, o);
            return State.ret(1, "确认收货成功");
        });
        m.put("getorderlogistics", r -> {
            if (!r.has("express_num")) {
                return State.ret(0, "暂无物流信息");
            }
            return State.ret(1, Pages.expressName(r.str("express_code")) + " " + r.str("express_num") + "：运输中");
        });
        m.put("updateofflinecr", r -> {
            JSONObject o = own(r);
            if (o == null) {
                return State.ret(0, "订单不存在");
            }
            if (!"5".equals(o.getString("paytype")) || !"1".equals(o.getString("status"))) {
                return State.ret(0, "该订单不需要上传凭证");
            }
            if (!r.has("pic")) {
                return State.ret(0, "请上传支付凭证");
            }
            o.put("crstatus", "1");
            o.put("proof", r.str("pic"));
            o.put("paycode", r.str("paycode"));
            return State.ret(1, "凭证已提交，请等待审核");
        });
        m.put("getorderinfobyordercode", r -> {
            JSONObject o = r.st.order(r.str("ordercode"));
            if (o == null) {
                return State.ret(0, "订单不存在");
            }
            JSONObject j = State.ret(1, "");
            j.put("orderinfo", r.st.orderInfo(o));
            return j;
        });
        m.put("getpaysuccessmsg", r -> {
            JSONObject o = State.ret(r.st.order(r.str("ordercode")) == null ? 0 : 1, "");
            o.put("pic", State.img(r.st.texts.getString("paysuccess")));
            return o;
        });
        m.put("usercomments", OrderApi::usercomments);
        m.put("getusercomments", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (int i = r.st.comments.size() - 1; i >= 0; i--) {
                if (r.st.comments.get(i).getIntValue("mid") == r.i("mid")) {
                    l.add(r.st.comments.get(i));
                }
            }
            JSONArray a = new JSONArray();
            for (JSONObject c : State.page(l, r.page(), r.i("pagesize", 10))) {
                a.add(commentJson(r.st, c));
            }
            JSONObject o = State.ret(1, a.isEmpty() ? "暂无评价" : "");
            o.put("data", a);
            return o;
        });
        m.put("getpaytype", r -> {
            String code = r.str("ordercode");
            JSONObject o = r.st.order(code);
            JSONObject rc = WalletApi.recharge(r.st, code);
            if (o == null && rc == null) {
                return State.ret(0, "订单不存在");
            }
            if ((o != null && !"1".equals(o.getString("status"))) || (rc != null && rc.getIntValue("paid") == 1)) {
                return State.ret(0, "订单已支付");
            }
            JSONObject j = State.ret(1, "");
            j.put("zhifubao", "支付宝支付");
            j.put("weixin", "微信支付");
            j.put("yinlian", "银联支付");
            j.put("xianxia", "线下支付");
            j.put("picture", State.img("paytype"));
            return j;
        });
        m.put("paynotify", r -> {
            String code = r.str("ordercode");
            int type = r.i("paytype");
            if (type < 1 || type > 3) {
                return State.ret(0, "支付方式错误");
            }
            JSONObject rc = WalletApi.recharge(r.st, code);
            if (rc != null) {
                return WalletApi.credit(r.st, rc, type);
            }
            JSONObject o = r.st.order(code);
            if (o == null) {
                return State.ret(0, "订单不存在");
            }
            if (!"1".equals(o.getString("status"))) {
                return State.ret(0, "订单已支付");
            }
            o.put("status", "2");
            o.put("paytype", String.valueOf(type));
            o.put("paytime", State.now());
            r.st.addRecord(o.getIntValue("mid"), "订单支付（" + PAYNAMES[type] + "）", -o.getDoubleValue("total"), code);
            r.st.addMessage(o.getIntValue("mid"), "订单支付成功",
                    "<p>您的订单 " + code + " 已支付 ￥" + State.money(o.getDoubleValue("total")) + "，我们将尽快为您发货。</p>");
            return State.ret(1, "支付成功");
        });
    }

    /** Status filter of getUserOrder: 0 all, 4 received with unreviewed items, else that status. */
    static boolean matches(JSONObject o, int status) {
        String s = o.getString("status");
        if (status == 0) {
            return true;
        }
        if (status == 4) {
            return "4".equals(s) && State.hasUnreviewed(o);
        }
        return String.valueOf(status).equals(s);
    }

    static JSONObject orderPage(Req r, List<JSONObject> l) {
        JSONArray a = new JSONArray();
        for (JSONObject o : State.page(l, r.page(), r.i("pagesize", 10))) {
            a.add(r.st.orderJson(o));
        }
        JSONObject o = State.ret(a.isEmpty() ? 0 : 1, a.isEmpty() ? "暂无订单" : "");
        o.put("orders", a);
        return o;
    }

    private static JSONObject own(Req r) {
        JSONObject o = r.st.order(r.str("ordercode"));
        return o != null && o.getIntValue("mid") == r.i("mid") ? o : null;
    }

    /** Receipt confirmed: status 4, wine-treasure for the buyer, rebates for the service provider and its agent. */
    static void confirm(State st, JSONObject o) {
        o.put("status", "4");
        int mid = o.getIntValue("mid");
        double goods = o.getDoubleValue("goods");
        st.addCowry(mid, State.cowryEarn(goods), "购物赠送");
        JSONObject buyer = st.member(mid);
        JSONObject sp = buyer == null ? null : st.member(buyer.getIntValue("parent"));
        if (sp != null && sp.getIntValue("identity") == 2) {
            AgentApi.rebate(st, sp, mid, o.getString("ordercode"), goods * 0.05, "会员订单返利");
            JSONObject agent = st.member(sp.getIntValue("parent"));
            if (agent != null && agent.getIntValue("identity") == 4) {
                AgentApi.rebate(st, agent, mid, o.getString("ordercode"), goods * 0.02, "下级服务商订单返利");
            }
        }
    }

    private static List<int[]> parseInfo(String info) {
        List<int[]> l = new ArrayList<>();
        for (String p : info.split(",")) {
            String[] kv = p.trim().split("-");
            if (kv.length == 2 && State.parseInt(kv[0]) > 0 && State.parseInt(kv[1]) > 0) {
                l.add(new int[]{State.parseInt(kv[0]), State.parseInt(kv[1])});
            }
        }
        return l;
    }

    /** Products that can't be sent to the address (kind 2) or are short of stock (kind 3). */
    private static JSONArray problems(State st, List<int[]> items, JSONObject addr, int kind) {
        JSONArray a = new JSONArray();
        for (int[] it : items) {
            JSONObject w = st.wine(it[0]);
            boolean bad = kind == 2 ? w.getJSONArray("noprovince").contains(addr.getIntValue("province"))
                    : it[1] > w.getIntValue("stock");
            if (bad) {
                JSONObject e = new JSONObject();
                e.put("name", w.getString("name"));
                a.add(e);
            }
        }
        return a;
    }

    /** Flash-sale items are paid online only: an offline transfer waits for review, the sale does not. */
    private static boolean flashSale(State st, List<int[]> items) {
        for (int[] it : items) {
            if (st.killPrice(it[0]) != null) {
                return true;
            }
        }
        return false;
    }

    private static String checkItems(State st, List<int[]> items) {
        if (items.isEmpty()) {
            return "请选择商品";
        }
        for (int[] it : items) {
            if (st.wine(it[0]) == null) {
                return "商品不存在";
            }
        }
        return null;
    }

    private static JSONObject calculatefreight(Req r) {
        State st = r.st;
        JSONObject mem = st.member(r.i("mid"));
        JSONObject addr = State.byId(st.addresses, "id", r.i("aid"));
        if (mem == null) {
            return State.ret(0, "请先登录");
        }
        if (addr == null || addr.getIntValue("mid") != r.i("mid")) {
            return State.ret(0, "请选择收货地址");
        }
        List<int[]> items = parseInfo(r.str("info"));
        String err = checkItems(st, items);
        if (err != null) {
            return State.ret(0, err);
        }
        JSONArray bad = problems(st, items, addr, 2);
        if (!bad.isEmpty()) {
            JSONObject o = State.ret(2, "以下商品无法配送至该地址");
            o.put("errorarr", bad);
            return o;
        }
        bad = problems(st, items, addr, 3);
        if (!bad.isEmpty()) {
            JSONObject o = State.ret(3, "以下商品库存不足");
            o.put("errorarr", bad);
            return o;
        }
        JSONObject order = st.buildOrder(mem.getIntValue("id"), addr, items, "", false, r.i("ifcowry") == 1);
        double goods = order.getDoubleValue("goods");
        int usable = State.cowryUse(mem, goods);
        JSONObject o = State.ret(1, "");
        o.put("totalfreight", String.valueOf(order.getIntValue("freight")));
        o.put("ifcanoffline", flashSale(st, items) ? 0 : 1);
        o.put("iscanonline", 1);
        o.put("offlinefee", Math.round(order.getDoubleValue("total") * 100) / 100.0);
        o.put("onlinefee", Math.round(order.getDoubleValue("total") * 100) / 100.0);
        o.put("cowryUseMsg", r.i("ifcowry") == 1 ? "已使用" + usable + "个酒宝，抵扣" + usable + "元"
                : "可使用" + usable + "个酒宝，抵扣" + usable + "元");
        int earn = State.cowryEarn(goods);
        JSONObject get = State.ret(earn > 0 ? 1 : 0, earn > 0 ? "确认收货后可获得" + earn + "个酒宝" : "");
        o.put("cowryGetMsg", get);
        o.put("errorarr", new JSONArray());
        return o;
    }

    private static JSONObject submitOrder(Req r) {
        State st = r.st;
        JSONObject mem = st.member(r.i("mid"));
        JSONObject addr = State.byId(st.addresses, "id", r.i("addressid"));
        if (mem == null) {
            return State.ret(0, "请先登录");
        }
        if (addr == null || addr.getIntValue("mid") != r.i("mid")) {
            return State.ret(0, "请选择收货地址");
        }
        List<int[]> items = new ArrayList<>();
        try {
            JSONArray pros = JSON.parseArray(r.str("pros"));
            for (int i = 0; pros != null && i < pros.size(); i++) {
                JSONObject p = pros.getJSONObject(i);
                if (p.getIntValue("num") > 0) {
                    items.add(new int[]{p.getIntValue("pid"), p.getIntValue("num")});
                }
            }
        } catch (Exception e) {
            return State.ret(0, "商品参数错误");
        }
        String err = checkItems(st, items);
        if (err != null) {
            return State.ret(0, err);
        }
        JSONArray bad = problems(st, items, addr, 3);
        if (!bad.isEmpty()) {
            JSONObject o = State.ret(2, "以下商品库存不足：");
            o.put("errorarr", bad);
            return o;
        }
        bad = problems(st, items, addr, 2);
        if (!bad.isEmpty()) {
            JSONObject o = State.ret(3, "以下商品无法配送至该地址");
            o.put("errorarr", bad);
            return o;
        }
        boolean offline = r.i("isoffline") == 1;
        if (offline && flashSale(st, items)) {
            return State.ret(0, "秒杀商品仅支持在线支付");
        }
        JSONObject o = st.buildOrder(mem.getIntValue("id"), addr, items, r.str("remark"), offline, r.i("ifcowry") == 1);
        o.put("invoice", r.i("is_invoice"));
        st.orders.add(o);
        Set<Integer> pids = new HashSet<>();
        JSONObject round = st.killNow();
        for (int[] it : items) {
            JSONObject w = st.wine(it[0]);
            w.put("stock", w.getIntValue("stock") - it[1]);
            w.put("sales", w.getIntValue("sales") + it[1]);
            pids.add(it[0]);
            if (round != null && st.killPrice(it[0]) != null) {
                for (Object x : round.getJSONArray("pros")) {
                    JSONObject p = (JSONObject) x;
                    if (p.getIntValue("pid") == it[0]) {
                        p.put("quantity", Math.min(p.getIntValue("oldquantity"), p.getIntValue("quantity") + it[1]));
                    }
                }
            }
        }
        int used = (int) o.getDoubleValue("cowryuse");
        if (used > 0) {
            st.addCowry(mem.getIntValue("id"), -used, "下单抵扣");
        }
        CartApi.remove(st, mem.getIntValue("id"), pids);
        JSONObject res = State.ret(1, "订单提交成功");
        res.put("order_no", o.getString("ordercode"));
        res.put("total_fee", State.money(o.getDoubleValue("total")));
        res.put("errorarr", new JSONArray());
        return res;
    }

    private static JSONObject usercomments(Req r) {
        State st = r.st;
        JSONObject line = null;
        for (JSONObject o : st.ordersOf(r.i("mid"))) {
            for (Object x : o.getJSONArray("orderproduct")) {
                if (((JSONObject) x).getString("opid").equals(r.str("opid"))) {
                    line = "4".equals(o.getString("status")) ? (JSONObject) x : null;
                }
            }
        }
        if (line == null) {
            return State.ret(0, "该商品暂不能评价");
        }
        if (line.getIntValue("iscomment") == 1) {
            return State.ret(0, "该商品已评价");
        }
        if (!r.has("content")) {
            return State.ret(0, "请输入评价内容");
        }
        JSONArray pics;
        try {
            pics = r.has("picture") ? JSON.parseArray(r.str("picture")) : new JSONArray();
        } catch (Exception e) {
            pics = new JSONArray();
        }
        JSONObject c = new JSONObject(true);
        c.put("mid", r.i("mid"));
        c.put("pid", line.getIntValue("pid"));
        c.put("opid", r.str("opid"));
        c.put("content", r.str("content"));
        c.put("star1", Math.max(1, Math.min(5, r.i("logisticsstar", 5))));
        c.put("star2", Math.max(1, Math.min(5, r.i("servicestar", 5))));
        c.put("images", pics == null ? new JSONArray() : pics);
        c.put("time", State.now());
        st.comments.add(c);
        line.put("iscomment", 1);
        return State.ret(1, "评价成功");
    }

    static JSONObject commentJson(State st, JSONObject c) {
        JSONObject w = st.wine(c.getIntValue("pid"));
        JSONObject x = new JSONObject(true);
        x.put("name", w.getString("name"));
        x.put("picture", w.getString("picture"));
        x.put("content", c.getString("content"));
        x.put("images", String.join(";;;", c.getJSONArray("images").toJavaList(String.class)));
        x.put("time", String.valueOf(c.getLongValue("time")));
        x.put("star1", c.getIntValue("star1"));
        x.put("star2", c.getIntValue("star2"));
        return x;
    }
}
