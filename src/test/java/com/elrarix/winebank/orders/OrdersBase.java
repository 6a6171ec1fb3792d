package com.elrarix.winebank.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.AppTestBase;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.MainActivity;
import com.elrarix.winebank.application.Myapplication;

import backend.State;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the orders tests: the mine tab, list rows, server fixtures. */
abstract class OrdersBase extends AppTestBase {

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Opens the activity a screen started, with the intent it gave. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = waitForStart(from);
        if (!cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + cls.getName());
        }
        return open(cls, next);
    }

    /** Logs in, opens the main screen and switches to the mine tab (which needs the member's profile). */
    static MainActivity mineTab(String mobile) {
        Myapplication app = login(mobile, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the profile", () -> app.getUserInfo() != null);
        click(main, R.id.mine_lin);
        return main;
    }

    /** The attached view of the list's row at an adapter position (the list is laid out first). */
    static View row(AbsListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1 << 20, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        View v = list.getChildAt(position - list.getFirstVisiblePosition()
                + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0));
        if (v == null) {
            throw new AssertionError("no row " + position + " of " + list.getCount());
        }
        return v;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of one view id over all rows of the list. */
    static List<String> column(AbsListView list, int id) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            l.add(text(row(list, i), id));
        }
        return l;
    }

    static State state() {
        return server.state();
    }

    /** An unpaid order of the member, as checkout leaves it. */
    static JSONObject unpaid(int mid, int aid, int pid, int num, boolean offline) {
        synchronized (state()) {
            List<int[]> items = new ArrayList<>();
            items.add(new int[]{pid, num});
            JSONObject o = state().buildOrder(mid, State.byId(state().addresses, "id", aid), items, "", offline, false);
            state().orders.add(o);
            return o;
        }
    }

    static JSONObject seedOrder(int mid, String status) {
        for (JSONObject o : state().ordersOf(mid)) {
            if (status.equals(o.getString("status"))) {
                return o;
            }
        }
        throw new AssertionError("no order of " + mid + " in status " + status);
    }

    /** Fetches a page of the stand-in server as a WebView would. */
    static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return new String(b.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static Myapplication app() {
        return (Myapplication) RuntimeEnvironment.getApplication();
    }
}
