/*
 * Tests the settings screen and the change-password screen it opens, each after logging in through
 * the test server. Logging out must clear the member, its info and the userinfo preferences, then
 * go home with type 1. The update check must report the latest version whatever the server lists,
 * and clearing the cache must empty the cache directory. A password change is refused by the
 * screen for length or mismatch, then by the server for a wrong old password, before a right one
 * is stored.
 */
package com.elrarix.winebank.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.ChangePswActivity;
import com.elrarix.winebank.activity.MainActivity;
import com.elrarix.winebank.activity.SettingActivity;
import com.elrarix.winebank.application.Myapplication;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6: settings (log out, update check, clear cache) and the change of password. */
public class SettingTest extends Steps {

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void logOutClearsTheMemberAndPrefs() {
        Myapplication app = login("13800000005", "123456");
        // The login stored the mobile, so the empty preferences below show that logging out
        // removed it.
        assertEquals("13800000005", app.getSharedPreferences("userinfo", 0).getString("mobile", null));
        SettingActivity setting = open();
        tap(setting, R.id.logout);
        Intent main = waitForStart(setting);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("type", 0));
        assertNull(app.getLoginUser());
        assertNull(app.getUserInfo());
        assertTrue(app.getSharedPreferences("userinfo", 0).getAll().isEmpty());
    }

    @Test
    public void updateCheckAndClearCache() throws Exception {
        login("13800000005", "123456");
        SettingActivity setting = open();
        // The screen shows the app's version name.
        assertEquals("1.0", ((TextView) setting.findViewById(R.id.version_name)).getText().toString());
        tap(setting, R.id.version_rel);
        waitForToast("已是最新版本");
        // The server's version is set to 1.0.0 and later removed, and both times the check still
        // reports the app as up to date.
        server.state().home.put("version", "1.0.0");
        // The same toast is expected again, so the recorded toasts are cleared and the next wait
        // needs a new one.
        ShadowToast.reset();
        tap(setting, R.id.version_rel);
        waitForToast("已是最新版本");
        server.state().home.remove("version");
        ShadowToast.reset();
        tap(setting, R.id.version_rel);
        waitForToast("已是最新版本");

        // A nested folder holds a 2048-byte file and the top level an empty file, so the clear
        // must remove subfolders as well as files.
        File dir = new File(setting.getCacheDir(), "images");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.jpg"))) {
            out.write(new byte[2048]);
        }
        new File(setting.getCacheDir(), "b.tmp").createNewFile();
        tap(setting, R.id.clear_rel);
        waitForToast("清除缓存成功");
        assertEquals(0, setting.getCacheDir().listFiles().length);
    }

    @Test
    public void changePasswordChecksTheOldOneOnTheServer() {
        login("13800000002", "123456");
        SettingActivity setting = open();
        tap(setting, R.id.change_rel);
        ChangePswActivity change = Robolectric.buildActivity(ChangePswActivity.class, waitForStart(setting)).setup().get();
        submit(change, "123456", "abc12", "abc12");
        waitForToast("密码限制为6-18位");
        submit(change, "123456", "abc123", "abc124");
        waitForToast("两次密码输入不一致");
        // The old password is checked by the server once the screen's own checks pass.
        submit(change, "654321", "abc123", "abc123");
        waitForToast("原密码错误");
        submit(change, "123456", "abc123", "abc123");
        waitForToast("密码修改成功");
        assertTrue(change.isFinishing());
        assertEquals("abc123", server.state().memberByMobile("13800000002").getString("password"));
    }

    /**
     * Fills the old password, the new one and its repeat, then taps the submit button.
     */
    private static void submit(ChangePswActivity change, String old, String psw, String again) {
        type(change, R.id.old_psw, old);
        type(change, R.id.new_psw, psw);
        type(change, R.id.re_new_psw, again);
        tap(change, R.id.xg);
    }
}
