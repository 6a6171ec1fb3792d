/*
 * Checks the "mine" hub of each seed member kind: individual, enterprise, service provider,
 * regional agent and winery. Each hub test logs in, waits for the asynchronously loaded figures,
 * compares them with seed data, then taps every entry and checks the activity it starts and the
 * extras it carries. The helpers entries, orders, common and shows are layered: agentHub and the
 * tests call them with the view ids of each hub's own layout. The send-badge tests change the
 * server's orders between a pause and a resume of MainActivity and wait for the badge to follow.
 * The last test walks the enterprise application from the hub to the server's record.
 */
package com.elrarix.winebank.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.AgencyActivity;
import com.elrarix.winebank.activity.AgentOrderActivity;
import com.elrarix.winebank.activity.AlcoholDetailedActivity;
import com.elrarix.winebank.activity.ApplyActivity;
import com.elrarix.winebank.activity.ApplySuccessActivity;
import com.elrarix.winebank.activity.BuyWineActivity;
import com.elrarix.winebank.activity.CollectActivity;
import com.elrarix.winebank.activity.FeedBackActivity;
import com.elrarix.winebank.activity.MainActivity;
import com.elrarix.winebank.activity.Message1Activity;
import com.elrarix.winebank.activity.MyAgentActivity;
import com.elrarix.winebank.activity.MyBalanceActivity;
import com.elrarix.winebank.activity.MyCommentActivity;
import com.elrarix.winebank.activity.MyOrder1Activity;
import com.elrarix.winebank.activity.MyUserActivity;
import com.elrarix.winebank.activity.RebateActivity;
import com.elrarix.winebank.activity.RechargeActivity;
import com.elrarix.winebank.activity.ReportActivity;
import com.elrarix.winebank.activity.SellTableActivity;
import com.elrarix.winebank.activity.SellWineActivity;
import com.elrarix.winebank.activity.SettingActivity;
import com.elrarix.winebank.activity.SignActivity;
import com.elrarix.winebank.activity.UserInfoActivity;
import com.elrarix.winebank.activity.UserOrderActivity;
import com.elrarix.winebank.activity.WineryOrderActivity;
import com.elrarix.winebank.activity.WineryTableActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class HubsTest extends BusinessBase {

    /** Each pair (view id, screen): the entry opens that screen. */
    private static void entries(View hub, Object... pairs) {
        // Pairs are read from a flat varargs array, so it must have an even length with an id
        // before each class. A swapped pair fails with a ClassCastException, and an odd length
        // fails with an out-of-bounds read at pairs[k + 1].
        for (int k = 0; k < pairs.length; k += 2) {
            entry(hub, (Integer) pairs[k], (Class<?>) pairs[k + 1]);
        }
    }

    /** Order badges of the four order states ("-" hidden), then the entries opening the orders in each state. */
    private static void orders(View hub, int all, String... counts) {
        // Only four badges exist, but there are five entries, because the "all orders" entry comes
        // first and its id differs per layout. Badge k is therefore checked in the same pass as
        // entry k, not as the entry of the same state.
        int[] nums = {R.id.wait_pay_num, R.id.wait_send_num, R.id.wait_receive_num, R.id.wait_comment_num};
        int[] ids = {all, R.id.wait_pay_lin, R.id.wait_send_lin, R.id.wait_receive_lin, R.id.wait_comment_lin};
        for (int k = 0; k < 5; k++) {
            if (k < 4) {
                // A hidden badge is reported as "-" so that one string per state can say either
                // "hidden" or "shows this count". counts needs at least four values.
                boolean shown = hub.findViewById(nums[k]).getVisibility() == View.VISIBLE;
                assertEquals(counts[k], shown ? text(hub, nums[k]) : "-");
            }
            // The type extra must equal the entry's index: 0 for all orders, 1 for awaiting
            // payment, up to 4 for awaiting comment.
            assertEquals(k, entry(hub, ids[k], MyOrder1Activity.class).getIntExtra("type", -1));
        }
    }

    /** Balance, top-up, settings, sign-in, messages, profile, buy, sell and the phone sheet. */
    private static void common(View hub, String balance) {
        // The same balance travels under two different extra keys, "my_balance" for the balance
        // screen and "mybalance" for top-up.
        assertEquals(balance, entry(hub, R.id.my_balance, MyBalanceActivity.class).getStringExtra("my_balance"));
        assertEquals(balance, entry(hub, R.id.recharge, RechargeActivity.class).getStringExtra("mybalance"));
        entries(hub, R.id.setting, SettingActivity.class, R.id.sign, SignActivity.class, R.id.message, Message1Activity.class,
                R.id.user_face, UserInfoActivity.class, R.id.my_boby1, AlcoholDetailedActivity.class,
                R.id.buy_lin, BuyWineActivity.class, R.id.sell_lin, SellWineActivity.class);
        // The phone entry opens a popup rather than an activity. The sheet is taken as the
        // application's latest popup, and its dial button must start an ACTION_DIAL intent.
        tap(hub.findViewById(R.id.call));
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sheet.findViewById(R.id.callmobile).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(host(hub)).getNextStartedActivity().getAction());
    }

    /**
     * Balance and message dot load separately from the name that hub() already waited for, so both
     * are polled together before the fixed texts are asserted.
     */
    private static void shows(View hub, String balance, String name, String cowry) {
        waitUntil("balance and message dot", () -> text(hub, R.id.my_balance_number).equals(balance)
                && hub.findViewById(R.id.image2).getVisibility() == View.VISIBLE);
        assertEquals(name, text(hub, R.id.user_name));
        assertEquals(cowry, text(hub, R.id.my_baby_number));
    }

    @Test
    public void individualHub() {
        View hub = openMineTab("13800000005");
        // The order badges arrive later than the other figures, so the test waits for the last
        // badge before checking any counts.
        waitUntil("badges", () -> hub.findViewById(R.id.wait_comment_num).getVisibility() == View.VISIBLE);
        shows(hub, "500.00", "张三", "20");
        assertEquals("100", text(hub, R.id.inte));
        // Awaiting payment is expected hidden, and the other three states show 1 each.
        orders(hub, R.id.allorder_lin, "-", "1", "1", "1");
        common(hub, "500.00");
        entries(hub, R.id.feedback, FeedBackActivity.class, R.id.mycomment_item, MyCommentActivity.class,
                R.id.collect, CollectActivity.class, R.id.daili_lin, AgencyActivity.class);
        // mid carries the member's own id, 1, the same record that individualUpgradesToEnterprise
        // reads back from the server.
        assertEquals(1, entry(hub, R.id.enterprise_lin, ApplyActivity.class).getIntExtra("mid", 0));
    }

    @Test
    public void enterpriseHub() {
        View hub = openMineTab("13800000001");
        waitUntil("badges", () -> hub.findViewById(R.id.wait_comment_num).getVisibility() == View.VISIBLE);
        shows(hub, "3000.00", "蓉城餐饮有限公司", "50");
        assertEquals("200", text(hub, R.id.inte));
        // The enterprise layout uses its own to_* ids, including to_order1 for all orders.
        orders(hub, R.id.to_order1, "-", "1", "-", "1");
        common(hub, "3000.00");
        entries(hub, R.id.to_feedback, FeedBackActivity.class, R.id.to_mycomment, MyCommentActivity.class,
                R.id.to_collect, CollectActivity.class, R.id.daili_lin, AgencyActivity.class);
    }

    /** What the service provider's and the regional agent's hubs share. */
    private static void agentHub(View hub, String balance) {
        // Both agent hubs are expected to show no order badge at all.
        orders(hub, R.id.order_rel, "-", "-", "-", "-");
        common(hub, balance);
        entries(hub, R.id.user_report, ReportActivity.class, R.id.collection_lin, CollectActivity.class,
                R.id.feedback_lin, FeedBackActivity.class, R.id.mycomment, MyCommentActivity.class);
    }

    @Test
    public void serviceProviderHub() {
        View hub = openMineTab("13800000002");
        shows(hub, "1000.00", "李四酒业服务站", "0");
        agentHub(hub, "1000.00");
        entries(hub, R.id.rebate_lin, RebateActivity.class, R.id.user_lin, MyUserActivity.class,
                R.id.sell_order_lin, UserOrderActivity.class);
        // Same screen for both agent kinds: type 0 here, 1 for the regional agent, which SalesTest
        // sees as different titles.
        assertEquals(0, entry(hub, R.id.table_lin, SellTableActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void regionalAgentHub() {
        View hub = openMineTab("13800000004");
        shows(hub, "800.00", "川南区域代理", "0");
        agentHub(hub, "800.00");
        entries(hub, R.id.user_lin, MyAgentActivity.class, R.id.sell_order_lin, AgentOrderActivity.class);
        assertEquals(1, entry(hub, R.id.table_lin, SellTableActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void wineryHub() {
        View hub = openMineTab("13800000003");
        // The winery hub shows plain counters instead of badges, and the test waits for two of
        // them before reading the third.
        waitUntil("order counters", () -> text(hub, R.id.wait_send).equals("1") && text(hub, R.id.complete).equals("1"));
        assertEquals("赤水河酒厂", text(hub, R.id.user_name));
        assertEquals("1", text(hub, R.id.wait_receive));
        int[] ids = {R.id.order_rel, R.id.wait_send_lin, R.id.wait_receive_lin, R.id.complete_lin};
        for (int k = 0; k < 4; k++) {
            // Each winery order entry carries its index as type, from 0 for all orders to 3 for
            // completed.
            assertEquals(k, entry(hub, ids[k], WineryOrderActivity.class).getIntExtra("type", -1));
        }
        entries(hub, R.id.table_rel, WineryTableActivity.class, R.id.setting, SettingActivity.class,
                R.id.message, Message1Activity.class, R.id.user_face, UserInfoActivity.class);
    }

    /** Changes each order awaiting shipment, under the stand-in's lock. */
    private static void awaitingShipment(Consumer<JSONObject> change) {
        // The orders are changed while holding the lock of the server's state object, so code that
        // locks the same object never sees a half-changed list.
        synchronized (server.state()) {
            for (JSONObject o : server.state().orders) {
                // Status "2" marks awaiting shipment, as the method comment says.
                if ("2".equals(o.getString("status"))) {
                    change.accept(o);
                }
            }
        }
    }

    /** The member's orders awaiting shipment go out: back on the hub, the send badge shows no more. */
    private static void sendBadgeHidesWhenTheOrdersGoOut(String mobile) {
        signIn(mobile);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("type", 4)).setup();
        View hub = main.get().getSupportFragmentManager().findFragmentByTag("mine").getView();
        // Pending work is settled first so that the order change lands after the hub's first load
        // has finished.
        settle();
        // Every order awaiting shipment is handed to this member, so the badge depends on the seed
        // data holding at least one such order.
        awaitingShipment(o -> o.put("mid", server.state().memberByMobile(mobile).getIntValue("id")));
        // Pausing and resuming the activity is what lets the hub load its counts again without
        // rebuilding the activity.
        main.pause().resume();
        waitUntil("the send badge", () -> hub.findViewById(R.id.wait_send_num).getVisibility() == View.VISIBLE);
        settle();
        // Moving the same orders to status "3" should leave this member nothing awaiting shipment,
        // so the badge must go GONE, not just become empty.
        awaitingShipment(o -> o.put("status", "3"));
        main.pause().resume();
        waitUntil("the send badge hidden", () -> hub.findViewById(R.id.wait_send_num).getVisibility() == View.GONE);
    }

    @Test
    public void individualSendBadgeHides() {
        sendBadgeHidesWhenTheOrdersGoOut("13800000005");
    }

    @Test
    public void enterpriseSendBadgeHides() {
        sendBadgeHidesWhenTheOrdersGoOut("13800000001");
    }

    @Test
    public void serviceProviderSendBadgeHides() {
        sendBadgeHidesWhenTheOrdersGoOut("13800000002");
    }

    @Test
    public void regionalAgentSendBadgeHides() {
        sendBadgeHidesWhenTheOrdersGoOut("13800000004");
    }

    @Test
    public void individualUpgradesToEnterprise() throws Exception {
        View hub = openMine("13800000005");
        // ApplyActivity is built from the intent the hub entry produced, so it receives the mid
        // extra checked in individualHub.
        ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class,
                entry(hub, R.id.enterprise_lin, ApplyActivity.class)).setup().get();
        // Both permissions are granted before the image tap, so the picker sheet opens without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        tap(apply, R.id.apply_img);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_from_album).performClick();
        // The album request is kept so the result can be delivered back against it.
        Intent album = shadowOf(apply).getNextStartedActivityForResult().intent;
        // This also empties the plain started-activity queue, so the waitForStart at the end
        // returns the screen opened after submitting.
        shadowOf(apply).getNextStartedActivity();
        File licence = new File(RuntimeEnvironment.getApplication().getFilesDir(), "licence.jpg");
        // A blank 120 by 80 JPEG written to the app's files serves as the album result.
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "jpg", licence);
        shadowOf(apply).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(licence)));
        ImageView img = (ImageView) apply.findViewById(R.id.apply_img);
        // A width of 120 shows that the picked file itself was decoded and displayed, not some
        // other drawable.
        waitUntil("the licence", () -> img.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 120);
        tap(apply, R.id.buss_area);
        // Province, city and county are picked in that order, since each list is filled only after
        // the pick before it.
        pick(apply, R.id.fenxiao_list_province, "四川省");
        pick(apply, R.id.fenxiao_list_city, "成都市");
        pick(apply, R.id.fenxiao_list_county, "武侯区");
        tap(apply, R.id.handle);
        assertEquals(ApplySuccessActivity.class.getName(), waitForStart(apply).getComponent().getClassName());
        // After submitting, member 1 on the server must carry identity 1 and audit 1.
        JSONObject me = server.state().member(1);
        assertEquals(1, me.getIntValue("identity"));
        assertEquals(1, me.getIntValue("audit"));
    }
}
