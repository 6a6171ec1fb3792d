/*
 * Helpers shared by the wallet tests, built on AppTestBase's server, login, click and wait
 * methods. They read and filter the server's in-memory state, build activities with Robolectric
 * and follow the activity a screen starts. They also gather the text of list rows, fill in and
 * confirm input dialogs, and fetch SMS codes. Each wait polls a condition through waitUntil.
 * clickFor and followController add the latest toast to the message of a failed wait.
 */
package com.elrarix.winebank.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the wallet tests share: following the screens a screen opens, reading list rows, answering dialogs. */
public abstract class WalletTestBase extends AppTestBase {

    protected static JSONObject member(int id) {
        return server.state().member(id);
    }

    /**
     * Filters cards by owner id on each call, so the result reflects the server state at call
     * time; an empty list means the member has no card.
     */
    protected static List<JSONObject> cardsOf(int mid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : server.state().cards) {
            if (c.getIntValue("mid") == mid) {
                l.add(c);
            }
        }
        return l;
    }

    protected static Intent intent(Class<? extends Activity> c) {
        // Builds an explicit intent on the Robolectric application context, ready for extras.
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    protected static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup() runs the lifecycle through resume, so both onCreate and onResume have run by
        // return.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Waits until the activity starts one of class c (skipping others) and opens it with that intent. */
    protected static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> c) {
        // A one-element array lets the lambda hand back the matched intent.
        Intent[] next = new Intent[1];
        try {
            waitUntil("start of " + c.getSimpleName(), () -> {
                Intent i;
                // Drains started intents one at a time and discards those for other classes, so
                // later calls will not see them.
                while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                    if (i.getComponent().getClassName().equals(c.getName())) {
                        next[0] = i;
                        return true;
                    }
                }
                return false;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", last toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Builds and sets up the class with the exact intent the screen sent, keeping its extras.
        return Robolectric.buildActivity(c, next[0]).setup();
    }

    protected static <T extends Activity> T follow(Activity from, Class<T> c) {
        return followController(from, c).get();
    }

    /** Clicks and waits for the toast. */
    protected static void clickFor(Activity a, int id, String toast) {
        // Clearing first means only a toast raised by this click can satisfy the wait.
        ShadowToast.reset();
        click(a, id);
        try {
            waitForToast(toast);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The texts of the list's rows, one line per row. */
    protected static String rows(Activity a, int id) {
        View v = a.findViewById(id);
        // Accepts either the list itself or a container holding one, found depth-first.
        ListView lv = v instanceof ListView ? (ListView) v : find(v, ListView.class);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Asks the adapter for a new view of every row, including rows off screen, and
            // flattens its text, so TextViews "a" and "b" give "a b " plus a newline.
            b.append(texts(lv.getAdapter().getView(i, null, lv))).append('\n');
        }
        return b.toString();
    }

    protected static void waitRows(Activity a, int id, String... parts) {
        // Passes once every part appears somewhere in the rows, in any order and in any row.
        waitUntil("rows with " + String.join(", ", parts), () -> {
            String r = rows(a, id);
            for (String p : parts) {
                if (!r.contains(p)) {
                    return false;
                }
            }
            return true;
        });
    }

    protected static void waitText(Activity a, int id, String text) {
        waitUntil(text + " shown", () -> text.equals(text(a, id)));
    }

    /**
     * Walks depth-first and appends each TextView's text followed by a space, while other leaf
     * views add nothing.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V find(View v, Class<V> c) {
        // Returns the first match in depth-first order, the view itself included, or null when
        // none is found.
        if (c.isInstance(v)) {
            return (V) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V f = find(((ViewGroup) v).getChildAt(i), c);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Types into the input dialog just shown and presses its button. */
    protected static void answerDialog(String input, int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Fills in the first EditText in the window of the latest alert dialog.
        find(d.getWindow().getDecorView(), EditText.class).setText(input);
        ShadowToast.reset();
        // Clears toasts before the press so callers see only the toast caused by this answer.
        d.getButton(button).performClick();
        // Runs queued main-thread work so the button's handler and anything it posts finish before
        // return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the screen's send-code button and returns the code the stand-in SMS gateway sent to the mobile. */
    protected static String smsCode(Activity a, int id, String mobile) {
        // Removing the old entry makes the wait require a code sent by this click.
        server.state().sms.remove(mobile);
        int toasts = ShadowToast.shownToastCount();
        click(a, id);
        // Waits for the code and for a new toast, so the screen has handled the reply before the
        // caller types.
        waitUntil("the SMS to " + mobile + " and the screen's answer",
                () -> server.state().sms.get(mobile) != null && ShadowToast.shownToastCount() > toasts);
        return server.state().sms.get(mobile);
    }

    protected static void assertMoney(double expected, JSONObject m, String account) {
        // Compares with a tolerance of 0.001 because the amounts are read as doubles.
        assertEquals(expected, m.getDoubleValue(account), 0.001);
    }
}
