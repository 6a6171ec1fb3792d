/*
 * Drives the favourites screen end to end against the test server's state. It opens the favourites
 * list from the mine tab, then checks the names and price on the rows. It follows a row tap to the
 * product screen. It then deletes a favourite from one screen and a second time from a screen that
 * was opened before the first delete.
 */
package com.elrarix.winebank.orders;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.CollectActivity;
import com.elrarix.winebank.activity.MainActivity;
import com.elrarix.winebank.activity.ProductDetailActivity;

import java.util.Arrays;

import org.junit.Test;

public class CollectTest extends OrdersBase {

    /**
     * Looks up the favourites list and blocks until its adapter holds exactly n rows, so later row
     * reads see the loaded data rather than an empty list.
     */
    private static ListView list(CollectActivity a, int n) {
        ListView list = (ListView) a.findViewById(R.id.collect);
        waitUntil(n + " favourites", () -> list.getAdapter().getCount() == n);
        return list;
    }

    @Test
    public void favouritesAreListedOpenedAndDeleted() {
        MainActivity main = mineTab("13800000005");
        click(main, R.id.collect);
        CollectActivity collect = follow(main, CollectActivity.class);
        ListView list = list(collect, 2);
        assertEquals(Arrays.asList("轩尼诗 VSOP 700ml", "飞天茅台 53度 500ml"), column(list, R.id.name));
        assertEquals("￥498.00", text(row(list, 0), R.id.price));

        // Simulates tapping the second row with position 1 and id 1; the started intent must carry
        // pid 1, the product of that row.
        list.performItemClick(row(list, 1), 1, 1);
        Intent product = waitForStart(collect);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(1, product.getIntExtra("pid", 0));

        // a second screen still shows the favourite the first one deletes
        CollectActivity stale = open(CollectActivity.class, new Intent());
        ListView staleList = list(stale, 2);
        tap(row(list, 0).findViewById(R.id.item_collect_list_delete));
        waitForToast("已取消收藏");
        assertEquals(Arrays.asList("飞天茅台 53度 500ml"), column(list, R.id.name));
        // Member 1 had two favourites, so after one delete exactly one of the server's collection
        // records still has mid 1.
        assertEquals(1, state().collections.stream().filter(c -> c.getIntValue("mid") == 1).count());
        tap(row(staleList, 0).findViewById(R.id.item_collect_list_delete));
        waitForToast("该商品未收藏");
    }
}
