// Stand-in for the WineBank backend (no server available): provinces, cities and counties (api.md 3.4).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class AreaApi {
    static void register(Map<String, Handler> m) {
        m.put("getprovince", r -> {
            JSONObject o = State.ret(1, "");
            o.put("province", children(r.st, 0));
            return o;
        });
        m.put("getcitybyprovince", r -> {
            JSONArray a = children(r.st, r.i("id", -1) == 0 ? -1 : r.i("id", -1));
            JSONObject o = State.ret(a.isEmpty() ? 0 : 1, a.isEmpty() ? "暂无城市" : "");
            o.put("citys", a);
            return o;
        });
        m.put("getcountrybycity", r -> {
            JSONArray a = children(r.st, r.i("id", -1) == 0 ? -1 : r.i("id", -1));
            JSONObject o = State.ret(a.isEmpty() ? 0 : 1, a.isEmpty() ? "暂无区县" : "");
            o.put("country", a);
            return o;
        });
    }

    private static JSONArray children(State st, int parent) {
        JSONArray a = new JSONArray();
        if (parent < 0) {
            return a;
        }
        for (JSONObject x : st.areas.values()) {
            if (x.getIntValue("parent") == parent) {
                JSONObject o = new JSONObject(true);
                o.put("id", x.getIntValue("id"));
                o.put("name", x.getString("name"));
                a.add(o);
            }
        }
        return a;
    }
}
