// Stand-in for the WineBank backend (no server available): catalogue, search, rankings and flash sale
// (api.md 3.6).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CatalogApi {
    static void register(Map<String, Handler> m) {
        m.put("getbrand", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject b : r.st.brands) {
                if (!r.has("type") || b.getIntValue("type") == r.i("type")) {
                    a.add(r.st.brand(b));
                }
            }
            JSONObject o = State.ret(a.isEmpty() ? 0 : 1, a.isEmpty() ? "暂无品牌" : "");
            o.put("brands", a);
            return o;
        });
        m.put("userSearchGet", CatalogApi::search);
        m.put("gethotsearch", r -> {
            JSONArray a = new JSONArray();
            for (String h : State.page(r.st.hots, 1, r.i("qu", 10))) {
                JSONObject x = new JSONObject();
                x.put("content", h);
                a.add(x);
            }
            JSONObject o = State.ret(1, "");
            o.put("hots", a);
            return o;
        });
        m.put("getProductTopList", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject w : r.st.wines) {
                if (w.getIntValue("type") == r.i("type")) {
                    l.add(w);
                }
            }
            l.sort(Comparator.comparingInt((JSONObject w) -> w.getIntValue("sales")).reversed());
            JSONArray a = new JSONArray();
            for (JSONObject w : State.page(l, 1, 5)) {
                a.add(r.st.goods(w));
            }
            JSONObject o = State.ret(a.isEmpty() ? 0 : 1, a.isEmpty() ? "暂无排行" : "");
            o.put("data", a);
            return o;
        });
        m.put("getmoreprobyids", r -> {
            JSONArray a = new JSONArray();
            for (String id : r.str("ids").split(",")) {
                JSONObject w = r.st.wine(State.parseInt(id.trim()));
                if (w != null) {
                    JSONObject g = r.st.goods(w);
                    Double kp = r.st.killPrice(w.getIntValue("pid"));
                    if (kp != null) {
                        g.put("boxprice", State.money(kp));
                        g.put("price", State.money(kp));
                    }
                    a.add(g);
                }
            }
            JSONObject o = State.ret(a.isEmpty() ? -1 : 1, a.isEmpty() ? "商品不存在" : "");
            o.put("productList", a);
            return o;
        });
        m.put("promayuserlike", r -> {
            Set<Integer> inCart = new HashSet<>();
            for (JSONObject c : r.st.carts) {
                if (c.getIntValue("mid") == r.i("mid")) {
                    inCart.add(c.getIntValue("pid"));
                }
            }
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject w : r.st.wines) {
                if (!inCart.contains(w.getIntValue("pid"))) {
                    l.add(w);
                }
            }
            l.sort(Comparator.comparingInt((JSONObject w) -> w.getIntValue("sales")).reversed());
            JSONArray a = new JSONArray();
            for (JSONObject w : State.page(l, 1, r.i("qu", 4))) {
                a.add(r.st.goods(w));
            }
            JSONObject o = State.ret(1, "");
            o.put("list", a);
            return o;
        });
        m.put("getprokillnow", r -> {
            JSONObject k = r.st.killNow();
            if (k != null) {
                return kill(r.st, k, State.ret(1, ""));
            }
            JSONObject last = null;
            long now = State.now();
            for (JSONObject x : r.st.kills) {
                if (x.getLongValue("endtime") <= now
                        && (last == null || x.getLongValue("endtime") > last.getLongValue("endtime"))) {
                    last = x;
                }
            }
            if (last != null) {
                return kill(r.st, last, State.ret(2, "本场秒杀已结束"));
            }
            return State.ret(0, "暂无秒杀活动");
        });
        m.put("getprokillnext", r -> {
            JSONObject k = r.st.killNext();
            if (k == null) {
                return State.ret(0, "暂无下场秒杀");
            }
            return kill(r.st, k, State.ret(1, ""));
        });
        m.put("gethomepagekillerinfo", r -> {
            JSONObject k = r.st.killNow();
            JSONObject o = State.ret(1, "");
            if (k != null) {
                o.put("type", 1);
                o.put("time", k.getLongValue("endtime") - State.now());
            } else if ((k = r.st.killNext()) != null) {
                o.put("type", 2);
                o.put("time", k.getLongValue("starttime") - State.now());
            } else {
                o.put("ret", 0);
                o.put("type", 0);
                o.put("time", 0);
            }
            o.put("pros", k == null ? new JSONArray() : r.st.killGoods(k));
            return o;
        });
    }

    private static JSONObject kill(State st, JSONObject k, JSONObject o) {
        o.put("starttime", String.valueOf(k.getLongValue("starttime")));
        o.put("endtime", String.valueOf(k.getLongValue("endtime")));
        o.put("pros", st.killGoods(k));
        return o;
    }

    /** Whether one of the names of the wine's category (its type) contains the keyword. */
    private static boolean inCategory(State st, JSONObject w, String kw) {
        for (JSONObject c : st.categories) {
            if (c.getIntValue("id") == w.getIntValue("type") && c.getString("name").contains(kw)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject search(Req r) {
        State st = r.st;
        String kw = r.str("content");
        int series = r.i("series", 0);
        double min = r.d("priceMin", -1);
        double max = r.d("priceMax", -1);
        Set<Integer> brandIds = new HashSet<>();
        for (String b : r.str("brand").split(",")) {
            int id = State.parseInt(b.trim());
            if (id > 0) {
                brandIds.add(id);
            }
        }
        List<JSONObject> found = new ArrayList<>();
        JSONArray brandList = new JSONArray();
        Set<Integer> seen = new HashSet<>();
        for (JSONObject w : st.wines) {
            JSONObject s = State.byId(st.series, "id", w.getIntValue("series"));
            boolean match = kw.isEmpty() || w.getString("name").contains(kw)
                    || st.brandName(w.getIntValue("brand")).contains(kw)
                    || (s != null && s.getString("name").contains(kw)) || inCategory(st, w, kw);
            double p = w.getDoubleValue("price");
            if (!match || (series > 0 && w.getIntValue("series") != series) || (min >= 0 && p < min)
                    || (max > 0 && p > max)) {
                continue;
            }
            if (seen.add(w.getIntValue("brand"))) {
                brandList.add(st.brand(State.byId(st.brands, "id", w.getIntValue("brand"))));
            }
            if (brandIds.isEmpty() || brandIds.contains(w.getIntValue("brand"))) {
                found.add(w);
            }
        }
        Comparator<JSONObject> c = null;
        if (r.i("priceAD") > 0) {
            c = Comparator.comparingDouble(w -> w.getDoubleValue("price"));
            c = r.i("priceAD") == 2 ? c.reversed() : c;
        } else if (r.i("salesAD") > 0) {
            c = Comparator.comparingInt(w -> w.getIntValue("sales"));
            c = r.i("salesAD") == 2 ? c.reversed() : c;
        } else if (r.i("profitAD") > 0) {
            c = Comparator.comparingDouble(w -> w.getDoubleValue("formerPrice") - w.getDoubleValue("price"));
            c = r.i("profitAD") == 2 ? c.reversed() : c;
        }
        if (c != null) {
            found.sort(c);
        }
        int size = r.i("showNum", r.i("pageSize", r.i("pagesize", 8)));
        JSONArray goods = new JSONArray();
        for (JSONObject w : State.page(found, r.page(), size)) {
            goods.add(st.goods(w));
        }
        JSONObject o = State.ret(1, goods.isEmpty() ? "没有更多数据了" : "");
        o.put("goods_list", goods);
        o.put("brandList", brandList);
        return o;
    }
}
