// Stand-in for the WineBank backend (no server available): app bootstrap, feature switches and
// home page modules (api.md 3.2).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class HomeApi {
    static void register(Map<String, Handler> m) {
        m.put("getappadv", r -> {
            JSONObject o = State.ret(r.st.home.getIntValue("launchAd"), "");
            o.put("pic", State.img("launchad"));
            o.put("url", State.SHOP + "/?activityList&id=1");
            return o;
        });
        m.put("androidupdate", r -> {
            JSONObject o = State.ret(1, "");
            o.put("version", r.st.home.getString("version"));
            o.put("version_url", r.st.home.getString("version_url"));
            return o;
        });
        m.put("cowrynotify", r -> {
            String url = r.st.home.getString("cowrynotify");
            JSONObject o = State.ret(url == null || url.isEmpty() ? 0 : 1, "暂无通知");
            o.put("url", url == null ? "" : url);
            return o;
        });
        m.put("onoff", HomeApi::onoff);
        m.put("onOffUser", r -> {
            JSONObject o = new JSONObject(true);
            o.put("ret", 1);
            o.put("cy", r.st.member(r.i("mid")) == null ? 0 : 1);
            return o;
        });
        m.put("ifhasnewnor", r -> {
            int n = 0;
            for (JSONObject msg : r.st.messages) {
                if (msg.getIntValue("mid") == r.i("mid") && msg.getIntValue("read") == 0) {
                    n++;
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("num", n);
            return o;
        });
        m.put("indexHotMobile", r -> State.ret(r.st.home.getIntValue("indexHotMobile"), ""));
        m.put("jsyIndexImage", r -> module(r.st.home.getIntValue("jinshiyuan"), "jinshiyuan", "?activityList&id=2"));
        m.put("jdlmodule", r -> module(r.st.home.getIntValue("wineAgent"), "wineagent", "?activityList&id=3"));
        m.put("jbmodule", r -> module(r.st.home.getIntValue("cowty"), "cowry", "?activityList&id=4"));
        m.put("midautumualert", r -> {
            JSONObject o = State.ret(r.st.home.getIntValue("alert"), "");
            o.put("pic", State.img("alert"));
            o.put("title", "节日特惠");
            o.put("url", State.SHOP + "/?activityList&id=5");
            return o;
        });
        m.put("getBanner", r -> {
            JSONArray data = new JSONArray();
            for (JSONObject b : r.st.banners) {
                JSONObject x = new JSONObject(true);
                x.put("picture", State.img(b.getString("picture")));
                x.put("link", b.getString("link"));
                data.add(x);
            }
            JSONObject o = State.ret(1, "");
            o.put("bannertime", r.st.home.getIntValue("bannertime"));
            o.put("data", data);
            return o;
        });
    }

    private static JSONObject module(int on, String image, String url) {
        JSONObject o = State.ret(on, "");
        o.put("image", State.img(image));
        o.put("url", State.SHOP + "/" + url);
        return o;
    }

    private static JSONObject onoff(Req r) {
        State st = r.st;
        JSONObject h = st.home;
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"AdOn", "AdZD", "Adum", "secKill", "hotMobile", "cowty", "wineAgent", "jinshiyuan",
                "todayHotNews", "wineRanking", "huangjinjiu"}) {
            o.put(k, h.getIntValue(k));
        }
        o.put("AdImg", State.img("promo"));
        JSONArray ad = new JSONArray();
        JSONObject now = st.killNow();
        if (now != null) {
            for (Object x : st.killGoods(now)) {
                JSONObject g = (JSONObject) x;
                JSONObject a = new JSONObject(true);
                a.put("id", g.getIntValue("pid"));
                a.put("name", g.getString("name"));
                a.put("picture", g.getString("picture"));
                a.put("price", g.getString("boxprice"));
                a.put("url", State.SHOP + "/?prokill&pid=" + g.getIntValue("pid"));
                ad.add(a);
            }
        }
        o.put("Ad", ad);
        JSONArray brand = new JSONArray();
        for (JSONObject b : st.brands) {
            JSONObject a = new JSONObject(true);
            a.put("id", b.getIntValue("id"));
            a.put("name", b.getString("name"));
            brand.add(a);
        }
        o.put("brand", brand);
        for (JSONObject n : st.news) {
            if (n.getIntValue("istop") == 1) {
                o.put("newsOne", MessageApi.newsJson(n));
                break;
            }
        }
        for (String k : new String[]{"cowty", "wineAgent", "jinshiyuan", "huangjinjiu"}) {
            o.put(k + "_image", State.img(k));
        }
        o.put("cowty_url", State.SHOP + "/?activityList&id=4");
        o.put("wineAgent_url", State.SHOP + "/?activityList&id=3");
        o.put("jinshiyuan_url", State.SHOP + "/?activityList&id=2");
        o.put("huangjinjiu_url", State.SHOP + "/?activityList&id=6");
        return o;
    }
}
