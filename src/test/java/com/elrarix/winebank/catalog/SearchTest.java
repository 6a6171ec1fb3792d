/*
 * Tests brands by category, the search screen with hot terms and history, and the search results
 * list. results() builds a results screen from an intent and waits for a given number of names.
 * The tests then sort, filter, page, refresh, add to the cart, and cut the network, reading the
 * visible names each time. A–D are four wine names used to state each expected order.
 */
package com.elrarix.winebank.catalog;

import static com.elrarix.winebank.catalog.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.elrarix.winebank.AppTestBase;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.*;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-4: brands by category, the search screen, the search results. */
public class SearchTest extends AppTestBase {
    /**
     * The four products that match "干红", in the list's plain order.
     */
    private static final String A = "张裕解百纳 干红 750ml", B = "张裕 珍藏级 赤霞珠 750ml", C = "长城 五星 干红 750ml", D = "长城 干白 750ml";

    private static SearchResultActivity results(Intent intent, int count) {
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        // The results arrive asynchronously, so the builder returns only once exactly count names
        // are visible.
        waitUntil(count + " results", () -> names(a).size() == count);
        return a;
    }

    private static List<String> names(SearchResultActivity a) {
        return texts(a.findViewById(R.id.result_list), R.id.name);
    }

    private static void pick(AdapterView<?> grid, int position) {
        // The position is passed as both the position and the id of the click.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void brandsOfACategoryOpenTheirSearchResults() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.classity_lin);
        GridView grid = main.findViewById(R.id.gridview);
        // The category tab first shows the liquor brands, and lin2 switches the grid to the wine
        // brands.
        waitUntil("liquor brands", () -> texts(grid, R.id.brand_name).equals(Arrays.asList("茅台", "五粮液", "泸州老窖")));
        click(main, R.id.lin2);
        waitUntil("wine brands", () -> texts(grid, R.id.brand_name).equals(Arrays.asList("张裕", "长城")));

        pick(grid, 1);
        Intent intent = started(main, SearchResultActivity.class);
        // Position 1 is 长城, whose brand id is sent as the string "5". Its result list holds two
        // products.
        assertEquals("5", intent.getStringExtra("brand"));
        results(intent, 2);
    }

    @Test
    public void searchScreenShowsHotTermsAndKeepsRecentOnes() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        GridView hot = search.findViewById(R.id.hot_search);
        // The adapter count is used because some of the ten terms may not be laid out as visible
        // children.
        waitUntil("hot terms", () -> hot.getAdapter().getCount() == 10);
        assertEquals("茅台", texts(hot, R.id.hot_text).get(0));
        // noresult shows while there is no search history yet.
        assertTrue(shown(search, R.id.noresult));

        EditText box = search.findViewById(R.id.search);
        // An empty box only shows the enter-a-keyword toast and starts nothing.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        box.setText("干红");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent typed = started(search, SearchResultActivity.class);
        assertEquals("干红", typed.getStringExtra("key"));
        pick(hot, 1);
        assertEquals("五粮液", shadowOf(search).getNextStartedActivity().getStringExtra("key"));
        // A repeat search of the box's text. The new screen's history below lists each term once,
        // with 五粮液 first.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(Arrays.asList("五粮液", "干红"), texts(again.findViewById(R.id.search_record), R.id.record_text));
        pick(again.findViewById(R.id.search_record), 1);
        assertEquals("干红", shadowOf(again).getNextStartedActivity().getStringExtra("key"));
        click(again, R.id.clear_history);
        assertEquals(0, ((AdapterView<?>) again.findViewById(R.id.search_record)).getAdapter().getCount());
        assertTrue(shown(again, R.id.noresult));
        assertFalse(shown(again, R.id.clear_history));
        // Clearing empties the "text" entry of the "history" preferences, and a new search after
        // that stores only its own term.
        assertEquals("", again.getSharedPreferences("history", 0).getString("text", ""));
        EditText box2 = again.findViewById(R.id.search);
        box2.setText("白酒");
        box2.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("白酒", again.getSharedPreferences("history", 0).getString("text", ""));
    }

    @Test
    public void resultsAreSortedFilteredAndAddedToTheCart() {
        login("13800000005", "123456");
        SearchResultActivity a = results(new Intent().putExtra("key", "干红"), 4);
        assertEquals(Arrays.asList(A, B, C, D), names(a));

        // One price tap sorts cheapest first and a second tap sorts dearest first. Sales and
        // profit then give their own orders of the same four products.
        click(a, R.id.price_rel);
        waitUntil("cheapest first", () -> names(a).equals(Arrays.asList(D, C, A, B)));
        click(a, R.id.price_rel);
        waitUntil("dearest first", () -> names(a).equals(Arrays.asList(B, A, C, D)));
        click(a, R.id.sell_rel);
        waitUntil("by sales", () -> names(a).equals(Arrays.asList(A, C, B, D)));
        click(a, R.id.pro_rel);
        waitUntil("by profit", () -> names(a).equals(Arrays.asList(B, A, C, D)));

        click(a, R.id.screen_rel);
        assertTrue(shown(a, R.id.screen_lin));
        GridView brands = a.findViewById(R.id.brand_grid);
        assertEquals(Arrays.asList("张裕", "长城"), texts(brands, R.id.brand_text));
        // Choosing the second brand, 长城, with a price of 90 to 100 leaves only product C, and
        // confirming closes the filter panel.
        brands.getChildAt(1).findViewById(R.id.brand_text).performClick();
        type(a, R.id.low_price, "90");
        type(a, R.id.high_price, "100");
        click(a, R.id.sure);
        waitUntil("filtered", () -> names(a).equals(Arrays.asList(C)));
        assertFalse(shown(a, R.id.screen_lin));

        // findViewById reaches the first row's cart button, which is C's. The server then holds
        // one entry for member 1 and pid 8 with quantity 1.
        a.findViewById(R.id.result_list).findViewById(R.id.add_cart).performClick();
        waitForToast("添加成功");
        assertEquals(1, server.state().carts.stream().filter(c -> c.getIntValue("mid") == 1 && c.getIntValue("pid") == 8)
                .findFirst().get().getIntValue("quantity"));
    }

    /** Scrolls the 17 results for "酒" from page 1 to the end, six a page. */
    private static void pageToTheEnd(SearchResultActivity all) {
        // Pages hold six, so the loads give 6, 12 and then 17. The fourth load brings the
        // no-more-data toast.
        SmartRefreshLayout more = all.findViewById(R.id.smart_layout);
        assertTrue(more.autoLoadmore());
        waitUntil("page 2", () -> names(all).size() == 12);
        advance(1000);
        assertTrue(more.autoLoadmore());
        waitUntil("page 3", () -> names(all).size() == 17);
        advance(1000);
        assertTrue(more.autoLoadmore());
        waitForToast("没有更多数据了");
    }

    @Test
    public void categoryAndSeriesResultsPageUntilTheEndAndGuestsCannotAddToCart() {
        results(new Intent().putExtra("key", "葡萄酒"), 4);
        // A series extra of 2 lists three products, headed by the 普五.
        SearchResultActivity series = results(new Intent().putExtra("series", 2), 3);
        assertEquals("五粮液 普五 52度 500ml", names(series).get(0));

        SearchResultActivity all = results(new Intent().putExtra("key", "酒"), 6);
        pageToTheEnd(all);
        assertEquals(17, names(all).size());

        // A guest's cart tap shows the please-log-in toast and leaves the server's cart count
        // unchanged.
        int carts = server.state().carts.size();
        all.findViewById(R.id.result_list).findViewById(R.id.add_cart).performClick();
        waitForToast("请先登录");
        assertEquals(carts, server.state().carts.size());
    }

    @Test
    public void aRefreshKeepsThePriceOrderAndQuickTapsShowOnlyTheLastOrder() {
        SearchResultActivity a = results(new Intent().putExtra("key", "干红"), 4);
        // Two quick taps ask for two orders. Only the second one, dearest first, may remain, even
        // after settle() lets any late reply come in.
        click(a, R.id.price_rel);
        click(a, R.id.price_rel);
        waitUntil("dearest first", () -> names(a).equals(Arrays.asList(B, A, C, D)));
        settle();
        assertEquals(Arrays.asList(B, A, C, D), names(a));
        SmartRefreshLayout layout = a.findViewById(R.id.smart_layout);
        // A refresh reloads with the same price order instead of going back to the plain one.
        assertTrue(layout.autoRefresh());
        advance(1500);
        waitUntil("refreshed", () -> !layout.isRefreshing());
        assertEquals(Arrays.asList(B, A, C, D), names(a));
    }

    @Test
    public void aFilteredListPagesInItsOwnOrderAfterTheEndWasReached() {
        SearchResultActivity all = results(new Intent().putExtra("key", "酒"), 6);
        SmartRefreshLayout more = all.findViewById(R.id.smart_layout);
        pageToTheEnd(all);
        List<String> plain = names(all).subList(0, 12); // pages 1 and 2 in the plain order
        advance(1000);
        // Once the end has been reached, the next load request's result is ignored, and after it
        // the layout refuses any further load, as the assertFalse shows.
        more.autoLoadmore();
        advance(1000);
        assertFalse(more.autoLoadmore());

        click(all, R.id.price_rel);
        // Sorting by price reloads page 1 with six names in a different order from the plain one.
        waitUntil("cheapest first", () -> names(all).size() == 6 && !names(all).equals(plain.subList(0, 6)));
        click(all, R.id.screen_rel);
        // Confirming the filter with nothing chosen brings back the plain order.
        click(all, R.id.sure);
        waitUntil("page 1 again", () -> names(all).equals(plain.subList(0, 6)));
        advance(1000);
        // Loading works again after that, and page 2 continues the plain order, so the twelve
        // names match what was shown before sorting.
        assertTrue(more.autoLoadmore());
        waitUntil("page 2 again", () -> names(all).size() == 12);
        assertEquals(plain, names(all));
    }

    @Test
    public void resultsThatCannotLoadSaySo() {
        // Points the system HTTP proxy at port 1 so the screen's request fails. The finally block
        // points it back at the test server's port.
        System.setProperty("http.proxyPort", "1");
        try {
            Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("key", "干红")).setup();
            waitForToast("网络连接失败，请稍后再试");
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }
}
