/*
 * Tests the SMS password reset reached from the login screen's forget link. One test moves a
 * member to a new mobile, resets its password with the code the test server recorded, then logs in
 * with the old and the new password. The other walks through each refusal in turn, first by the
 * screen and then by the server, and ends with the stored password unchanged.
 */
package com.elrarix.winebank.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.ForgetPswActivity;
import com.elrarix.winebank.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 3: reset the password by SMS. */
public class ForgetPswTest extends Steps {

    private static ForgetPswActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.toforget);
        return Robolectric.buildActivity(ForgetPswActivity.class, waitForStart(login)).setup().get();
    }

    private static void submit(ForgetPswActivity forget, String mobile, String code, String password) {
        type(forget, R.id.et_mobile, mobile);
        type(forget, R.id.et_code, code);
        type(forget, R.id.et_psw, password);
        type(forget, R.id.et_repsw, password);
        tap(forget, R.id.find_bt);
    }

    @Test
    public void newPasswordLogsInAndTheOldOneNoLonger() {
        // The member's mobile is changed in the server state first, so the reset and the logins
        // below go by 17700000005 while the member id stays 1.
        server.state().memberByMobile("13800000005").put("mobile", "17700000005");
        ForgetPswActivity forget = open();
        type(forget, R.id.et_mobile, "17700000005");
        tap(forget, R.id.send_code);
        waitForToast("验证码已发送");
        // The code is read from the server's record of sent messages, as a user would read it from
        // the SMS.
        submit(forget, "17700000005", server.state().sms.get("17700000005"), "newpass1");
        waitForToast("修改成功");
        assertTrue(forget.isFinishing());

        LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(old, R.id.mobile, "17700000005");
        type(old, R.id.psw, "123456");
        tap(old, R.id.login);
        // The old password is refused, so the reset replaced it.
        waitForToast("账号或密码错误");
        assertEquals(1, login("17700000005", "newpass1").getLoginUser().getMid());
    }

    @Test
    public void screenAndServerChecks() {
        ForgetPswActivity forget = open();
        type(forget, R.id.et_mobile, "12800000005");
        tap(forget, R.id.send_code);
        waitForToast("电话号码格式不正确");
        // The send button and the submit check the mobile format separately and show different
        // texts.
        submit(forget, "12800000005", "123456", "newpass1");
        waitForToast("手机号码格式不正确");

        type(forget, R.id.et_mobile, "13900000099");
        tap(forget, R.id.send_code);
        waitForToast("该手机号未注册");
        // An unregistered mobile gets no code recorded.
        assertNull(server.state().sms.get("13900000099"));

        ForgetPswActivity sent = open();
        type(sent, R.id.et_mobile, "13800000002");
        tap(sent, R.id.send_code);
        waitForToast("验证码已发送");
        String code = server.state().sms.get("13800000002");
        // The code went to 13800000002, so submitting it with another mobile is refused.
        submit(sent, "13800000003", code, "newpass1");
        waitForToast("手机号码输入不一致");
        submit(sent, "13800000002", "", "newpass1");
        waitForToast("请输入验证码");
        submit(sent, "13800000002", code, "12345");
        waitForToast("密码限制为6-18位");
        type(sent, R.id.et_psw, "newpass1");
        type(sent, R.id.et_repsw, "newpass2");
        tap(sent, R.id.find_bt);
        waitForToast("两次密码输入不一致");
        ShadowToast.reset();
        // This is any code other than the one sent: 111111, unless that was the code sent, then
        // 222222.
        submit(sent, "13800000002", code.equals("111111") ? "222222" : "111111", "newpass1");
        waitForToast("验证码错误");
        // None of the refused submits changed the stored password.
        assertEquals("123456", server.state().memberByMobile("13800000002").getString("password"));
    }
}
