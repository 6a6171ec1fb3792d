/*
 * Checks the my-reviews screen against reviews seeded straight into the server's comment list. The
 * member's own reviews are listed newest first, while other members' reviews are left out. Each
 * row shows the product name, the two star ratings as filled and empty stars, and its images, with
 * the images row hidden when there are none. A member with no reviews gets a toast instead.
 */
package com.elrarix.winebank.orders;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.MainActivity;
import com.elrarix.winebank.activity.MyCommentActivity;

import backend.State;

import java.util.Arrays;

import org.junit.Test;

public class MyCommentsTest extends OrdersBase {

    /**
     * Adds a review to the server under the state lock; time is now minus ago, so a smaller ago
     * makes a newer review. The JSON object is created ordered, so keys keep insertion order.
     */
    private static void comment(int mid, int pid, String content, long ago, int star1, int star2, String... images) {
        JSONObject c = new JSONObject(true);
        c.put("mid", mid);
        c.put("pid", pid);
        c.put("content", content);
        c.put("star1", star1);
        c.put("star2", star2);
        c.put("images", new JSONArray(Arrays.asList((Object[]) images)));
        c.put("time", State.now() - ago);
        synchronized (state()) {
            state().comments.add(c);
        }
    }

    @Test
    public void myReviewsComeFromTheServerNewestFirst() {
        comment(1, 10, "老评价", 3600, 3, 5, State.img("c1"), State.img("c2"));
        // Belongs to member 5, so it must not appear for the member logged in below, leaving two
        // rows.
        comment(5, 1, "别人的评价", 1800, 5, 5);
        comment(1, 3, "新评价", 60, 4, 4);
        MainActivity main = mineTab("13800000005");
        click(main, R.id.mycomment_item);
        MyCommentActivity mine = follow(main, MyCommentActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.comment_list);
        waitUntil("my reviews", () -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("新评价", "老评价"), column(list, R.id.comment_content));
        View old = row(list, 1);
        assertEquals("青岛啤酒 经典 500ml×12", text(old, R.id.comment_name));
        // The ratings 3 and 5 render as three filled and two empty stars, then five filled ones.
        assertEquals("物流 ★★★☆☆  服务 ★★★★★", text(old, R.id.comment_star));
        assertEquals(2, ((LinearLayout) old.findViewById(R.id.comment_images)).getChildCount());
        // The newest review has no images, so its images container is hidden rather than left
        // empty.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.comment_images).getVisibility());
    }

    @Test
    public void memberWithoutReviewsIsToldSo() {
        login("13800000002", "123456");
        open(MyCommentActivity.class, new android.content.Intent());
        waitForToast("暂无评价");
    }
}
