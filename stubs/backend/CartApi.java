// Stand-in for the WineBank backend (no server available): purchase list (cart) and favourites (api.md 3.7).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CartApi {
    static void register(Map<String, Handler> m) {
        m.put("getusercart", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : lines(r.st, r.i("mid"))) {
                JSONObject w = r.st.wine(c.getIntValue("pid"));
                JSONObject x = new JSONObject(true);
                x.put("pid", w.getIntValue("pid"));
                x.put("name", w.getString("name"));
                x.put("picture", w.getString("picture"));
                Double kp = r.st.killPrice(w.getIntValue("pid"));
                x.put("boxprice", State.money(kp != null ? kp : w.getDoubleValue("price")));
                x.put("quantity", c.getIntValue("quantity"));
                x.put("stock", w.getIntValue("stock"));
                a.add(x);
            }
            JSONObject o = State.ret(1, a.isEmpty() ? "进货单为空" : "");
            o.put("cartlist", a);
            return o;
        });
        m.put("useraddcart", r -> {
            String err = add(r.st, r.i("mid"), r.i("pid"), Math.max(1, r.i("quantity", 1)));
            return err == null ? State.ret(1, "已加入进货单") : State.ret(0, err);
        });
        m.put("userchangecartquantity", r -> {
            JSONObject c = line(r.st, r.i("mid"), r.i("pid"));
            if (c == null) {
                return State.ret(0, "该商品不在进货单中");
            }
            int q = c.getIntValue("quantity");
            int d = Math.max(1, r.i("qu", 1));
            if (r.i("operator") == 2) {
                if (q - d < 1) {
                    return State.ret(0, "数量不能少于1");
                }
                q -= d;
            } else {
                if (q + d > r.st.wine(r.i("pid")).getIntValue("stock")) {
                    return State.ret(0, "库存不足");
                }
                q += d;
            }
            c.put("quantity", q);
            return State.ret(1, "修改成功");
        });
        m.put("userdeletecart", r -> {
            Set<Integer> pids = ids(r.str("pid"));
            if (pids.isEmpty()) {
                return State.ret(0, "请选择要删除的商品");
            }
            remove(r.st, r.i("mid"), pids);
            return State.ret(1, "删除成功");
        });
        m.put("getusercollection", r -> {
            List<JSONObject> mine = new ArrayList<>();
            for (int i = r.st.collections.size() - 1; i >= 0; i--) {
                if (r.st.collections.get(i).getIntValue("mid") == r.i("mid")) {
                    mine.add(r.st.collections.get(i));
                }
            }
            JSONArray a = new JSONArray();
            for (JSONObject c : State.page(mine, r.page(), r.i("pagesize", 20))) {
                JSONObject w = r.st.wine(c.getIntValue("pid"));
                JSONObject x = new JSONObject(true);
                x.put("pid", w.getIntValue("pid"));
                x.put("name", w.getString("name"));
                x.put("picture", w.getString("picture"));
                x.put("boxprice", State.money(w.getDoubleValue("price")));
                a.add(x);
            }
            JSONObject o = State.ret(1, a.isEmpty() ? "暂无收藏" : "");
            o.put("collections", a);
            return o;
        });
        m.put("userdeletecollection", r -> {
            for (JSONObject c : r.st.collections) {
                if (c.getIntValue("mid") == r.i("mid") && c.getIntValue("pid") == r.i("pid")) {
                    r.st.collections.remove(c);
                    return State.ret(1, "已取消收藏");
                }
            }
            return State.ret(0, "该商品未收藏");
        });
    }

    static Set<Integer> ids(String s) {
        Set<Integer> l = new HashSet<>();
        for (String p : s.split(",")) {
            int id = State.parseInt(p.trim());
            if (id > 0) {
                l.add(id);
            }
        }
        return l;
    }

    static List<JSONObject> lines(State st, int mid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : st.carts) {
            if (c.getIntValue("mid") == mid) {
                l.add(c);
            }
        }
        return l;
    }

    static JSONObject line(State st, int mid, int pid) {
        for (JSONObject c : lines(st, mid)) {
            if (c.getIntValue("pid") == pid) {
                return c;
            }
        }
        return null;
    }

    /** Adds to the member's cart, merging with an existing line; an error text or null. */
    static String add(State st, int mid, int pid, int qty) {
        if (st.member(mid) == null) {
            return "请先登录";
        }
        JSONObject w = st.wine(pid);
        if (w == null) {
            return "商品不存在";
        }
        JSONObject c = line(st, mid, pid);
        int have = c == null ? 0 : c.getIntValue("quantity");
        if (have + qty > w.getIntValue("stock")) {
            return "库存不足";
        }
        if (c == null) {
            c = new JSONObject(true);
            c.put("mid", mid);
            c.put("pid", pid);
            st.carts.add(c);
        }
        c.put("quantity", have + qty);
        return null;
    }

    static void remove(State st, int mid, Set<Integer> pids) {
        st.carts.removeIf(c -> c.getIntValue("mid") == mid && pids.contains(c.getIntValue("pid")));
    }

    /** Adds a favourite; false when it was there already. */
    static boolean collect(State st, int mid, int pid) {
        for (JSONObject c : st.collections) {
            if (c.getIntValue("mid") == mid && c.getIntValue("pid") == pid) {
                return false;
            }
        }
        JSONObject c = new JSONObject(true);
        c.put("mid", mid);
        c.put("pid", pid);
        st.collections.add(c);
        return true;
    }
}
