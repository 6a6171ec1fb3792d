/*
 * Exercises the message centre: the unread dot on the home screen, the list, swipe deletes, the
 * detail screen and paging. The tests reach it either through the home screen or by opening the
 * screen directly after a login. Their assertions check both the rows on screen and the server's
 * message records, which are shared through state(). Adapter recycling and deletes of rows whose
 * views were taken earlier are also covered.
 */
package com.elrarix.winebank.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.MainActivity;
import com.elrarix.winebank.activity.Message1Activity;
import com.elrarix.winebank.activity.MessageDetailsActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import backend.State;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MessagesTest extends OrdersBase {

    private static ListView list(Message1Activity a, int n) {
        ListView list = (ListView) a.findViewById(R.id.message_center_list);
        waitUntil(n + " messages", () -> list.getAdapter().getCount() == n);
        return list;
    }

    /**
     * Finds the server's message by owner and title; returns null when none matches, which is how
     * the tests prove a delete reached the server.
     */
    private static JSONObject message(int mid, String title) {
        for (JSONObject m : state().messages) {
            if (m.getIntValue("mid") == mid && m.getString("title").equals(title)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void messagesAreReadAndSwipeDeletedAndTheHomeDotGoes() {
        login("13800000005", "123456");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // The home screen shows the dot only while the member has unread messages, and it loads
        // them asynchronously, so the test waits for it.
        waitUntil("the new-message dot", () -> main.findViewById(R.id.image2).getVisibility() == View.VISIBLE);
        click(main, R.id.mes_lin);
        Message1Activity messages = follow(main, Message1Activity.class);
        ListView list = list(messages, 2);
        assertEquals(Arrays.asList("您的订单已发货", "欢迎使用酒银行"), column(list, R.id.text1));
        assertEquals("您购买的商品已发货，请注意查收。", text(row(list, 0), R.id.text2));

        // Deleting row 1, the welcome message, must shrink the list to one row and remove the
        // record from the server.
        tap(row(list, 1).findViewById(R.id.item_message_delete));
        list(messages, 1);
        assertNull(message(1, "欢迎使用酒银行"));

        tap(row(list, 0).findViewById(R.id.message_center_all));
        MessageDetailsActivity details = follow(messages, MessageDetailsActivity.class);
        waitUntil("the message", () -> text(details, R.id.message_title).equals("您的订单已发货"));
        assertEquals("您购买的商品已发货，请注意查收。", text(details, R.id.message_text).trim());
        // Opening the details marks the message read on the server, which happens off the main
        // thread, hence the wait.
        waitUntil("read on the server", () -> message(1, "您的订单已发货").getIntValue("read") == 1);

        // Pausing and resuming makes the home screen check its messages again, after which no
        // unread ones remain and the dot is hidden.
        home.pause().resume();
        waitUntil("the dot gone", () -> main.findViewById(R.id.image2).getVisibility() == View.GONE);
    }

    @Test
    public void messagesArePaged() {
        // Locks the shared state while seeding, because the server thread may read the message
        // list at the same moment.
        synchronized (state()) {
            for (int i = 0; i < 18; i++) {
                // Times of now-30, now-31 and so on give the 18 new messages a fixed order, with
                // 消息0 the newest.
                state().addMessage(5, "消息" + i, "<p>第" + i + "条</p>").put("time", State.now() - 30 - i);
            }
        }
        login("13800000001", "123456");
        Message1Activity messages = open(Message1Activity.class, new Intent());
        // Member 5 then has 20 messages (18 seeded plus 2 existing), of which the first page shows
        // 16.
        ListView list = list(messages, 16);
        SmartRefreshLayout refresh = (SmartRefreshLayout) messages.findViewById(R.id.smart_refresh);
        refresh.autoLoadmore();
        list(messages, 20);
        // All 20 titles are distinct, so the second page added no duplicate of the first; the
        // welcome message comes last.
        assertEquals(20, new HashSet<>(column(list, R.id.text1)).size());
        assertEquals("欢迎使用酒银行", column(list, R.id.text1).get(19));
        // Advances the main looper 200 ms so the first load-more is over before the second one
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        refresh.autoLoadmore();
        waitForToast("已无更多");
        assertEquals(20, list.getAdapter().getCount());
    }

    @Test
    public void aRecycledRowDropsTheLastPictureAndTwoQuickDeletesRemoveBoth() {
        synchronized (state()) {
            // Without a picture, row 1 must fall back to the launcher icon instead of keeping an
            // image from a recycled view.
            message(1, "欢迎使用酒银行").remove("picture");
        }
        login("13800000005", "123456");
        Message1Activity messages = open(Message1Activity.class, new Intent());
        ListView list = list(messages, 2);
        // Builds row 0's view, then passes it as the convert view for row 1, the picture-less
        // welcome message, as the list would when recycling.
        View v = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, v, list);
        settle();
        ImageView picture = (ImageView) v.findViewById(R.id.image1);
        Bitmap icon = ((BitmapDrawable) messages.getDrawable(R.mipmap.ic_launcher)).getBitmap();
        assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap().sameAs(icon));

        // Taken before the first delete so the second tap uses a view bound before the list
        // changed; both messages must still be removed.
        View second = row(list, 1);
        tap(row(list, 0).findViewById(R.id.item_message_delete));
        list(messages, 1);
        tap(second.findViewById(R.id.item_message_delete));
        list(messages, 0);
        assertNull(message(1, "欢迎使用酒银行"));
    }
}
