/*
 * Tests logging in from the login screen against the test server. Each submit builds a fresh login
 * screen, fills the mobile and password and taps login. The tests then check the started screen,
 * the member kept by the application and the userinfo preferences. A login opened with type 1
 * returns a result instead of going home, and enterprise members under review or refused are
 * stopped or sent to the qualification screen.
 */
package com.elrarix.winebank.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.ApplyActivity;
import com.elrarix.winebank.activity.LoginActivity;
import com.elrarix.winebank.activity.MainActivity;
import com.elrarix.winebank.application.Myapplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 1: log in. */
public class LoginTest extends Steps {

    private static Myapplication app() {
        return (Myapplication) RuntimeEnvironment.getApplication();
    }

    private static LoginActivity submit(Intent intent, String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.mobile, mobile);
        type(login, R.id.psw, password);
        tap(login, R.id.login);
        return login;
    }

    @Test
    public void rightPasswordKeepsTheMemberSavesItAndGoesHome() {
        // A null intent opens the screen with no extras.
        LoginActivity login = submit(null, "13800000005", "123456");
        Intent main = waitForStart(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(1, app().getLoginUser().getMid());
        assertEquals("张三", app().getUserInfo().getNickname());
        SharedPreferences sp = app().getSharedPreferences("userinfo", 0);
        assertEquals("13800000005", sp.getString("mobile", null));
        // Both the mobile and the password are stored as typed in the userinfo preferences.
        assertEquals("123456", sp.getString("psw", null));

        // With type 1 the screen finishes with a result after the login instead of starting home,
        // and the new login replaces member 1 with member 2.
        Intent back = new Intent(app(), LoginActivity.class).putExtra("type", 1);
        LoginActivity forResult = submit(back, "13800000002", "123456");
        // The login reply arrives asynchronously, so the test waits for the finish before reading
        // the result code.
        waitUntil("the result", forResult::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forResult).getResultCode());
        assertEquals(2, app().getLoginUser().getMid());
    }

    @Test
    public void refusalsAndEmptyFields() {
        submit(null, "13800000005", "654321");
        waitForToast("账号或密码错误");
        // A refused password leaves no member logged in.
        assertNull(app().getLoginUser());
        submit(null, "", "123456");
        waitForToast("请填写手机号码");
        submit(null, "13800000005", "");
        waitForToast("请填写密码");
    }

    @Test
    public void enterpriseNotYetApproved() {
        LoginActivity pending = submit(null, "13800000006", "123456");
        waitForToast("您的资料正在审核中，请等待审核通过");
        // A member under review gets only the toast, and no screen is started.
        assertNull(shadowOf(pending).getNextStartedActivity());

        LoginActivity rejected = submit(null, "13800000007", "123456");
        Intent apply = waitForStart(rejected);
        assertEquals(ApplyActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(7, apply.getIntExtra("mid", 0));
        // The refused member is passed on as id 7 in the mid extra but is not kept as the
        // logged-in member.
        assertNull(app().getLoginUser());
    }
}
