/*
 * Checks the cart, both as the main screen's tab and as its own page, against the member's cart
 * lines on the server, which inCart reads back. One test changes a quantity, selects rows and
 * follows checkout to the confirm screen. Another deletes lines and keeps quantities within stock,
 * and a third adds a recommended product. Lists fill asynchronously and are asked for twice, so
 * the tests wait for the expected count and then settle before using rows.
 */
package com.elrarix.winebank.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.CartActivity;
import com.elrarix.winebank.activity.MainActivity;
import com.elrarix.winebank.activity.SubmitActivity;
import com.elrarix.winebank.bean.Goods;

import org.junit.Test;

public class CartTest extends CartBase {

    @Test
    public void cartTabChangesAQuantityAndChecksOutTheSelectedRows() {
        login("13800000005", "123456");
        MainActivity main = open(MainActivity.class, new Intent());
        click(main, R.id.getin_lin);
        // getin_lin switches to the cart tab, the fragment tagged goods.
        View tab = main.getSupportFragmentManager().findFragmentByTag("goods").getView();
        ListView list = (ListView) tab.findViewById(R.id.mygood);
        waitUntil("the cart", () -> list.getCount() == 2);
        settle(); // the tab asks twice (created, resumed): both answers in before rows are used
        View beer = row(list, 1);
        assertEquals("青岛啤酒 纯生 500ml×12", text(beer, R.id.goods_name));
        // Row 1 is the beer line: unit price 79 and quantity 2 before the tap.
        assertEquals("￥79.00", text(beer, R.id.textView5));
        assertEquals("2", text(beer, R.id.et_num));
        tap(beer, R.id.add);
        waitUntil("the new quantity", () -> "3".equals(text(beer, R.id.et_num)));
        // The new quantity must reach the server's line for product 11.
        assertEquals(3, inCart(1, 11));

        tap(row(list, 0), R.id.select);
        tap(beer, R.id.select);
        // Worked total: after the increment the beer row alone contributes 79 × 3 = 237, and both
        // selected rows together must come to 396.
        assertEquals("￥396", text(tab, R.id.total_price));
        tap(tab, R.id.go_pay);
        // The confirm screen lists both selected lines with their current quantities, 1 and 3.
        SubmitActivity submit = follow(main, SubmitActivity.class);
        ListView goods = (ListView) submit.findViewById(R.id.goodlist);
        waitUntil("the products", () -> goods.getCount() == 2);
        assertEquals("茅台王子酒 53度 500ml" + "X1", text(row(goods, 0), R.id.sub_name) + text(row(goods, 0), R.id.sub_num));
        assertEquals("青岛啤酒 纯生 500ml×12" + "X3", text(row(goods, 1), R.id.sub_name) + text(row(goods, 1), R.id.sub_num));
    }

    @Test
    public void cartPageDeletesRowsAndKeepsQuantitiesInStock() {
        // A third cart line, product 5 with quantity 3, is seeded before login so the page loads
        // three rows.
        JSONObject line = new JSONObject();
        line.put("mid", 1);
        line.put("pid", 5);
        line.put("quantity", 3);
        state().carts.add(line);
        login("13800000005", "123456");
        CartActivity cart = open(CartActivity.class, new Intent());
        ListView list = (ListView) cart.findViewById(R.id.mygood);
        waitUntil("the cart", () -> list.getCount() == 3);
        settle();
        click(cart, R.id.go_pay);
        waitForToast("请选择商品");

        View laojiao = row(list, 2);
        // Row 2 is that seeded line. Raising it past 3 is refused with a stock toast, while
        // lowering it reaches the server as 2.
        tap(laojiao, R.id.add);
        waitForToast("库存不足");
        tap(laojiao, R.id.minus);
        waitUntil("the new quantity", () -> "2".equals(text(laojiao, R.id.et_num)));
        assertEquals(2, inCart(1, 5));

        // handle switches to edit mode, where the delete button shows; deleting with nothing
        // selected only toasts.
        click(cart, R.id.handle);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.delete).getVisibility());
        click(cart, R.id.delete);
        waitForToast("请选择要删除的产品");
        tap(row(list, 0), R.id.btnDelete);
        waitForToast("删除成功");
        waitUntil("the row gone", () -> list.getCount() == 2);
        // The row's own delete button removes product 2, the line shown first.
        assertEquals(0, inCart(1, 2));

        click(cart, R.id.selectall);
        click(cart, R.id.delete);
        waitUntil("the rows gone", () -> list.getCount() == 0);
        assertEquals(0, inCart(1, 5) + inCart(1, 11));
    }

    @Test
    public void cartPageRecommendsProductsThatAddToTheCartAndOpenTheirPage() {
        login("13800000005", "123456");
        CartActivity cart = open(CartActivity.class, new Intent());
        GridView likes = (GridView) cart.findViewById(R.id.likelist);
        waitUntil("the recommendations", () -> likes.getCount() == 4);
        settle(); // the page asks twice (created, resumed): still four once both answers are in
        assertEquals(4, likes.getCount());
        // The tile is built straight from the adapter, detached from the grid, and its buttons are
        // tapped on that view.
        View tile = likes.getAdapter().getView(0, null, likes);
        int pid = ((Goods) likes.getAdapter().getItem(0)).getPid();
        assertEquals("雪花 勇闯天涯 500ml×12利润:￥7/瓶", text(tile, R.id.name) + text(tile, R.id.profit));
        tap(tile, R.id.add_cart);
        waitForToast("已加入进货单");
        // Adding a product not yet in the cart stores it with quantity 1.
        assertEquals(1, inCart(1, pid));
        tap(tile, R.id.goods_img);
        assertEquals(pid, shadowOf(cart).getNextStartedActivity().getIntExtra("pid", 0));
    }
}
