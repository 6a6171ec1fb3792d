/*
 * Tests registration from the login screen's register link through the identity choice to the
 * register form, for both a personal and an enterprise member. Each path sends a code, reads it
 * from the test server's record of sent messages, agrees in the agreement pop-up and submits. A
 * personal member ends logged in on the home screen, and an enterprise member ends on the
 * qualification screen with its new id. Other tests cover a mobile that is already registered and
 * each refusal of the form, and check that no member is created.
 */
package com.elrarix.winebank.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.ApplyActivity;
import com.elrarix.winebank.activity.LoginActivity;
import com.elrarix.winebank.activity.MainActivity;
import com.elrarix.winebank.activity.RegistActivity;
import com.elrarix.winebank.activity.RegistIdentityActivity;
import com.elrarix.winebank.application.Myapplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 2: register a personal or an enterprise member. */
public class RegistTest extends Steps {

    /** Opens the register screen as a user does: the login screen's 立即注册, then the identity choice. */
    private static RegistActivity open(int choice) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.toregit);
        RegistIdentityActivity identity = Robolectric.buildActivity(RegistIdentityActivity.class, waitForStart(login)).setup().get();
        // choice is the view id of the identity to tap, R.id.personal or R.id.enterprise.
        tap(identity, choice);
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, waitForStart(identity)).setup().get();
        // The screen's private field named view is read by reflection, and the form is returned
        // only once that field is set.
        waitUntil("the agreement", () -> ReflectionHelpers.getField(regist, "view") != null);
        return regist;
    }

    /** Shows the agreement, checks its text and agrees. */
    private static void agree(RegistActivity regist) {
        tap(regist, R.id.license);
        assertTrue(((TextView) popup().findViewById(R.id.deal)).getText().toString().contains("欢迎注册酒银行"));
        popup().findViewById(R.id.agree).performClick();
        assertTrue(((CheckBox) regist.findViewById(R.id.checkBox)).isChecked());
    }

    private static String sendCode(RegistActivity regist, String mobile) {
        type(regist, R.id.mobile, mobile);
        tap(regist, R.id.send_code);
        waitForToast("验证码已发送");
        // The code is taken from the server's record of sent messages.
        return server.state().sms.get(mobile);
    }

    private static void fill(RegistActivity regist, String code, String password) {
        type(regist, R.id.checkcode, code);
        type(regist, R.id.psd, password);
        type(regist, R.id.re_psw, password);
        tap(regist, R.id.do_regist);
    }

    @Test
    public void personalMemberIsLoggedInAndGoesHome() {
        RegistActivity regist = open(R.id.personal);
        // The personal form hides the real-name field that the enterprise form fills.
        assertFalse(regist.findViewById(R.id.real_name).isShown());
        agree(regist);
        fill(regist, sendCode(regist, "13900000011"), "abc123");
        Intent main = waitForStart(regist);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        JSONObject m = server.state().memberByMobile("13900000011");
        // A personal registration is stored with identity 5 and the password as typed, and the new
        // member is logged in under its server id.
        assertEquals(5, m.getIntValue("identity"));
        assertEquals("abc123", m.getString("password"));
        Myapplication app = (Myapplication) RuntimeEnvironment.getApplication();
        assertEquals(m.getIntValue("id"), app.getLoginUser().getMid());
        assertEquals("abc123", app.getSharedPreferences("userinfo", 0).getString("psw", null));
    }

    @Test
    public void enterpriseMemberGoesOnToTheQualification() {
        RegistActivity regist = open(R.id.enterprise);
        agree(regist);
        type(regist, R.id.real_name, "九州酒业");
        fill(regist, sendCode(regist, "13900000012"), "abc123");
        Intent apply = waitForStart(regist);
        assertEquals(ApplyActivity.class.getName(), apply.getComponent().getClassName());
        JSONObject m = server.state().memberByMobile("13900000012");
        assertEquals(m.getIntValue("id"), apply.getIntExtra("mid", 0));
        // An enterprise registration is stored with identity 1, audit -1 and the real name as its
        // nickname, and the member is sent on by id.
        assertEquals(1, m.getIntValue("identity"));
        assertEquals(-1, m.getIntValue("audit"));
        assertEquals("九州酒业", m.getString("nickname"));
    }

    @Test
    public void alreadyRegisteredMobile() {
        RegistActivity regist = open(R.id.personal);
        type(regist, R.id.mobile, "13800000005");
        tap(regist, R.id.send_code);
        waitForToast("该手机号已注册");
        // After the refusal, the send button shows its idle text again.
        assertEquals("立即获取", text(regist, R.id.send_code));
        agree(regist);
        // The same toast text is expected again, so the recorded toasts are cleared first.
        ShadowToast.reset();
        // No code was sent, and the registered mobile is refused on submit.
        fill(regist, "000000", "abc123");
        waitForToast("该手机号已注册");
        assertEquals(null, shadowOf(regist).getNextStartedActivity());

        // The already registered enterprise member 13800000007, id 7, is sent to the qualification
        // screen instead of being refused, even with a code that was never sent.
        RegistActivity enterprise = open(R.id.enterprise);
        agree(enterprise);
        type(enterprise, R.id.mobile, "13800000007");
        fill(enterprise, "000000", "abc123");
        Intent apply = waitForStart(enterprise);
        assertEquals(ApplyActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(7, apply.getIntExtra("mid", 0));
    }

    @Test
    public void screenAndServerChecks() {
        RegistActivity regist = open(R.id.personal);
        type(regist, R.id.mobile, "1390000001");
        tap(regist, R.id.send_code);
        waitForToast("请输入11位手机号码");
        // Proxy port 1 makes the send request fail and the button returns to its idle text; the
        // port is then set back to the server's so later requests reach it.
        System.setProperty("http.proxyPort", "1");
        type(regist, R.id.mobile, "13900000013");
        tap(regist, R.id.send_code);
        waitUntil("the refused send", () -> "立即获取".equals(text(regist, R.id.send_code)));
        System.setProperty("http.proxyPort", String.valueOf(server.port()));

        String code = sendCode(regist, "13900000013");
        // With the code and passwords right, the missing agreement is the reason given for the
        // refusal.
        fill(regist, code, "abc123");
        waitForToast("请同意协议");
        agree(regist);
        type(regist, R.id.mobile, "13900000014");
        // The code was sent to 13900000013, so submitting with another mobile is refused.
        fill(regist, code, "abc123");
        waitForToast("手机号码输入不一致");
        type(regist, R.id.mobile, "13900000013");
        // Five characters fall under the 6 to 18 limit, while the twenty characters below fall
        // over it.
        fill(regist, code, "abc12");
        waitForToast("密码限制为6-18位");
        type(regist, R.id.psd, "abc123");
        type(regist, R.id.re_psw, "abc124");
        tap(regist, R.id.do_regist);
        waitForToast("两次密码输入不一致");
        fill(regist, "", "abc123");
        waitForToast("请输入验证码");
        fill(regist, code, "abcdefghij0123456789");
        waitForToast("密码限制为6-18位");
        // This is any code other than the one sent: 111111, unless that was the code sent, then
        // 222222.
        fill(regist, code.equals("111111") ? "222222" : "111111", "abc123");
        waitForToast("验证码错误");
        // No refused submit created the member.
        assertEquals(null, server.state().memberByMobile("13900000013"));
    }
}
