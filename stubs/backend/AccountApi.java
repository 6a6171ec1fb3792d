// Stand-in for the WineBank backend (no server available): accounts — login, registration, SMS codes,
// passwords, profile, uploads, qualifications, feedback, order counters and daily sign-in (api.md 3.1, 3.3).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

class AccountApi {
    static void register(Map<String, Handler> m) {
        m.put("login", AccountApi::login);
        m.put("pdsfxglmm", r -> {
            JSONObject u = r.st.member(r.i("mid"));
            if (u == null) {
                return State.ret(0, "账号不存在，请重新登录");
            }
            u.put("lastlogin", r.str("lasttime"));
            return State.ret(1, "登录有效");
        });
        m.put("sendsmscode", AccountApi::sendsmscode);
        m.put("register", AccountApi::registerMember);
        m.put("resetpassword", r -> {
            JSONObject u = r.st.memberByMobile(r.str("mobile"));
            if (u == null) {
                return State.ret(0, "该手机号未注册");
            }
            if (!validPassword(r.str("password"))) {
                return State.ret(0, "密码长度为6-18位");
            }
            if (!r.st.checkSms(r.str("mobile"), r.str("code"))) {
                return State.ret(0, "验证码错误");
            }
            setPassword(u, r.str("password"));
            return State.ret(1, "密码重置成功");
        });
        m.put("getplatformagreement", r -> {
            JSONObject o = State.ret(1, "");
            o.put("content", r.st.texts.getString("platform"));
            return o;
        });
        m.put("userupdatepasswordbyold", r -> {
            JSONObject u = r.st.member(r.i("mid"));
            if (u == null) {
                return State.ret(0, "请先登录");
            }
            if (!u.getString("password").equals(r.str("oldpassword"))) {
                return State.ret(0, "原密码错误");
            }
            if (!validPassword(r.str("newpassword"))) {
                return State.ret(0, "新密码长度为6-18位");
            }
            setPassword(u, r.str("newpassword"));
            return State.ret(1, "密码修改成功");
        });
        m.put("getuserinfo", r -> r.st.userInfo(r.st.member(r.i("mid"))));
        m.put("userupdateinfo", r -> {
            JSONObject u = r.st.member(r.i("mid"));
            if (u == null) {
                return State.ret(0, "请先登录");
            }
            if (r.params.containsKey("face") && r.has("face")) {
                u.put("face", r.str("face"));
            }
            if (r.params.containsKey("nickname")) {
                u.put("nickname", r.str("nickname"));
            }
            if (r.params.containsKey("email")) {
                u.put("email", r.str("email"));
            }
            return State.ret(1, "修改成功");
        });
        m.put("uploadimage", r -> {
            Req.Part p = r.file("photo");
            if (p == null || p.data.length == 0) {
                return State.ret(0, "请选择图片");
            }
            JSONObject o = State.ret(1, "上传成功");
            o.put("fileurl", r.st.upload(p.data));
            return o;
        });
        m.put("uploadimg", r -> {
            Req.Part p = r.file("file");
            if (p == null || p.data.length == 0) {
                return State.ret(0, "请选择图片");
            }
            JSONObject o = State.ret(1, "上传成功");
            o.put("file_url", r.st.upload(p.data));
            return o;
        });
        m.put("usersubmitqualifications", r -> {
            JSONObject u = r.st.member(r.i("mid"));
            if (u == null) {
                return State.ret(0, "用户不存在");
            }
            if (!r.has("pic")) {
                return State.ret(0, "请上传营业执照");
            }
            if (r.i("country") == 0) {
                return State.ret(0, "请选择经营区域");
            }
            u.put("licence", r.str("pic"));
            u.put("province", r.i("province"));
            u.put("city", r.i("city"));
            u.put("country", r.i("country"));
            u.put("audit", 1);
            // an individual member (MineFragment5) upgrades here: from now on an enterprise awaiting review
            u.put("identity", 1);
            return State.ret(1, "资料已提交，请等待审核");
        });
        m.put("userfeedback", r -> {
            if (!r.has("content")) {
                return State.ret(0, "请输入反馈内容");
            }
            JSONObject f = new JSONObject(true);
            f.put("mid", r.i("mid"));
            f.put("mobile", r.str("mobile"));
            f.put("content", r.str("content"));
            f.put("time", State.now());
            r.st.feedbacks.add(f);
            return State.ret(1, "感谢您的反馈");
        });
        m.put("getordernumberbystatus", r -> {
            int[] n = new int[4];
            for (JSONObject o : r.st.ordersOf(r.i("mid"))) {
                switch (o.getString("status")) {
                    case "1": n[0]++; break;
                    case "2": n[1]++; break;
                    case "3": n[2]++; break;
                    case "4": if (State.hasUnreviewed(o)) n[3]++; break;
                    default: break;
                }
            }
            JSONObject o = State.ret(1, "");
            o.put("ordercounts", n[0] + "," + n[1] + "," + n[2] + "," + n[3]);
            return o;
        });
        m.put("wineryCenter", r -> {
            int[] n = new int[5];
            for (JSONObject o : AgentApi.wineryOrders(r.st, r.i("mid"))) {
                n[State.parseInt(o.getString("status"))]++;
            }
            JSONObject o = State.ret(1, "");
            o.put("one", String.valueOf(n[2]));
            o.put("two", String.valueOf(n[3]));
            o.put("three", String.valueOf(n[4]));
            return o;
        });
        m.put("getsigninfo", r -> signInfo(r.st, r.st.member(r.i("mid")), State.ret(1, "")));
        m.put("usersign", r -> {
            JSONObject u = r.st.member(r.i("mid"));
            if (u == null) {
                return State.ret(0, "请先登录");
            }
            String today = State.day(State.now());
            if (signDays(r.st, u.getIntValue("id")).contains(today)) {
                return State.ret(0, "今天已签到");
            }
            int points = r.st.home.getIntValue("signPoints");
            JSONObject s = new JSONObject(true);
            s.put("mid", u.getIntValue("id"));
            s.put("day", today);
            r.st.signs.add(s);
            u.put("integral", u.getIntValue("integral") + points);
            return signInfo(r.st, u, State.ret(1, "签到成功，积分+" + points));
        });
    }

    private static JSONObject login(Req r) {
        JSONObject u = r.st.memberByMobile(r.str("mobile"));
        if (u == null) {
            return State.ret(0, "该手机号未注册");
        }
        if (!u.getString("password").equals(r.str("password"))) {
            return State.ret(0, "账号或密码错误");
        }
        JSONObject o;
        int audit = u.getIntValue("audit");
        if (u.getIntValue("identity") == 1 && audit != 2) {
            o = State.ret(2, audit == 1 ? "资质审核中，请耐心等待" : audit == 0 ? "资质审核未通过，请重新上传" : "请上传企业资质");
        } else {
            o = State.ret(1, "登录成功");
        }
        o.put("audit", audit);
        o.put("userinfo", r.st.userInfo(u));
        return o;
    }

    /** A refused register code is ret 2: the register screen then lets the user correct the mobile and retry. */
    private static JSONObject sendsmscode(Req r) {
        String mobile = r.str("mobile");
        String type = r.str("smstype");
        if (!mobile.matches("1\\d{10}")) {
            return State.ret("1".equals(type) ? 2 : 0, "请输入正确的手机号");
        }
        boolean known = r.st.memberByMobile(mobile) != null;
        if ("1".equals(type) && known) {
            return State.ret(2, "该手机号已注册");
        }
        if (!"1".equals(type) && !known) {
            return State.ret(0, "该手机号未注册");
        }
        r.st.sendSms(mobile);
        return State.ret(1, "验证码已发送");
    }

    private static JSONObject registerMember(Req r) {
        String mobile = r.str("mobile");
        JSONObject old = r.st.memberByMobile(mobile);
        if (old != null) {
            JSONObject o = State.ret(2, "该手机号已注册");
            o.put("mid", old.getIntValue("id"));
            o.put("identity", old.getIntValue("identity"));
            o.put("audit", old.getIntValue("audit"));
            return o;
        }
        if (!mobile.matches("1\\d{10}")) {
            return State.ret(0, "请输入正确的手机号");
        }
        if (!validPassword(r.str("password"))) {
            return State.ret(0, "密码长度为6-18位");
        }
        int identity = r.i("identity", 5) == 1 ? 1 : 5;
        if (!r.st.checkSms(mobile, r.str("code"))) {
            return State.ret(0, "验证码错误");
        }
        JSONObject u = new JSONObject(true);
        u.put("id", r.st.nextId());
        u.put("identity", identity);
        u.put("mobile", mobile);
        u.put("password", r.str("password"));
        u.put("nickname", r.has("name") ? r.str("name") : mobile.substring(0, 3) + "****" + mobile.substring(7));
        u.put("realname", "");
        u.put("email", "");
        u.put("face", State.img("face"));
        u.put("balance", 0.0);
        u.put("commission", 0.0);
        u.put("cowry", 0);
        u.put("integral", 0);
        u.put("withdrawpwd", "");
        u.put("audit", identity == 1 ? -1 : 2);
        u.put("parent", 0);
        u.put("pwdtime", 0L);
        r.st.members.add(u);
        r.st.addMessage(u.getIntValue("id"), "欢迎使用酒银行", "<p>感谢您注册酒银行，祝您购物愉快！</p>");
        JSONObject o = State.ret(1, "注册成功");
        o.put("mid", u.getIntValue("id"));
        o.put("identity", identity);
        o.put("audit", u.getIntValue("audit"));
        return o;
    }

    static boolean validPassword(String p) {
        return p.length() >= 6 && p.length() <= 18;
    }

    private static void setPassword(JSONObject u, String p) {
        u.put("password", p);
        u.put("pwdtime", System.currentTimeMillis());
    }

    private static List<String> signDays(State st, int mid) {
        List<String> l = new java.util.ArrayList<>();
        for (JSONObject s : st.signs) {
            if (s.getIntValue("mid") == mid) {
                l.add(s.getString("day"));
            }
        }
        return l;
    }

    private static JSONObject signInfo(State st, JSONObject u, JSONObject o) {
        if (u == null) {
            return State.ret(0, "请先登录");
        }
        List<String> days = signDays(st, u.getIntValue("id"));
        o.put("integral", u.getIntValue("integral"));
        o.put("signed", days.contains(State.day(State.now())) ? 1 : 0);
        o.put("days", new JSONArray(new java.util.ArrayList<>(days)));
        return o;
    }
}
