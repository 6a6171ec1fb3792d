package com.elrarix.winebank;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.elrarix.winebank.activity.LoginActivity;
import com.elrarix.winebank.application.Myapplication;

import backend.StandInServer;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app under Robolectric against an in-process stand-in backend, fresh for each test, reached through the JVM proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;
    private static final Class<?> EVENT_HANDLER = ReflectionHelpers.loadClass(AppTestBase.class.getClassLoader(),
            "org.xutils.view.EventListenerManager$DynamicHandler");

    @Before
    public void startBackend() {
        server = StandInServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Takes the test's windows down as a device does on leaving: countdown threads still running then touch no laid-out view. */
    @After
    public void stopBackend() {
        settle();
        for (View window : new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews())) {
            WindowManagerGlobal.getInstance().removeView(window, true);
        }
        server.stop();
    }

    /**
     * Lets the answers still on their way reach the screens that asked for them, until the main looper stays idle
     * and no worker of xUtils, UIL or Glide is at work: a late post would otherwise land in the next test's looper.
     */
    protected static void settle() {
        for (int quiet = 0, i = 0; quiet < 5 && i < 500; i++) {
            sleep(20);
            if (shadowOf(Looper.getMainLooper()).isIdle() && !workersBusy()) {
                quiet++;
            } else {
                quiet = 0;
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private static boolean workersBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String n = t.getName();
            Thread.State st = t.getState();
            if ((n.startsWith("xTID") || n.startsWith("uil-pool") || n.startsWith("fifo-pool"))
                    && (st == Thread.State.RUNNABLE || st == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds: xUtils answers on its own threads and posts to the main looper. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs a seed member in through LoginActivity, as a user does; returns the application that now keeps the member. */
    protected static Myapplication login(String mobile, String password) {
        settle();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mobile, mobile);
        type(login, R.id.psw, password);
        click(login, R.id.login);
        Myapplication app = (Myapplication) RuntimeEnvironment.getApplication();
        waitUntil("the login", () -> app.getLoginUser() != null && shadowOf(login).peekNextStartedActivity() != null);
        shadowOf(login).getNextStartedActivity();
        return app;
    }

    /** Types into a field, which a user can only do while it is shown. */
    protected static void type(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        if (!field.isShown()) {
            fail(activity.getResources().getResourceEntryName(id) + " is not shown, so a user can't type into it");
        }
        field.setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a view, as a user who did not tap just before: xUtils drops an @Event click within 300 ms of the one before. */
    protected static void click(Activity activity, int id) {
        tapView(activity.findViewById(id));
    }

    protected static void tapView(View view) {
        ReflectionHelpers.setStaticField(EVENT_HANDLER, "lastClickTime", 0L);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the toast with this text. */
    protected static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the activity starts another one and returns its intent. */
    protected static Intent waitForStart(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
