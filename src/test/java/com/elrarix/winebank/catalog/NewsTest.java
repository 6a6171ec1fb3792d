/*
 * Covers the industry-news list and the web page screen. The news test logs in, then pages,
 * refreshes and likes through TodayHotActivity, and follows an item into WebViewActivity. There it
 * reads the loaded page through page(), which fetches the WebView's last loaded URL. The other
 * tests check that links load inside the page, that a guest is sent to log in, and that news
 * without a picture shows the default image.
 */
package com.elrarix.winebank.catalog;

import static com.elrarix.winebank.catalog.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elrarix.winebank.AppTestBase;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.*;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.State;

/** Jobs 9 and 10: industry news and the web page screen. */
public class NewsTest extends AppTestBase {

    @Test
    public void newsListPagesRefreshesCountsALikeAndOpensAnItem() {
        login("13800000005", "123456");
        TodayHotActivity a = Robolectric.buildActivity(TodayHotActivity.class).setup().get();
        ListView list = a.findViewById(R.id.hot_list);
        // The list count alone can be reached before rows are laid out, so the wait also asks for
        // visible titles.
        waitUntil("the first page", () -> list.getCount() == 10 && !texts(list, R.id.to_title).isEmpty());
        assertEquals("白酒春季糖酒会在成都开幕", texts(list, R.id.to_title).get(0));
        assertEquals("56", texts(list, R.id.ding_num).get(0));

        SmartRefreshLayout more = a.findViewById(R.id.smart_layout);
        // Pages hold ten items here: the second load adds two to make 12, and the third brings the
        // no-more toast with the count unchanged.
        assertTrue(more.autoLoadmore());
        waitUntil("page 2", () -> list.getCount() == 12);
        advance(1000);
        assertTrue(more.autoLoadmore());
        waitForToast("暂无更多资讯");
        assertEquals(12, list.getCount());
        advance(1000);
        // A refresh brings back only the first page, so the wait asks for ten items and a finished
        // refresh.
        assertTrue(more.autoRefresh());
        advance(1500);
        waitUntil("page 1 again", () -> list.getCount() == 10 && !more.isRefreshing());

        // Tapping the like icon on row 0 raises the shown count from 56 to 57 and also the zan
        // value of news id 1 in the server state.
        list.getChildAt(0).findViewById(R.id.ding_img).performClick();
        waitForToast("点赞成功");
        assertEquals("57", texts(list, R.id.ding_num).get(0));
        assertEquals(57, State.byId(server.state().news, "id", 1).getIntValue("zan"));

        // Row 1 opens the second news item's URL, and the screen's title is passed along as the
        // title extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent item = started(a, WebViewActivity.class);
        assertEquals("http://shop.example/?news&id=2", item.getStringExtra("url"));
        assertEquals("今日热点", item.getStringExtra("title"));

        // The web screen is built from the very intent the list started, so it is tested with the
        // same extras.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, item).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        assertEquals("今日热点", text(web, R.id.a_title));
        assertTrue(page(view).contains("酱香型白酒的储存与品鉴"));
        click(web, R.id.a_back);
        assertTrue(web.isFinishing());
    }

    @Test
    public void webPageKeepsItsLinksInPlaceAndGuestsMustLogInForNews() {
        // Without a title extra the header shows the app's own name.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "http://shop.example/?activityList&id=1")).setup().get();
        assertEquals("酒银行", text(web, R.id.a_title));
        WebView view = web.findViewById(R.id.web_view);
        String product = link(page(view), "长城 干白 750ml");
        // The product link is not taken over by the screen's WebViewClient, so tap() loads it in
        // the same WebView, as the last loaded URL shows.
        tap(view, product);
        assertEquals(product, shadowOf(view).getLastLoadedUrl());
        assertTrue(page(view).contains("河北沙城"));

        // A guest opening the news list is sent to login and the list finishes.
        TodayHotActivity news = Robolectric.buildActivity(TodayHotActivity.class).setup().get();
        started(news, LoginActivity.class);
        assertTrue(news.isFinishing());
    }

    @Test
    public void newsWithoutAPictureShowsTheDefaultImage() {
        // Every news item loses its picture field before the list loads. The bitmaps are then
        // compared pixel by pixel with sameAs against the default_back mipmap.
        server.state().news.forEach(n -> n.remove("picture"));
        login("13800000005", "123456");
        TodayHotActivity a = Robolectric.buildActivity(TodayHotActivity.class).setup().get();
        ListView list = a.findViewById(R.id.hot_list);
        waitUntil("the first page", () -> list.getCount() == 10 && !texts(list, R.id.to_title).isEmpty());
        Drawable shown = ((ImageView) list.getChildAt(0).findViewById(R.id.to_img)).getDrawable();
        assertTrue(((BitmapDrawable) shown).getBitmap().sameAs(((BitmapDrawable) a.getDrawable(R.mipmap.default_back)).getBitmap()));
    }
}
