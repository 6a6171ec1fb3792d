/*
 * Runs the app as a walkthrough rather than a check: it can save a member from -Dmobile and
 * -Dpassword, opens WelcomeActivity, then prints each screen it reaches with its visible texts.
 * For each screen it waits up to 300 rounds for the next started activity and builds that one with
 * the same intent, stopping after six screens or at a screen that starts nothing. On the guide
 * pages it jumps to the last page and taps it, as LaunchTest does.
 */
package com.elrarix.winebank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrarix.winebank.activity.CarouselActivity;
import com.elrarix.winebank.activity.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): starts the stand-in backend, opens WelcomeActivity as a device would,
 * follows the app as it goes on and prints each screen it reaches. Not part of the test run.
 * -Dmobile=... -Dpassword=... saves a member as a later launch does (auto-login).
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        // An empty default means no member is saved, which gives a first launch with the guide
        // pages.
        String mobile = System.getProperty("mobile", "");
        if (!mobile.isEmpty()) {
            RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit()
                    .putString("mobile", mobile).putString("psw", System.getProperty("password", "")).commit();
            // Written along with the credentials, as LaunchTest's savedLogin does.
            RuntimeEnvironment.getApplication().getSharedPreferences("codeinfo", 0).edit().putInt("code", 1).commit();
        }
        System.out.println("stand-in backend on 127.0.0.1:" + server.port());
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (int screens = 0; screens < 6 && activity != null; screens++) {
            print(activity);
            Intent next = null;
            // Each round advances the looper clock by 100 ms and sleeps 20 ms of real time, so 300
            // rounds cover about 30 s of looper time and at least 6 s of real time.
            for (int i = 0; i < 300 && next == null; i++) {
                // On round 10, about 1 s of looper time into the guide screen, the walk goes to
                // page index 2 and taps it.
                if (activity instanceof CarouselActivity && i == 10) {
                    ((ViewPager) activity.findViewById(R.id.carouse_viewpager)).setCurrentItem(2, false);
                    shadowOf(Looper.getMainLooper()).idle();
                    View last = activity.findViewById(R.id.img);
                    if (last != null) {
                        System.out.println("  (tapping the last guide page)");
                        long now = SystemClock.uptimeMillis();
                        last.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
                    }
                }
                // idleFor moves the scheduler clock forward, so delayed posts such as countdowns
                // run without waiting in real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                sleep();
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) {
                // Nothing was started within the rounds, so the walk ends on this screen.
                break;
            }
            // The intent is passed to the new activity, so its extras carry over as on a device.
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The component's class is assumed to be an Activity; a missing class ends the run
            // with an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getSimpleName());
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("  " + texts.toString().trim());
    }

    /**
     * Depth-first over the view tree; a view that isn't VISIBLE is skipped with its whole subtree,
     * and newlines are flattened so each screen prints on one line.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.append(text.toString().replace('\n', ' ')).append(" | ");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
