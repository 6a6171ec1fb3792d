// Stand-in for the WineBank backend (no server available): the members' delivery addresses (api.md 3.5).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AddressApi {
    static void register(Map<String, Handler> m) {
        m.put("getuseraddress", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject x : of(r.st, r.i("mid"))) {
                a.add(r.st.address(x));
            }
            JSONObject o = State.ret(1, a.isEmpty() ? "暂无收货地址" : "");
            o.put("address", a);
            return o;
        });
        m.put("adduseraddress", r -> {
            if (r.st.member(r.i("mid")) == null) {
                return State.ret(0, "请先登录");
            }
            String err = check(r);
            if (err != null) {
                return State.ret(0, err);
            }
            JSONObject a = new JSONObject(true);
            a.put("id", r.st.nextId());
            a.put("mid", r.i("mid"));
            r.st.addresses.add(a);
            fill(r, a);
            if (of(r.st, r.i("mid")).size() == 1) {
                a.put("is_default", 1);
            }
            return State.ret(1, "添加成功");
        });
        m.put("updateuseraddress", r -> {
            JSONObject a = State.byId(r.st.addresses, "id", r.i("id"));
            if (a == null) {
                return State.ret(0, "地址不存在");
            }
            String err = check(r);
            if (err != null) {
                return State.ret(0, err);
            }
            fill(r, a);
            return State.ret(1, "修改成功");
        });
        m.put("deleteuseraddress", r -> {
            JSONObject a = State.byId(r.st.addresses, "id", r.i("id"));
            if (a == null || a.getIntValue("mid") != r.i("mid")) {
                return State.ret(0, "地址不存在");
            }
            r.st.addresses.remove(a);
            List<JSONObject> rest = of(r.st, r.i("mid"));
            if (a.getIntValue("is_default") == 1 && !rest.isEmpty()) {
                rest.get(0).put("is_default", 1);
            }
            return State.ret(1, "删除成功");
        });
        m.put("setdefaultaddress", r -> {
            JSONObject a = State.byId(r.st.addresses, "id", r.i("id"));
            if (a == null || a.getIntValue("mid") != r.i("mid")) {
                return State.ret(0, "地址不存在");
            }
            makeDefault(r.st, a);
            return State.ret(1, "设置成功");
        });
        m.put("getuserdefaultaddress", r -> {
            List<JSONObject> l = of(r.st, r.i("mid"));
            if (l.isEmpty()) {
                return State.ret(-1, "请先添加收货地址");
            }
            JSONObject o = State.ret(1, "");
            o.put("defaultaddress", r.st.address(l.get(0)));
            return o;
        });
    }

    /** The member's addresses, the default first. */
    static List<JSONObject> of(State st, int mid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject a : st.addresses) {
            if (a.getIntValue("mid") == mid) {
                if (a.getIntValue("is_default") == 1) {
                    l.add(0, a);
                } else {
                    l.add(a);
                }
            }
        }
        return l;
    }

    private static String check(Req r) {
        if (!r.has("name")) {
            return "请输入收货人";
        }
        if (!r.str("mobile").matches("1\\d{10}")) {
            return "请输入正确的手机号";
        }
        if (r.i("country") == 0 || r.st.areas.get(r.i("country")) == null) {
            return "请选择所在地区";
        }
        if (!r.has("detail_address")) {
            return "请输入详细地址";
        }
        return null;
    }

    private static void fill(Req r, JSONObject a) {
        a.put("name", r.str("name"));
        a.put("mobile", r.str("mobile"));
        a.put("province", r.i("province"));
        a.put("city", r.i("city"));
        a.put("country", r.i("country"));
        a.put("detail_address", r.str("detail_address"));
        a.put("is_default", 0);
        if (r.i("is_default") == 1) {
            makeDefault(r.st, a);
        }
    }

    private static void makeDefault(State st, JSONObject a) {
        for (JSONObject x : st.addresses) {
            if (x.getIntValue("mid") == a.getIntValue("mid")) {
                x.put("is_default", 0);
            }
        }
        a.put("is_default", 1);
    }
}
