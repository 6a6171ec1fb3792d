package com.elrarix.winebank.cart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.AppTestBase;

import backend.State;

import org.robolectric.Robolectric;

/** Helpers of the cart and checkout tests: following screens, list rows, the server state. */
abstract class CartBase extends AppTestBase {


    static State state() {
        return server.state();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Opens the activity a screen started, with the intent it gave. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = waitForStart(from);
        if (!cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + cls.getName());
        }
        return open(cls, next);
    }

    /** The attached view of the list's row at a position (the list is laid out first). */
    static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1 << 20, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        if (v == null) {
            throw new AssertionError("no row " + position + " of " + list.getCount());
        }
        return v;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void tap(View parent, int id) {
        tapView(parent.findViewById(id));
    }

    static String dump(View v) {
        if (v instanceof TextView) {
            return v.getVisibility() == View.VISIBLE ? "[" + ((TextView) v).getText() + "]" : "";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup && v.getVisibility() == View.VISIBLE) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                b.append(dump(g.getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** The texts the latest alert dialog shows, in order. */
    static String dialogText() {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? "" : dump(d.getWindow().getDecorView());
    }

    /** Opens the confirm screen as the cart does: pids and nums as StringBuffer extras. */
    static com.elrarix.winebank.activity.SubmitActivity submit(String pids, String nums, double price) {
        Intent i = new Intent().putExtra("pids", (java.io.Serializable) new StringBuffer(pids))
                .putExtra("nums", (java.io.Serializable) new StringBuffer(nums)).putExtra("price", price);
        return open(com.elrarix.winebank.activity.SubmitActivity.class, i);
    }

    /** The member's cart quantity of a product on the server, 0 when it is not in the cart. */
    static int inCart(int mid, int pid) {
        for (com.alibaba.fastjson.JSONObject c : state().carts) {
            if (c.getIntValue("mid") == mid && c.getIntValue("pid") == pid) {
                return c.getIntValue("quantity");
            }
        }
        return 0;
    }
}
