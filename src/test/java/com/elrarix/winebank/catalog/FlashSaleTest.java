/*
 * Checks the flash-sale screen against the test server's rounds, where kills entry 0 is the
 * running round and entry 1 the next one. The first test reads the running round's start time,
 * countdown, names, prices and sold shares, switches to the waiting tab, and then taps a running
 * product. The second test moves the running round's end a few seconds ahead on the server, lets
 * both clocks pass it, and expects the screen to mark the round ended and refuse taps. The round's
 * real end time is put back afterwards.
 */
package com.elrarix.winebank.catalog;

import static com.elrarix.winebank.catalog.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.AppTestBase;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.State;

/** Job 8: the flash-sale screen. */
@Config(qualifiers = "h1200dp")
public class FlashSaleTest extends AppTestBase {

    /**
     * Takes epoch seconds, multiplies by 1000 because Date wants milliseconds, and formats
     * hours:minutes in the JVM's default zone, the same way the screen's time labels are compared;
     * for example 3600 gives "01:00" in UTC.
     */
    private static String hhmm(long sec) {
        return new SimpleDateFormat("HH:mm").format(new Date(sec * 1000));
    }

    @Test
    public void showsTheRunningRoundWithItsCountdownAndSoldShareAndTheNextRound() {
        JSONObject now = server.state().kills.get(0);
        JSONObject next = server.state().kills.get(1);
        SecondKillActivity a = Robolectric.buildActivity(SecondKillActivity.class).setup().get();
        ListView running = a.findViewById(R.id.listview1);
        ListView waiting = a.findViewById(R.id.listview2);
        // The lists fill only after the server replies, so the test waits for three running names
        // and two waiting rows before asserting anything.
        waitUntil("both rounds", () -> texts(running, R.id.name).size() == 3 && waiting.getCount() == 2);

        assertEquals(hhmm(now.getLongValue("starttime")), text(a, R.id.time1));
        // The pattern accepts 01:58:00 through 02:00:00, so a round due to end two hours after the
        // fixture's now still matches with up to two minutes spent before this read.
        assertTrue(text(a, R.id.timedown1), text(a, R.id.timedown1).matches("01:5[89]:\\d\\d|02:00:00"));
        assertEquals(Arrays.asList("茅台王子酒 53度 500ml", "长城 五星 干红 750ml", "芝华士 12年 700ml"), texts(running, R.id.name));
        assertEquals(Arrays.asList("￥159.00", "￥69.00", "￥218.00"), texts(running, R.id.price_dis));
        assertEquals(Arrays.asList("已售35%", "已售40%", "已售24%"), texts(running, R.id.protext));

        click(a, R.id.rel2);
        assertTrue(shown(a, R.id.wait_in));
        assertEquals(hhmm(next.getLongValue("starttime")), text(a, R.id.time2));
        assertTrue(text(a, R.id.timedown2), text(a, R.id.timedown2).matches("02:5[89]:\\d\\d|03:00:00"));
        assertEquals(Arrays.asList("限量100件", "限量300件"), texts(waiting, R.id.limit));

        // Switches back to the running tab, because the row clicked next belongs to listview1.
        click(a, R.id.rel1);
        running.getChildAt(0).performClick();
        Intent product = started(a, ProductDetailActivity3.class);
        // The first running product, the 53-degree Moutai Prince, carries pid 2 into the
        // flash-sale product page.
        assertEquals(2, product.getIntExtra("pid", 0));
    }

    @Test
    public void aFinishedCountdownReloadsAndShowsTheRoundEnded() {
        JSONObject round = server.state().kills.get(0);
        long end = round.getLongValue("endtime");
        // The server round object is changed in place, so the finally block puts the old end time
        // back even when an assertion fails.
        try {
            Robolectric.buildActivity(SecondKillActivity.class).setup();
            // Setting the end four seconds after the server's now makes the countdown read between
            // 00:00:01 and 00:00:04, as the check below expects.
            round.put("endtime", State.now() + 4);
            SecondKillActivity a = Robolectric.buildActivity(SecondKillActivity.class).setup().get();
            ListView running = a.findViewById(R.id.listview1);
            waitUntil("the running round", () -> texts(running, R.id.name).size() == 3);
            assertEquals("抢购中", text(a, R.id.state1));
            assertTrue(text(a, R.id.timedown1).matches("00:00:0[1-4]"));

            // The server clock has to pass the end first, and then five seconds of main-looper
            // time let the screen's own countdown run out and reload.
            waitUntil("the end on the server", () -> State.now() >= round.getLongValue("endtime"));
            advance(5000);
            waitUntil("the ended round", () -> "已结束".equals(text(a, R.id.state1)));
            running.getChildAt(0).performClick();
            assertEquals("抢购已结束~", ShadowToast.getTextOfLatestToast());
            // Null here means the tap on an ended round started no product page.
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            round.put("endtime", end);
        }
    }
}
