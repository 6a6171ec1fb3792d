/*
 * Robolectric test of the daily sign-in: the points on the Mine tab and on the sign-in screen, a
 * first sign-in that adds 5 points, and a refusal on a second screen for the same member that was
 * opened before signing. The MainActivity controller is kept so pausing and resuming it can
 * refresh the points.
 */
package com.elrarix.winebank.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.MainActivity;
import com.elrarix.winebank.activity.SignActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SignTest extends WalletTestBase {

    @Test
    public void signInOnceADayCreditsPoints() {
        login("13800000005", "123456");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        click(main, R.id.mine_lin);
        waitText(main, R.id.inte, "100");
        click(main, R.id.sign);
        SignActivity sign = follow(main, SignActivity.class);
        waitText(sign, R.id.integral, "100");
        assertEquals("0", text(sign, R.id.sign_days));
        assertEquals("签到", text(sign, R.id.sign_btn));
        // the same member has the sign-in screen open on a second phone
        SignActivity other = open(SignActivity.class, intent(SignActivity.class));
        waitText(other, R.id.integral, "100");

        // Signing adds 5 points, so 100 becomes 105, the day count becomes 1 and the button is
        // disabled.
        clickFor(sign, R.id.sign_btn, "签到成功");
        waitText(sign, R.id.sign_days, "1");
        assertEquals("105", text(sign, R.id.integral));
        assertEquals("今日已签到", text(sign, R.id.sign_btn));
        assertFalse(sign.findViewById(R.id.sign_btn).isEnabled());
        assertEquals(105, member(1).getIntValue("integral"));

        // The second screen loaded before the sign-in, so only the server can refuse it, and the
        // points stay at 105.
        clickFor(other, R.id.sign_btn, "今天已签到");
        assertEquals(105, member(1).getIntValue("integral"));

        // Pausing and resuming MainActivity must refresh the Mine tab to the new total.
        c.pause().resume();
        waitText(main, R.id.inte, "105");
    }
}
