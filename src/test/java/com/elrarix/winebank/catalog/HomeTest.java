/*
 * Tests the home tab inside MainActivity, for both guests and logged-in members. The tests open it
 * through openHome, which waits until the product feed, the headline marquee and the banner
 * carousel are filled. Each test then checks the visible modules, the flash-sale strip, brand
 * filtering, paging, banners, tiles and the popup advert, following where each tap leads through
 * the started intents. One test flips home switches on the shared server state and restores them
 * in a finally block.
 */
package com.elrarix.winebank.catalog;

import static com.elrarix.winebank.catalog.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.AppTestBase;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.*;
import com.elrarix.winebank.fragment.ClassifyFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the home tab (HomepageFragment in MainActivity). */
public class HomeTest extends AppTestBase {

    private static MainActivity openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home page counts as loaded only once eight feed names show and both the marquee and
        // the carousel have at least one visible text, since these arrive in separate replies.
        waitUntil("the home page", () -> feed(main).size() == 8
                && !texts(main.findViewById(R.id.todayhot), R.id.tv1).isEmpty()
                && !texts(main.findViewById(R.id.loopviewpager), R.id.bai_name1).isEmpty());
        return main;
    }

    private static List<String> feed(MainActivity main) {
        // Takes the names of the visible items in the product grid, in layout order.
        return texts(main.findViewById(R.id.pro_list), R.id.name);
    }

    private static void clickBrand(MainActivity main, String name) {
        ViewGroup row = main.findViewById(R.id.horizontal_listview_liner);
        for (int i = 0; i < row.getChildCount(); i++) {
            // Brand cells carry their brand name as the view tag. The first cell whose tag matches
            // is clicked, and the AssertionError is thrown only if no cell matches.
            if (name.equals(row.getChildAt(i).getTag())) {
                row.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no brand " + name);
    }

    /** Taps the banner page shown, then moves the carousel on one page. */
    private static Intent tapBanner(MainActivity main) {
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one on screen, so
            // that page is the one clicked.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                // The carousel is moved one page on without animation, and the looper is run 10
                // ms, so the next call taps the following banner. Three calls in a row visit
                // banners 1, 2 and 3.
                pager.setCurrentItem(pager.getCurrentItem() + 1, false);
                advance(10);
                // This can be null if the tap started nothing; callers check it with assertStarts.
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no banner page shown");
    }

    @Test
    public void memberHomeShowsModulesRankingsHeadlinesAndFlashSale() {
        // Logging in before the screen is built makes the member-only parts load, such as the
        // message dot image2 and the flash-sale strip.
        login("13800000005", "123456");
        MainActivity main = openHome();
        // The flash-sale strip is filled by its own request, so the test waits for its three
        // prices separately from openHome.
        waitUntil("the flash-sale strip", () -> texts(main.findViewById(R.id.recyclerview), R.id.new_price).size() == 3);

        for (int id : new int[]{R.id.image2, R.id.j_Area_layout, R.id.agent_layout, R.id.baby_layout,
                R.id.gold_liquor_layout, R.id.AdImg_layout, R.id.top, R.id.call_lin, R.id.kill_linear}) {
            // Using the resource entry name as the message means a failure names the hidden view.
            assertTrue(main.getResources().getResourceEntryName(id), shown(main, id));
        }
        assertEquals("飞天茅台 53度 500ml", texts(main.findViewById(R.id.loopviewpager), R.id.bai_name1).get(0));
        settle();
        // The marquee children are read directly rather than through texts(), so headlines are
        // collected even from rows that are not visible at this moment.
        ViewGroup marquee = main.findViewById(R.id.todayhot);
        List<String> headlines = new ArrayList<>();
        for (int i = 0; i < marquee.getChildCount(); i++) {
            headlines.add(((TextView) marquee.getChildAt(i).findViewById(R.id.tv1)).getText().toString());
        }
        assertEquals(Arrays.asList("白酒春季糖酒会在成都开幕", "酱香型白酒的储存与品鉴"), headlines);

        assertEquals("距结束", text(main, R.id.kill_state));
        // The same two-minute window as the flash-sale screen's countdown, reading the running
        // round as it ends.
        assertTrue(text(main, R.id.timedown), text(main, R.id.timedown).matches("01:5[89]:\\d\\d|02:00:00"));
        assertEquals(Arrays.asList("￥159.00", "￥69.00", "￥218.00"),
                texts(main.findViewById(R.id.recyclerview), R.id.new_price));

        click(main, R.id.j_Area_layout);
        Intent web = started(main, WebViewActivity.class);
        assertEquals("http://shop.example/?activityList&id=2", web.getStringExtra("url"));

        click(main, R.id.call_lin);
        // The call dialog is a PopupWindow, found as the application's latest popup window rather
        // than through the activity.
        PopupWindow call = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(call.isShowing());
        call.getContentView().findViewById(R.id.callmobile).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // For a member the message tile opens the message list, while the guest test expects the
        // login screen from the same tile.
        click(main, R.id.mes_lin);
        started(main, Message1Activity.class);
    }

    @Test
    public void brandFilterPagesAndRefreshTheProductFeed() {
        MainActivity main = openHome();
        assertEquals("飞天茅台 53度 500ml", feed(main).get(0));

        clickBrand(main, "张裕");
        // Filtering by the 张裕 brand replaces the whole feed with that brand's two products.
        waitUntil("the brand's products", () -> feed(main).equals(Arrays.asList("张裕解百纳 干红 750ml", "张裕 珍藏级 赤霞珠 750ml")));

        clickBrand(main, "全部");
        waitUntil("all products", () -> feed(main).size() == 8);
        SmartRefreshLayout refresh = main.findViewById(R.id.smart_refresh);
        // Pages hold eight products, so the loads give 8, then 16, then 17. The fourth load brings
        // the no-more toast and leaves the count at 17. The short advances between loads run the
        // looper on before the next autoLoadmore, whose true result is asserted.
        assertTrue(refresh.autoLoadmore());
        waitUntil("page 2", () -> feed(main).size() == 16);
        advance(200);
        assertTrue(refresh.autoLoadmore());
        waitUntil("page 3", () -> feed(main).size() == 17);
        advance(200);
        assertTrue(refresh.autoLoadmore());
        waitForToast("已无更多产品");
        assertEquals(17, feed(main).size());

        advance(200);
        // A refresh goes back to the first page, so the wait asks for eight items and for the
        // refresh to have finished.
        assertTrue(refresh.autoRefresh());
        advance(1500);
        waitUntil("page 1 again", () -> feed(main).size() == 8 && !refresh.isRefreshing());

        ((android.widget.GridView) main.findViewById(R.id.pro_list)).performItemClick(null, 2, 2);
        Intent product = started(main, ProductDetailActivity.class);
        assertEquals(3, product.getIntExtra("pid", 0));
    }

    @Test
    public void guestHomeRoutesBannersTilesAndMemberOnlyParts() {
        MainActivity main = openHome();
        // A guest gets no message dot, and the flash-sale strip ends up hidden.
        assertFalse(shown(main, R.id.image2));
        waitUntil("no flash-sale strip", () -> !shown(main, R.id.kill_linear));

        // The three banners route in turn to a product page with a urlf extra, a series result
        // list with series 2, and an activity web page.
        Intent product = tapBanner(main);
        assertStarts(ProductDetailActivity2.class, product);
        assertEquals("http://shop.example/?product/&pid=1&from=banner", product.getStringExtra("urlf"));
        Intent series = tapBanner(main);
        assertStarts(SearchResultActivity.class, series);
        assertEquals(2, series.getIntExtra("series", 0));
        Intent activity = tapBanner(main);
        assertStarts(WebViewActivity.class, activity);
        assertEquals("http://shop.example/?activityList&id=1", activity.getStringExtra("url"));

        click(main, R.id.red_line);
        assertEquals("葡萄酒", started(main, SearchResultActivity.class).getStringExtra("key"));
        click(main, R.id.leibie_lin);
        // The category tile swaps in the ClassifyFragment under the tag "classify", and the test
        // goes back to the home tab before the next taps.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("classify") instanceof ClassifyFragment);

        click(main, R.id.home_lin);
        click(main, R.id.mes_lin);
        started(main, LoginActivity.class);
        ((View) main.findViewById(R.id.tv1)).performClick();
        started(main, LoginActivity.class);
    }

    @Test
    public void homeTakesUpTheMemberOnReturnFromLogin() {
        // The controller is kept so that the same activity can be paused and resumed after the
        // login.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        waitUntil("the feed", () -> feed(main).size() == 8);
        assertFalse(shown(main, R.id.image2));
        login("13800000005", "123456");
        // Pausing and resuming stands in for coming back from the login screen. The home page has
        // to notice the member on resume and show the message dot.
        home.pause().resume();
        waitUntil("the member's message dot", () -> shown(main, R.id.image2));
    }

    @Test
    public void switchesHideTheModulesAndThePopupAdvertOpensItsPage() {
        JSONObject home = server.state().home;
        // clone() makes a shallow copy of the home settings, and putAll in the finally block
        // writes those keys back onto the shared server object.
        JSONObject saved = (JSONObject) home.clone();
        try {
            for (String k : new String[]{"jinshiyuan", "wineAgent", "cowty", "huangjinjiu", "AdOn", "wineRanking",
                    "indexHotMobile"}) {
                // A zero switch hides its module. The wait below also asks for the rankings block
                // "top" to be gone before the other modules are checked.
                home.put(k, 0);
            }
            // alert set to 1 makes the home page show the popup advert when it loads.
            home.put("alert", 1);
            login("13800000005", "123456");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitUntil("the feed", () -> feed(main).size() == 8 && !shown(main, R.id.top));
            for (int id : new int[]{R.id.j_Area_layout, R.id.agent_layout, R.id.baby_layout, R.id.gold_liquor_layout,
                    R.id.AdImg_layout, R.id.call_lin}) {
                assertFalse(shown(main, id));
            }
            PopupWindow ad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(ad.isShowing());
            ad.getContentView().findViewById(R.id.img).performClick();
            Intent web = started(main, WebViewActivity.class);
            assertEquals("http://shop.example/?activityList&id=5", web.getStringExtra("url"));
            assertEquals("节日特惠", web.getStringExtra("title"));
            // A tap on the advert image both opens its page, with the advert's url and title, and
            // dismisses the popup.
            assertFalse(ad.isShowing());
        } finally {
            home.putAll(saved);
        }
    }
}
