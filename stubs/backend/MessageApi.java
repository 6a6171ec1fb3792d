// Stand-in for the WineBank backend (no server available): member messages and news (api.md 3.9).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MessageApi {
    static void register(Map<String, Handler> m) {
        m.put("getusermessage", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject msg : r.st.messages) {
                if (msg.getIntValue("mid") == r.i("mid")) {
                    l.add(msg);
                }
            }
            l.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
            JSONArray a = new JSONArray();
            for (JSONObject msg : State.page(l, r.page(), r.i("pageSize", 16))) {
                JSONObject x = new JSONObject(true);
                x.put("id", String.valueOf(msg.getIntValue("id")));
                x.put("title", msg.getString("title"));
                x.put("content", msg.getString("content").replaceAll("<[^>]*>", ""));
                x.put("picture", msg.getString("picture"));
                x.put("time", String.valueOf(msg.getLongValue("time")));
                x.put("read", msg.getIntValue("read"));
                a.add(x);
            }
            JSONObject o = State.ret(a.isEmpty() ? 0 : 1, a.isEmpty() ? "暂无消息" : "");
            o.put("message", a);
            return o;
        });
        m.put("getmessageinfo", r -> {
            JSONObject msg = State.byId(r.st.messages, "id", r.i("messageid"));
            if (msg == null) {
                return State.ret(0, "消息不存在");
            }
            JSONObject x = new JSONObject(true);
            x.put("title", msg.getString("title"));
            x.put("content", msg.getString("content"));
            x.put("time", String.valueOf(msg.getLongValue("time")));
            JSONObject o = State.ret(1, "");
            o.put("message", x);
            return o;
        });
        m.put("readmessage", r -> {
            JSONObject msg = State.byId(r.st.messages, "id", r.i("messageid"));
            if (msg == null || msg.getIntValue("mid") != r.i("mid")) {
                return State.ret(0, "消息不存在");
            }
            msg.put("read", 1);
            return State.ret(1, "");
        });
        m.put("userdeletemessage", r -> {
            JSONObject msg = State.byId(r.st.messages, "id", r.i("messageid"));
            if (msg == null || msg.getIntValue("mid") != r.i("mid")) {
                return State.ret(0, "消息不存在");
            }
            r.st.messages.remove(msg);
            return State.ret(1, "删除成功");
        });
        m.put("getheadlinenews", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject n : r.st.news) {
                a.add(newsJson(n));
            }
            JSONObject o = State.ret(1, "");
            o.put("round", 1);
            o.put("newslist", a);
            return o;
        });
        m.put("getnewslist", r -> {
            List<JSONObject> l = new ArrayList<>(r.st.news);
            l.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
            JSONArray a = new JSONArray();
            for (JSONObject n : State.page(l, r.page(), r.i("pagesize", 10))) {
                a.add(newsJson(n));
            }
            JSONObject o = State.ret(a.isEmpty() ? 0 : 1, a.isEmpty() ? "暂无更多资讯" : "");
            o.put("newslist", a);
            return o;
        });
        m.put("userzannews", r -> {
            JSONObject n = State.byId(r.st.news, "id", r.i("nid"));
            if (n == null) {
                return State.ret(0, "资讯不存在");
            }
            n.put("zan", n.getIntValue("zan") + 1);
            return State.ret(1, "点赞成功");
        });
    }

    static JSONObject newsJson(JSONObject n) {
        JSONObject x = new JSONObject(true);
        x.put("id", n.getIntValue("id"));
        x.put("mid", n.getIntValue("mid"));
        x.put("title", n.getString("title"));
        x.put("picture", n.getString("picture"));
        x.put("click", String.valueOf(n.getIntValue("click")));
        x.put("zan", String.valueOf(n.getIntValue("zan")));
        x.put("url", n.getString("url"));
        x.put("istop", n.getIntValue("istop"));
        x.put("time", String.valueOf(n.getLongValue("time")));
        return x;
    }
}
