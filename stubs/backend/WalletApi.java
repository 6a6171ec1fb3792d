// Stand-in for the WineBank backend (no server available): balance, wine-treasure, bank cards, trade
// password, withdrawals, commission and top-ups (api.md 3.10).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class WalletApi {
    static void register(Map<String, Handler> m) {
        m.put("getbalanceandcowy", r -> {
            JSONObject u = r.st.member(r.i("mid"));
            if (u == null) {
                return State.ret(0, "请先登录");
            }
            JSONObject o = State.ret(1, "");
            o.put("balance", State.money(u.getDoubleValue("balance")));
            o.put("cowry", String.valueOf(u.getIntValue("cowry")));
            return o;
        });
        m.put("balancegetrecord", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject x : State.page(mine(r.st.records, r.i("mid")), r.page(), r.i("pagesize", 10))) {
                double v = x.getDoubleValue("money");
                JSONObject j = new JSONObject(true);
                j.put("id", x.getIntValue("id"));
                j.put("title", x.getString("title"));
                j.put("name", x.getString("title"));
                j.put("money", (v >= 0 ? "+" : "") + State.money(v));
                j.put("type", v >= 0 ? 1 : 2);
                j.put("ordercode", x.getString("ordercode"));
                j.put("createtime", State.date(x.getLongValue("time")));
                a.add(j);
            }
            JSONObject o = listRet(r, a, "暂无数据");
            o.put("data", a);
            return o;
        });
        m.put("getCowryUsableNum", r -> {
            JSONObject u = r.st.member(r.i("mid"));
            JSONObject d = new JSONObject();
            d.put("usable_num", u == null ? 0 : u.getIntValue("cowry"));
            JSONObject o = State.ret(u == null ? 0 : 1, u == null ? "请先登录" : "");
            o.put("data", d);
            return o;
        });
        m.put("getCowryRecord", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject x : State.page(mine(r.st.cowrys, r.i("mid")), r.page(), r.i("showNum", 15))) {
                int n = x.getIntValue("cowry");
                JSONObject j = new JSONObject(true);
                j.put("cowry", (n >= 0 ? "+" : "") + n);
                j.put("createtime", State.date(x.getLongValue("time")));
                j.put("gettype", x.getString("gettype"));
                a.add(j);
            }
            JSONObject o = listRet(r, a, "暂无数据");
            o.put("data", a);
            return o;
        });
        m.put("getAgrementByType", r -> {
            String t = r.st.texts.getString("rules" + r.i("type"));
            JSONObject o = State.ret(t == null ? 0 : 1, t == null ? "暂无内容" : "");
            o.put("content", t == null ? "" : t);
            return o;
        });
        m.put("getuserbankcard", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : cards(r.st, r.i("mid"))) {
                a.add(card(c));
            }
            JSONObject o = State.ret(1, a.isEmpty() ? "暂无银行卡" : "");
            o.put("card", a);
            return o;
        });
        m.put("getuserdefaultbankcard", r -> {
            List<JSONObject> l = cards(r.st, r.i("mid"));
            if (l.isEmpty()) {
                return State.ret(2, "请先添加银行卡");
            }
            JSONObject o = State.ret(1, "");
            o.put("card", card(l.get(0)));
            return o;
        });
        m.put("deleteusercard", r -> {
            JSONObject c = State.byId(r.st.cards, "id", r.i("id"));
            if (c == null || c.getIntValue("mid") != r.i("mid")) {
                return State.ret(0, "银行卡不存在");
            }
            r.st.cards.remove(c);
            List<JSONObject> rest = cards(r.st, r.i("mid"));
            if (c.getIntValue("is_default") == 1 && !rest.isEmpty()) {
                rest.get(0).put("is_default", 1);
            }
            return State.ret(1, "删除成功");
        });
        m.put("adduserbankcard", r -> {
            if (r.st.member(r.i("mid")) == null) {
                return State.ret(0, "请先登录");
            }
            String num = r.str("card_num").replace(" ", "");
            if (!r.has("name")) {
                return State.ret(0, "请输入持卡人姓名");
            }
            if (!r.has("bank_name")) {
                return State.ret(0, "请输入开户银行");
            }
            if (!num.matches("\\d{12,19}")) {
                return State.ret(0, "请输入正确的银行卡号");
            }
            for (JSONObject c : cards(r.st, r.i("mid"))) {
                if (c.getString("card_num").equals(num)) {
                    return State.ret(0, "该银行卡已添加");
                }
            }
            JSONObject c = new JSONObject(true);
            c.put("id", r.st.nextId());
            c.put("mid", r.i("mid"));
            c.put("name", r.str("name"));
            c.put("bank_name", r.str("bank_name"));
            c.put("card_num", num);
            c.put("is_default", cards(r.st, r.i("mid")).isEmpty() ? 1 : 0);
            r.st.cards.add(c);
            return State.ret(1, "添加成功");
        });
        m.put("agentupdatewithdrawal", r -> {
            JSONObject u = r.st.member(r.i("mid"));
            if (u == null) {
                return State.ret(0, "请先登录");
            }
            if (!AccountApi.validPassword(r.str("withdrawal"))) {
                return State.ret(0, "提现密码长度为6-18位");
            }
            if (!r.st.checkSms(u.getString("mobile"), r.str("code"))) {
                return State.ret(0, "验证码错误");
            }
            u.put("withdrawpwd", r.str("withdrawal"));
            return State.ret(1, "提现密码设置成功");
        });
        m.put("cashapply", WalletApi::cashapply);
        m.put("getagentcashrecord", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject x : State.page(mine(r.st.cashes, r.i("mid")), r.page(), r.i("pagesize", 10))) {
                JSONObject c = State.byId(r.st.cards, "id", x.getIntValue("cardid"));
                String st = x.getString("status");
                JSONObject j = new JSONObject(true);
                j.put("id", x.getIntValue("id"));
                j.put("money", State.money(x.getDoubleValue("money")));
                j.put("status", st);
                j.put("statusname", "1".equals(st) ? "已到账" : "2".equals(st) ? "已驳回" : "审核中");
                j.put("type", x.getIntValue("type"));
                j.put("title", x.getIntValue("type") == 2 ? "佣金提现" : "余额提现");
                j.put("bank_name", c == null ? "" : c.getString("bank_name"));
                j.put("card_num", c == null ? "" : c.getString("card_num"));
                j.put("note", x.getString("note"));
                j.put("createtime", State.date(x.getLongValue("time")));
                a.add(j);
            }
            JSONObject o = listRet(r, a, "暂无提现记录");
            o.put("cashlist", a);
            return o;
        });
        m.put("agentgetrewardrecord", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject x : State.page(mine(r.st.rebates, r.i("mid")), r.page(), r.i("pagesize", 10))) {
                JSONObject u = r.st.member(x.getIntValue("userid"));
                JSONObject j = new JSONObject(true);
                j.put("id", x.getIntValue("id"));
                j.put("title", x.getString("title"));
                j.put("money", State.money(x.getDoubleValue("money")));
                j.put("ordercode", x.getString("ordercode"));
                j.put("name", u == null ? "" : u.getString("nickname"));
                j.put("createtime", State.date(x.getLongValue("time")));
                a.add(j);
            }
            JSONObject o = listRet(r, a, "暂无返利记录");
            o.put("list", a);
            return o;
        });
        m.put("rechargeorder", r -> {
            if (r.st.member(r.i("mid")) == null) {
                return State.ret(0, "请先登录");
            }
            double money = r.d("money", 0);
            if (money <= 0) {
                return State.ret(0, "请输入充值金额");
            }
            JSONObject rc = new JSONObject(true);
            rc.put("code", r.st.code("CZ"));
            rc.put("mid", r.i("mid"));
            rc.put("money", money);
            rc.put("paytype", r.i("paytype"));
            rc.put("paid", 0);
            rc.put("time", State.now());
            r.st.recharges.add(rc);
            JSONObject o = State.ret(1, "充值订单已创建");
            o.put("code", rc.getString("code"));
            return o;
        });
        m.put("getRechargeCode", r -> {
            JSONObject rc = recharge(r.st, r.str("public_ordercode"));
            if (rc == null) {
                return State.ret(0, "充值订单不存在");
            }
            JSONObject o = State.ret(1, "");
            o.put("money", State.money(rc.getDoubleValue("money")));
            o.put("paid", rc.getIntValue("paid"));
            return o;
        });
    }

    /** A page of a list: ret 0 with the message when the member has none at all, else ret 1 (an empty later page ends the list). */
    static JSONObject listRet(Req r, JSONArray a, String empty) {
        boolean none = a.isEmpty() && r.page() == 1;
        return State.ret(none ? 0 : 1, none ? empty : "");
    }

    /** The member's entries of a ledger, newest first. */
    static List<JSONObject> mine(List<JSONObject> all, int mid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject x : all) {
            if (x.getIntValue("mid") == mid) {
                l.add(0, x);
            }
        }
        l.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
        return l;
    }

    /** The member's cards, the default first. */
    static List<JSONObject> cards(State st, int mid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : st.cards) {
            if (c.getIntValue("mid") == mid) {
                if (c.getIntValue("is_default") == 1) {
                    l.add(0, c);
                } else {
                    l.add(c);
                }
            }
        }
        return l;
    }

    static JSONObject card(JSONObject c) {
        JSONObject j = new JSONObject(true);
        j.put("id", c.getIntValue("id"));
        j.put("mid", c.getIntValue("mid"));
        j.put("name", c.getString("name"));
        j.put("bank_name", c.getString("bank_name"));
        j.put("card_num", c.getString("card_num"));
        j.put("is_default", c.getIntValue("is_default"));
        return j;
    }

    static JSONObject recharge(State st, String code) {
        for (JSONObject rc : st.recharges) {
            if (rc.getString("code").equals(code)) {
                return rc;
            }
        }
        return null;
    }

    /** The provider's callback for a top-up: credits the balance once. */
    static JSONObject credit(State st, JSONObject rc, int type) {
        if (rc.getIntValue("paid") == 1) {
            return State.ret(0, "订单已支付");
        }
        JSONObject u = st.member(rc.getIntValue("mid"));
        double money = rc.getDoubleValue("money");
        u.put("balance", u.getDoubleValue("balance") + money);
        rc.put("paid", 1);
        rc.put("paytype", type);
        st.addRecord(u.getIntValue("id"), "账户充值（" + OrderApi.PAYNAMES[type] + "）", money, rc.getString("code"));
        return State.ret(1, "充值成功");
    }

    private static JSONObject cashapply(Req r) {
        State st = r.st;
        JSONObject u = st.member(r.i("mid"));
        if (u == null) {
            return State.ret(0, "请先登录");
        }
        if (u.getString("withdrawpwd").isEmpty()) {
            return State.ret(0, "请先设置提现密码");
        }
        if (!u.getString("withdrawpwd").equals(r.str("withdraw"))) {
            return State.ret(0, "提现密码错误");
        }
        JSONObject c = State.byId(st.cards, "id", r.i("cardid"));
        if (c == null || c.getIntValue("mid") != u.getIntValue("id")) {
            return State.ret(0, "请选择银行卡");
        }
        double money = r.d("money", 0);
        String account = r.i("type", 1) == 2 ? "commission" : "balance";
        if (money < 100) {
            return State.ret(0, "提现金额不能少于100元");
        }
        if (money > u.getDoubleValue(account) + 1e-9) {
            return State.ret(0, "可提现金额不足");
        }
        if (money >= 2000 && !st.checkSms(u.getString("mobile"), r.str("checkcode"))) {
            return State.ret(0, "验证码错误");
        }
        u.put(account, u.getDoubleValue(account) - money);
        JSONObject x = new JSONObject(true);
        x.put("id", st.nextId());
        x.put("mid", u.getIntValue("id"));
        x.put("cardid", c.getIntValue("id"));
        x.put("money", money);
        x.put("type", r.i("type", 1) == 2 ? 2 : 1);
        x.put("status", "0");
        x.put("note", r.str("note"));
        x.put("time", State.now());
        st.cashes.add(x);
        if ("balance".equals(account)) {
            st.addRecord(u.getIntValue("id"), "余额提现", -money, "");
        }
        return State.ret(1, "提现申请已提交");
    }
}
