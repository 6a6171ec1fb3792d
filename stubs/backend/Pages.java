// Stand-in for the WineBank backend (no server available): the web pages the app opens in its WebViews
// (api.md section 4): product page (tabs #data1 details, #data3 attributes, #data2 comments) with the
// links the product screens intercept, flash-sale product page, logistics, news and activity pages.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Pages {
    static void register(Map<String, Handler> m) {
        m.put("product", r -> product(r, false));
        m.put("prokill", r -> product(r, true));
        m.put("logistics", Pages::logistics);
        m.put("news", r -> {
            JSONObject n = State.byId(r.st.news, "id", r.i("id"));
            if (n == null) {
                return notFound(r);
            }
            n.put("click", n.getIntValue("click") + 1);
            return page(n.getString("title"), "<h2>" + esc(n.getString("title")) + "</h2><p class=t>"
                    + State.date(n.getLongValue("time")) + " 阅读 " + n.getIntValue("click") + "</p><img src='"
                    + n.getString("picture") + "'><p>" + esc(n.getString("content")) + "</p>");
        });
        m.put("allcomments", r -> {
            JSONObject w = r.st.wine(r.i("pid"));
            return w == null ? notFound(r) : page("全部评价", "<h2>" + esc(w.getString("name")) + "</h2>"
                    + comments(r.st, w.getIntValue("pid"), Integer.MAX_VALUE));
        });
        m.put("activityList", r -> {
            StringBuilder b = new StringBuilder("<h2>精选活动</h2><ul>");
            for (JSONObject w : r.st.wines) {
                b.append("<li><a href='").append(State.SHOP).append("/?product/&pid=").append(w.getIntValue("pid"))
                        .append("&mid=").append(r.i("mid")).append("'>").append(esc(w.getString("name")))
                        .append("</a> ￥").append(State.money(w.getDoubleValue("price"))).append("</li>");
            }
            return page("精选活动", b.append("</ul>").toString());
        });
    }

    static String notFound(Req r) {
        return page("酒银行", "<p>页面不存在</p>");
    }

    static String expressName(String code) {
        switch (code) {
            case "shunfeng": return "顺丰速运";
            case "yuantong": return "圆通速递";
            case "zhongtong": return "中通快递";
            case "ems": return "EMS";
            default: return code;
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:8px}img{width:100%}"
                + ".p{color:#f73737;font-size:20px}.t{color:#999}a.b{display:inline-block;padding:8px 14px;margin:4px;"
                + "background:#f73737;color:#fff;text-decoration:none}</style></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String comments(State st, int pid, int max) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = st.comments.size() - 1; i >= 0; i--) {
            if (st.comments.get(i).getIntValue("pid") == pid) {
                l.add(st.comments.get(i));
            }
        }
        if (l.isEmpty()) {
            return "<p class=t>暂无评价</p>";
        }
        StringBuilder b = new StringBuilder("<ul>");
        for (JSONObject c : l.subList(0, Math.min(max, l.size()))) {
            JSONObject u = st.member(c.getIntValue("mid"));
            b.append("<li><b>").append(esc(u == null ? "" : u.getString("nickname"))).append("</b> ")
                    .append("★".repeat(c.getIntValue("star2"))).append("<br>").append(esc(c.getString("content")));
            for (Object img : c.getJSONArray("images")) {
                b.append("<img src='").append(esc(String.valueOf(img))).append("' style='width:60px'>");
            }
            b.append("<br><span class=t>").append(State.date(c.getLongValue("time"))).append("</span></li>");
        }
        return b.append("</ul>").toString();
    }

    /** The product page; the buy link carries quantity, pid and unit price for the app's checkout. */
    private static String product(Req r, boolean kill) {
        State st = r.st;
        JSONObject w = st.wine(r.i("pid"));
        if (w == null) {
            return notFound(r);
        }
        int pid = w.getIntValue("pid");
        int mid = st.member(r.i("mid")) == null ? 0 : r.i("mid");
        String self = State.SHOP + "/?" + (kill ? "prokill" : "product/") + "&pid=" + pid + "&mid=" + mid
                + (r.has("from") ? "&from=" + r.str("from") : "");
        String login = State.SHOP + "/?islogin&pid=" + pid;
        String note = "";
        if ("addcart".equals(r.str("act"))) {
            String err = mid == 0 ? "请先登录" : CartApi.add(st, mid, pid, Math.max(1, r.i("quantity", 1)));
            note = err == null ? "已加入进货单" : err;
        } else if ("collect".equals(r.str("act"))) {
            note = mid == 0 ? "请先登录" : CartApi.collect(st, mid, pid) ? "收藏成功" : "已收藏过该商品";
        }
        double price = w.getDoubleValue("price");
        String killInfo = "";
        if (kill) {
            Double kp = st.killPrice(pid);
            if (kp != null) {
                price = kp;
                JSONObject round = st.killNow();
                killInfo = "<p>秒杀进行中，距结束 " + (round.getLongValue("endtime") - State.now()) / 60 + " 分钟</p>";
            } else {
                killInfo = "<p class=t>该商品当前不在秒杀中</p>";
            }
        }
        boolean collected = false;
        for (JSONObject c : st.collections) {
            collected |= c.getIntValue("mid") == mid && c.getIntValue("pid") == pid;
        }
        StringBuilder b = new StringBuilder();
        if (!note.isEmpty()) {
            b.append("<p id=note class=p>").append(esc(note)).append("</p>");
        }
        b.append("<div id=data1><img src='").append(w.getString("picture")).append("'><h2>")
                .append(esc(w.getString("name"))).append("</h2><p><span class=p>￥").append(State.money(price))
                .append("</span> <s class=t>￥").append(State.money(w.getDoubleValue("formerPrice")))
                .append("</s></p>").append(killInfo).append("<p class=t>销量 ").append(w.getIntValue("sales"))
                .append(" 库存 ").append(w.getIntValue("stock")).append("</p>");
        b.append("<a class=b href='").append(mid == 0 ? login : State.SHOP + "/?mobilecalltopay&quantity=1&pid=" + pid
                + "&price=" + State.money(price)).append("'>立即购买</a>");
        if (!kill) {
            b.append("<a class=b href='").append(mid == 0 ? login : self + "&act=addcart").append("'>加入进货单</a>");
        }
        b.append("<a class=b href='").append(mid == 0 ? login : self + "&act=collect").append("'>")
                .append(collected ? "已收藏" : "收藏").append("</a>");
        b.append("<a class=b href='tel:4000000000'>联系客服</a>");
        if ("banner".equals(r.str("from"))) {
            b.append("<a class=b href='").append(State.SHOP).append("/?applyAgent&pid=").append(pid).append("'>申请代理</a>");
        }
        b.append("</div><div id=data3><h3>商品参数</h3><table>")
                .append("<tr><td>品牌</td><td>").append(esc(st.brandName(w.getIntValue("brand")))).append("</td></tr>")
                .append("<tr><td>度数</td><td>").append(esc(w.getString("degree"))).append("度</td></tr>")
                .append("<tr><td>规格</td><td>").append(esc(w.getString("spec"))).append("</td></tr>")
                .append("<tr><td>产地</td><td>").append(esc(w.getString("place"))).append("</td></tr></table></div>");
        b.append("<div id=data2><h3>商品评价</h3>").append(comments(st, pid, 5)).append("<a href='").append(State.SHOP)
                .append("/?allcomments&pid=").append(pid).append("'>查看全部评价</a></div>");
        return page(w.getString("name"), b.toString());
    }

    private static String logistics(Req r) {
        JSONObject o = r.st.order(r.str("ordercode"));
        StringBuilder b = new StringBuilder("<h2>物流信息</h2><p>").append(esc(expressName(r.str("express_code"))))
                .append(" 运单号：").append(esc(r.str("express_num"))).append("</p>");
        if (o == null) {
            return page("物流信息", b.append("<p class=t>暂无物流信息</p>").toString());
        }
        long t = Math.max(o.getLongValue("paytime"), o.getLongValue("createtime"));
        String s = o.getString("status");
        b.append("<p>订单号：").append(esc(o.getString("ordercode"))).append("</p><ul>");
        if ("4".equals(s)) {
            b.append("<li>").append(State.date(t + 2 * 86400)).append(" 已签收，签收人：")
                    .append(esc(o.getString("receive_name"))).append("</li>");
        }
        if ("3".equals(s) || "4".equals(s)) {
            b.append("<li>").append(State.date(t + 86400)).append(" 运输中，发往").append(esc(r.st.areaName(o.getIntValue("city"))))
                    .append("</li><li>").append(State.date(t + 3600)).append(" 卖家已发货</li>");
        }
        b.append("<li>").append(State.date(t)).append(" 订单已付款，等待发货</li></ul>");
        return page("物流信息", b.toString());
    }
}
