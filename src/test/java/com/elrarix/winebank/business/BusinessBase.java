package com.elrarix.winebank.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.AppTestBase;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.MainActivity;
import com.elrarix.winebank.bean.Area;

import org.robolectric.Robolectric;

/** Helpers of the business tests: the mine tab of a member, hub entries, area pickers. */
abstract class BusinessBase extends AppTestBase {

    /** Logs in, opens MainActivity as the login does, clicks the mine tab; returns the hub's view. */
    static View openMineTab(String mobile) {
        signIn(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.mine_lin);
        return hub(main);
    }

    /** Logs in and opens MainActivity on its mine tab (extra type 4), skipping the slow home tab. */
    static View openMine(String mobile) {
        signIn(mobile);
        return hub(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("type", 4)).setup().get());
    }

    private static View hub(MainActivity main) {
        View hub = main.getSupportFragmentManager().findFragmentByTag("mine").getView();
        waitUntil("the hub's name", () -> !text(hub, R.id.user_name).isEmpty());
        return hub;
    }

    /** Logs a seed member in (password 123456). */
    static void signIn(String mobile) {
        login(mobile, "123456");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Activity host(View v) {
        return (Activity) v.getContext();
    }

    /** Clicks a hub entry and returns the intent it started, checking the screen it opens. */
    static Intent entry(View hub, int id, Class<?> screen) {
        Activity a = host(hub);
        shadowOf(a).clearNextStartedActivities();
        tap(hub.findViewById(id));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }


    static void tap(View v) {
        tapView(v);
    }

    static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** Picks an area by name in a picker list once the list has loaded it. */
    static void pick(Activity a, int listId, String name) {
        ListView list = (ListView) a.findViewById(listId);
        int[] pos = {-1};
        waitUntil("area " + name, () -> {
            for (int k = 0; k < list.getAdapter().getCount(); k++) {
                if (((Area) list.getAdapter().getItem(k)).getName().equals(name)) {
                    pos[0] = k;
                    return true;
                }
            }
            return false;
        });
        list.performItemClick(null, pos[0], pos[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
