/*
 * Tests the three product page screens: the plain page, the banner page and the flash-sale page.
 * Each one shows a web page whose links are taken over by the screen. The web and url helpers read
 * the WebView and its last loaded URL, and tap() passes a link to the screen's WebViewClient.
 * assertBuys taps the buy link and checks the order screen's extras. The tests also cover the
 * member id added to the URL, guest login and the reload after it, and screens that finish for
 * lack of a product extra.
 */
package com.elrarix.winebank.catalog;

import static com.elrarix.winebank.catalog.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.elrarix.winebank.AppTestBase;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5-7: the product pages and the links they intercept. */
public class ProductPageTest extends AppTestBase {

    private static WebView web(Activity a) {
        return a.findViewById(R.id.webview);
    }

    private static String url(Activity a) {
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    /**
     * The buy link must start SubmitActivity with the product id as the string pids, quantity "1",
     * the given price within 0.001, and type 1.
     */
    private static void assertBuys(Activity a, String pid, double price) {
        tap(web(a), link(page(web(a)), "立即购买"));
        Intent buy = started(a, SubmitActivity.class);
        assertEquals(pid, buy.getStringExtra("pids"));
        assertEquals("1", buy.getStringExtra("nums"));
        assertEquals(price, buy.getDoubleExtra("price", 0), 0.001);
        assertEquals(1, buy.getIntExtra("type", 0));
    }

    @Test
    public void productPageBuysShowsCommentsCallsAndOpensTheCart() {
        login("13800000005", "123456");
        ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("pid", 2)).setup().get();
        // For a member the screen adds mid=1 to the product URL for pid 2.
        assertEquals("http://shop.example/?product/&pid=2&mid=1", url(a));
        assertTrue(page(web(a)).contains("茅台王子酒 53度 500ml"));
        assertBuys(a, "2", 199.0);

        tap(web(a), link(page(web(a)), "查看全部评价"));
        // The all-comments link loads the same URL with "/#data2" added and shows the screen's
        // comment_view.
        assertEquals("http://shop.example/?product/&pid=2&mid=1/#data2", url(a));
        assertTrue(shown(a, R.id.comment_view));

        tap(web(a), link(page(web(a)), "联系客服"));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // The cart button opens CartActivity with type 3 and also sends an add, after which the
        // first cart entry's quantity on the server is 2.
        click(a, R.id.add_cart);
        Intent cart = started(a, CartActivity.class);
        assertEquals(3, cart.getIntExtra("type", 0));
        waitForToast("添加成功");
        assertEquals(2, server.state().carts.get(0).getIntValue("quantity"));
    }

    @Test
    public void guestIsSentToLogInAndThePageReloadsForTheMember() {
        ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("pid", 2)).setup().get();
        click(a, R.id.add_cart);
        started(a, LoginActivity.class);

        tap(web(a), link(page(web(a)), "立即购买"));
        // For a guest, buying starts login for a result with type 1.
        ShadowActivity.IntentForResult toLogin = shadowOf(a).getNextStartedActivityForResult();
        assertStarts(LoginActivity.class, toLogin.intent);
        assertEquals(1, toLogin.intent.getIntExtra("type", 0));
        // The same start also sits in the plain started-activity queue. It is taken off here so
        // that started() in assertBuys reads the order screen and not this login.
        shadowOf(a).getNextStartedActivity();

        login("13800000005", "123456");
        // Handing RESULT_OK back after the member logs in makes the page reload with the member's
        // mid added.
        shadowOf(a).receiveResult(toLogin.intent, Activity.RESULT_OK, new Intent());
        assertEquals("http://shop.example/?product/&pid=2&mid=1", url(a));
        assertBuys(a, "2", 199.0);

        // Without a pid extra the screen finishes at once and shows a parameter error toast.
        assertTrue(Robolectric.buildActivity(ProductDetailActivity.class).setup().get().isFinishing());
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerProductPageCarriesTheMemberAndOpensTheAgentApplication() {
        login("13800000005", "123456");
        ProductDetailActivity2 a = Robolectric.buildActivity(ProductDetailActivity2.class,
                new Intent().putExtra("urlf", "http://shop.example/?product/&pid=1&from=banner")).setup().get();
        // The member id is appended with & because the banner URL already has a query.
        assertEquals("http://shop.example/?product/&pid=1&from=banner&mid=1", url(a));
        assertBuys(a, "1", 1499.0);

        // The agent link opens WantAgentActivity with the page's product id as the string "1".
        tap(web(a), link(page(web(a)), "申请代理"));
        Intent agent = started(a, WantAgentActivity.class);
        assertEquals("1", agent.getStringExtra("pid"));

        // Without a urlf extra this screen also finishes on creation.
        assertTrue(Robolectric.buildActivity(ProductDetailActivity2.class).setup().get().isFinishing());
    }

    @Test
    public void flashSalePageSellsAtTheRoundsPrice() {
        login("13800000005", "123456");
        ProductDetailActivity3 a = Robolectric.buildActivity(ProductDetailActivity3.class,
                new Intent().putExtra("pid", 2)).setup().get();
        // The flash-sale page loads the prokill URL, and buying charges 159, the running round's
        // price shown on the flash-sale list, instead of the plain page's 199.
        assertEquals("http://shop.example/?prokill&pid=2&mid=1", url(a));
        assertTrue(page(web(a)).contains("秒杀进行中"));
        assertBuys(a, "2", 159.0);
        click(a, R.id.add_cart);
        started(a, CartActivity.class);
        waitForToast("添加成功");
        assertEquals(2, server.state().carts.get(0).getIntValue("quantity"));
    }
}
