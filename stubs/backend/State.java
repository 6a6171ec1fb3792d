// Stand-in for the WineBank backend (no server available): the in-memory data of the stand-in server,
// loaded from backend/seed.json at each start, plus the shared helpers of the endpoint classes.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Builds the server's data from the backend/seed.json resource. Relative "daysago", "hoursago" and
 * minute offsets become epoch seconds counted from load time, the nested area tree becomes an id
 * map with parent ids, seeded messages are copied once per recipient, and seeded orders are
 * rebuilt through buildOrder. The helpers turn records into the app's JSON shapes and price
 * baskets: freight is 10 below 299 and free from 299 or on an empty basket, treasure use is capped
 * at 10% of the goods, and a running flash-sale round overrides prices. One counter starting at
 * 1000 numbers ids and order codes. SMS codes are printed to stdout and cleared once matched, and
 * uploads are fetched back by their 1-based number.
 */
public class State {
    public static final String SHOP = "http://shop.example";

    public List<JSONObject> members, cards, addresses, categories, brands, series, wines, banners, news, kills,
            messages, orders, comments, records, cowrys, cashes, rebates, recharges, applications, feedbacks,
            carts, collections, signs;
    public final Map<Integer, JSONObject> areas = new LinkedHashMap<>();
    public JSONObject texts, home;
    public List<String> hots;
    /** SMS codes by mobile, as the stand-in SMS gateway sent them. */
    public final Map<String, String> sms = new HashMap<>();
    private final List<byte[]> uploads = new ArrayList<>();
    private final Random random = new Random();
    private int seq = 1000;

    static State load() {
        try (InputStream in = State.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("backend/seed.json is not on the class path");
            }
            JSONObject seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            State s = new State();
            s.init(seed);
            return s;
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<JSONObject> list(JSONObject seed, String key) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = seed.getJSONArray(key);
        if (a != null) {
            for (int i = 0; i < a.size(); i++) {
                l.add(a.getJSONObject(i));
            }
        }
        return l;
    }

    private void init(JSONObject seed) {
        long now = now();
        members = list(seed, "members");
        cards = list(seed, "cards");
        addresses = list(seed, "addresses");
        categories = list(seed, "categories");
        brands = list(seed, "brands");
        series = list(seed, "series");
        wines = list(seed, "wines");
        banners = list(seed, "banners");
        news = list(seed, "news");
        kills = list(seed, "kills");
        records = list(seed, "records");
        cowrys = list(seed, "cowrys");
        cashes = list(seed, "cashes");
        rebates = list(seed, "rebates");
        applications = list(seed, "applications");
        texts = seed.getJSONObject("texts");
        home = seed.getJSONObject("home");
        hots = seed.getJSONArray("hots").toJavaList(String.class);
        messages = new ArrayList<>();
        orders = new ArrayList<>();
        comments = new ArrayList<>();
        recharges = new ArrayList<>();
        feedbacks = new ArrayList<>();
        carts = list(seed, "carts");
        collections = list(seed, "collections");
        signs = new ArrayList<>();
        for (JSONObject m : members) {
            m.put("pwdtime", 0L);
        }
        for (JSONObject w : wines) {
            w.put("picture", img("wine" + w.getIntValue("pid")));
        }
        for (JSONObject n : news) {
            n.put("time", now - n.getIntValue("hoursago") * 3600L);
            n.put("picture", img("news" + n.getIntValue("id")));
            n.put("url", SHOP + "/?news&id=" + n.getIntValue("id"));
        }
        for (JSONObject r : records) {
            r.put("time", now - r.getIntValue("daysago") * 86400L);
        }
        for (JSONObject r : cowrys) {
            r.put("time", now - r.getIntValue("daysago") * 86400L);
        }
        for (JSONObject r : cashes) {
            r.put("time", now - r.getIntValue("daysago") * 86400L);
        }
        for (JSONObject r : rebates) {
            r.put("time", now - r.getIntValue("daysago") * 86400L);
        }
        addAreas(seed.getJSONArray("areas"), 0);
        for (JSONObject m : list(seed, "messages")) {
            for (Object to : m.getJSONArray("to")) {
                JSONObject msg = addMessage((Integer) to, m.getString("title"), m.getString("content"));
                msg.put("time", now - m.getIntValue("hoursago") * 3600L);
            }
        }
        for (JSONObject o : list(seed, "orders")) {
            JSONObject addr = byId(addresses, "id", o.getIntValue("aid"));
            List<int[]> items = new ArrayList<>();
            for (Object it : o.getJSONArray("items")) {
                JSONArray a = (JSONArray) it;
                items.add(new int[]{a.getIntValue(0), a.getIntValue(1)});
            }
            JSONObject order = buildOrder(o.getIntValue("mid"), addr, items, "", false, false);
            long t = now - o.getIntValue("daysago") * 86400L;
            order.put("createtime", t);
            order.put("ordercode", code("WB", t));
            order.put("status", o.getString("status"));
            order.put("paytype", o.getString("paytype"));
            if (!"1".equals(o.getString("status"))) {
                order.put("paytime", t + 600);
            }
            order.put("express_code", o.getString("express_code") == null ? "" : o.getString("express_code"));
            order.put("express_num", o.getString("express_num") == null ? "" : o.getString("express_num"));
            orders.add(order);
        }
        for (JSONObject k : kills) {
            k.put("starttime", now + k.getLongValue("start") * 60);
            k.put("endtime", now + k.getLongValue("end") * 60);
        }
    }

    private void addAreas(JSONArray a, int parent) {
        if (a == null) {
            return;
        }
        for (int i = 0; i < a.size(); i++) {
            JSONObject x = a.getJSONObject(i);
            JSONObject area = new JSONObject();
            area.put("id", x.getIntValue("id"));
            area.put("name", x.getString("name"));
            area.put("parent", parent);
            areas.put(x.getIntValue("id"), area);
            addAreas(x.getJSONArray("children"), x.getIntValue("id"));
        }
    }

    // ---- general helpers ----

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static String money(double v) {
        return String.format("%.2f", v);
    }

    public static String date(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sec * 1000));
    }

    public static String day(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(sec * 1000));
    }

    public static JSONObject ret(int ret, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("ret", ret);
        o.put("msg", msg);
        return o;
    }

    public static String img(String name) {
        return SHOP + "/img/" + name + ".png";
    }

    public synchronized int nextId() {
        return ++seq;
    }

    public static JSONObject byId(List<JSONObject> l, String key, int id) {
        for (JSONObject o : l) {
            if (o.getIntValue(key) == id) {
                return o;
            }
        }
        return null;
    }

    public static <T> List<T> page(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        if (size <= 0 || from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    public String code(String prefix) {
        return code(prefix, now());
    }

    public String code(String prefix, long sec) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(sec * 1000)) + nextId();
    }

    // ---- members ----

    public JSONObject member(int id) {
        return byId(members, "id", id);
    }

    public JSONObject memberByMobile(String mobile) {
        for (JSONObject m : members) {
            if (m.getString("mobile").equals(mobile)) {
                return m;
            }
        }
        return null;
    }

    /** The member's profile as the app's UserInfo; for 2 and 4 (agents) balance is the commission account. */
    public JSONObject userInfo(JSONObject m) {
        JSONObject u = new JSONObject(true);
        u.put("id", m == null ? 0 : m.getIntValue("id"));
        u.put("identity", m == null ? 0 : m.getIntValue("identity"));
        u.put("mobile", m == null ? "" : m.getString("mobile"));
        u.put("nickname", m == null ? "" : m.getString("nickname"));
        u.put("realname", m == null ? "" : m.getString("realname"));
        u.put("email", m == null ? "" : m.getString("email"));
        u.put("face", m == null ? "" : m.getString("face"));
        int id = m == null ? 0 : m.getIntValue("identity");
        u.put("balance", m == null ? "0.00" : money(m.getDoubleValue(id == 2 || id == 4 ? "commission" : "balance")));
        u.put("withdraw", m == null || m.getString("withdrawpwd").isEmpty() ? 0 : 1);
        u.put("integral", m == null ? "0" : String.valueOf(m.getIntValue("integral")));
        u.put("couponqu", 0);
        u.put("audit", m == null ? 0 : m.getIntValue("audit"));
        return u;
    }

    /** The SMS code check: true (and the code is used up) when it is the last code sent to that mobile. */
    public boolean checkSms(String mobile, String code) {
        String c = sms.get(mobile);
        if (c != null && c.equals(code)) {
            sms.remove(mobile);
            return true;
        }
        return false;
    }

    public String sendSms(String mobile) {
        String c = String.format("%06d", random.nextInt(1000000));
        sms.put(mobile, c);
        System.out.println("[sms] " + mobile + " code " + c);
        return c;
    }

    // ---- catalogue ----

    public JSONObject wine(int pid) {
        return byId(wines, "pid", pid);
    }

    public String brandName(int id) {
        JSONObject b = byId(brands, "id", id);
        return b == null ? "" : b.getString("name");
    }

    /** A wine as the app's Goods. */
    public JSONObject goods(JSONObject w) {
        JSONObject g = new JSONObject(true);
        g.put("pid", w.getIntValue("pid"));
        g.put("name", w.getString("name"));
        g.put("picture", w.getString("picture"));
        g.put("price", money(w.getDoubleValue("price")));
        g.put("formerPrice", money(w.getDoubleValue("formerPrice")));
        g.put("boxprice", money(w.getDoubleValue("price")));
        g.put("sales", w.getIntValue("sales"));
        g.put("stock", w.getIntValue("stock"));
        g.put("brand", w.getIntValue("brand"));
        g.put("brandname", brandName(w.getIntValue("brand")));
        g.put("series", w.getIntValue("series"));
        g.put("type", w.getIntValue("type"));
        return g;
    }

    public JSONObject brand(JSONObject b) {
        JSONObject o = new JSONObject(true);
        o.put("id", b.getIntValue("id"));
        o.put("name", b.getString("name"));
        o.put("picture", img("brand" + b.getIntValue("id")));
        o.put("type", b.getIntValue("type"));
        return o;
    }

    /** The kill round running now, or null. */
    public JSONObject killNow() {
        long now = now();
        for (JSONObject k : kills) {
            if (k.getLongValue("starttime") <= now && now < k.getLongValue("endtime")) {
                return k;
            }
        }
        return null;
    }

    /** The next kill round to start, or null. */
    public JSONObject killNext() {
        JSONObject best = null;
        for (JSONObject k : kills) {
            if (k.getLongValue("starttime") > now()
                    && (best == null || k.getLongValue("starttime") < best.getLongValue("starttime"))) {
                best = k;
            }
        }
        return best;
    }

    /** The kill goods of a round as the app's KillGoods. */
    public JSONArray killGoods(JSONObject round) {
        JSONArray a = new JSONArray();
        for (Object x : round.getJSONArray("pros")) {
            JSONObject p = (JSONObject) x;
            JSONObject w = wine(p.getIntValue("pid"));
            JSONObject g = new JSONObject(true);
            g.put("pid", w.getIntValue("pid"));
            g.put("name", w.getString("name"));
            g.put("picture", w.getString("picture"));
            g.put("boxprice", money(p.getDoubleValue("price")));
            g.put("oldboxprice", money(w.getDoubleValue("price")));
            g.put("quantity", String.valueOf(p.getIntValue("quantity")));
            g.put("oldquantity", String.valueOf(p.getIntValue("oldquantity")));
            a.add(g);
        }
        return a;
    }

    /** The flash-sale price of a wine in the running round, or null. */
    public Double killPrice(int pid) {
        JSONObject k = killNow();
        if (k != null) {
            for (Object x : k.getJSONArray("pros")) {
                JSONObject p = (JSONObject) x;
                if (p.getIntValue("pid") == pid && p.getIntValue("quantity") < p.getIntValue("oldquantity")) {
                    return p.getDoubleValue("price");
                }
            }
        }
        return null;
    }

    // ---- areas and addresses ----

    public String areaName(int id) {
        JSONObject a = areas.get(id);
        return a == null ? "" : a.getString("name");
    }

    public JSONObject address(JSONObject a) {
        JSONObject o = new JSONObject(true);
        o.put("id", a.getIntValue("id"));
        o.put("mid", a.getIntValue("mid"));
        o.put("name", a.getString("name"));
        o.put("mobile", a.getString("mobile"));
        o.put("province", String.valueOf(a.getIntValue("province")));
        o.put("city", String.valueOf(a.getIntValue("city")));
        o.put("country", String.valueOf(a.getIntValue("country")));
        o.put("proname", areaName(a.getIntValue("province")));
        o.put("cityname", areaName(a.getIntValue("city")));
        o.put("countryname", areaName(a.getIntValue("country")));
        o.put("detail_address", a.getString("detail_address"));
        o.put("is_default", a.getIntValue("is_default"));
        return o;
    }

    // ---- orders ----

    /**
     * Builds an unpaid order of the member for (pid, num) items to the address; prices are the
     * flash-sale price when a round is running, else the wine's price. Not yet added to the list.
     */
    public JSONObject buildOrder(int mid, JSONObject addr, List<int[]> items, String remark, boolean offline,
                                 boolean cowry) {
        JSONObject o = new JSONObject(true);
        o.put("ordercode", code("WB"));
        o.put("mid", mid);
        o.put("status", "1");
        o.put("paytype", offline ? "5" : "0");
        o.put("crstatus", "0");
        o.put("createtime", now());
        o.put("paytime", 0L);
        o.put("remark", remark);
        o.put("express_code", "");
        o.put("express_num", "");
        o.put("reminded", 0);
        JSONArray lines = new JSONArray();
        double goods = 0;
        for (int[] it : items) {
            JSONObject w = wine(it[0]);
            Double kp = killPrice(it[0]);
            double price = kp != null ? kp : w.getDoubleValue("price");
            JSONObject l = new JSONObject(true);
            l.put("opid", String.valueOf(nextId()));
            l.put("pid", it[0]);
            l.put("name", w.getString("name"));
            l.put("price", money(price));
            l.put("num", String.valueOf(it[1]));
            l.put("picture", w.getString("picture"));
            l.put("iscomment", 0);
            l.put("winery", w.getIntValue("winery"));
            lines.add(l);
            goods += price * it[1];
        }
        o.put("orderproduct", lines);
        int freight = freight(goods);
        double use = cowry ? cowryUse(member(mid), goods) : 0;
        o.put("goods", goods);
        o.put("freight", freight);
        o.put("cowryuse", use);
        o.put("total", goods + freight - use);
        if (addr != null) {
            o.put("receive_name", addr.getString("name"));
            o.put("receive_mobile", addr.getString("mobile"));
            o.put("province", addr.getIntValue("province"));
            o.put("city", addr.getIntValue("city"));
            o.put("country", addr.getIntValue("country"));
            o.put("address", addr.getString("detail_address"));
        }
        return o;
    }

    /** Free delivery from 299, else 10 yuan. */
    public static int freight(double goods) {
        return goods >= 299 || goods == 0 ? 0 : 10;
    }

    /** Wine-treasure usable on a basket: one treasure is one yuan, at most 10% of the goods. */
    public static int cowryUse(JSONObject m, double goods) {
        return m == null ? 0 : (int) Math.min(m.getIntValue("cowry"), Math.floor(goods * 0.1));
    }

    /** Wine-treasure earned on a basket: one per 100 yuan. */
    public static int cowryEarn(double goods) {
        return (int) Math.floor(goods / 100);
    }

    public JSONObject order(String code) {
        for (JSONObject o : orders) {
            if (o.getString("ordercode").equals(code)) {
                return o;
            }
        }
        return null;
    }

    /** An order as the app's Order. */
    public JSONObject orderJson(JSONObject o) {
        JSONObject j = new JSONObject(true);
        j.put("ordercode", o.getString("ordercode"));
        j.put("totalprice", money(o.getDoubleValue("total")));
        j.put("paytype", o.getString("paytype"));
        j.put("status", o.getString("status"));
        j.put("crstatus", o.getString("crstatus"));
        j.put("express_code", o.getString("express_code"));
        j.put("express_num", o.getString("express_num"));
        j.put("createtime", String.valueOf(o.getLongValue("createtime")));
        j.put("orderproduct", o.getJSONArray("orderproduct"));
        return j;
    }

    /** An order as the app's OrderInfo (receipt and agent order rows). */
    public JSONObject orderInfo(JSONObject o) {
        JSONObject j = new JSONObject(true);
        j.put("ordercode", o.getString("ordercode"));
        j.put("paytime", String.valueOf(o.getLongValue("paytime")));
        j.put("paytype", parseInt(o.getString("paytype")));
        j.put("receive_name", o.getString("receive_name"));
        j.put("receive_mobile", o.getString("receive_mobile"));
        j.put("provincename", areaName(o.getIntValue("province")));
        j.put("cityname", areaName(o.getIntValue("city")));
        j.put("countryname", areaName(o.getIntValue("country")));
        j.put("address", o.getString("address"));
        j.put("totalprice", money(o.getDoubleValue("total")));
        j.put("money", money(o.getDoubleValue("total")));
        j.put("status", o.getString("status"));
        j.put("createtime", date(o.getLongValue("createtime")));
        JSONObject m = member(o.getIntValue("mid"));
        j.put("name", m == null ? "" : m.getString("nickname"));
        j.put("orderproduct", o.getJSONArray("orderproduct"));
        return j;
    }

    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Orders of a member, newest first. */
    public List<JSONObject> ordersOf(int mid) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).getIntValue("mid") == mid) {
                l.add(orders.get(i));
            }
        }
        l.sort((a, b) -> Long.compare(b.getLongValue("createtime"), a.getLongValue("createtime")));
        return l;
    }

    public static boolean hasUnreviewed(JSONObject o) {
        for (Object x : o.getJSONArray("orderproduct")) {
            if (((JSONObject) x).getIntValue("iscomment") == 0) {
                return true;
            }
        }
        return false;
    }

    // ---- ledgers, messages, uploads ----

    public void addRecord(int mid, String title, double money, String ordercode) {
        JSONObject r = new JSONObject(true);
        r.put("id", nextId());
        r.put("mid", mid);
        r.put("title", title);
        r.put("money", money);
        r.put("ordercode", ordercode);
        r.put("time", now());
        records.add(r);
    }

    public void addCowry(int mid, int n, String gettype) {
        JSONObject m = member(mid);
        if (m == null || n == 0) {
            return;
        }
        m.put("cowry", m.getIntValue("cowry") + n);
        JSONObject r = new JSONObject(true);
        r.put("mid", mid);
        r.put("cowry", n);
        r.put("gettype", gettype);
        r.put("time", now());
        cowrys.add(r);
    }

    public JSONObject addMessage(int mid, String title, String content) {
        JSONObject m = new JSONObject(true);
        m.put("id", nextId());
        m.put("mid", mid);
        m.put("title", title);
        m.put("content", content);
        m.put("picture", img("msg"));
        m.put("time", now());
        m.put("read", 0);
        messages.add(m);
        return m;
    }

    /** Keeps an upload and returns its public URL. */
    public String upload(byte[] data) {
        uploads.add(data);
        return "http://app.example/upload/" + uploads.size() + ".jpg";
    }

    public byte[] upload(String name) {
        int n = parseInt(name.replace(".jpg", ""));
        return n >= 1 && n <= uploads.size() ? uploads.get(n - 1) : null;
    }
}
