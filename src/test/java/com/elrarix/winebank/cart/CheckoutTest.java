/*
 * Walks the order confirm screen, online payment, offline payment with an uploaded proof, and the
 * refusals along the way, checking each step against the server state. submit opens the confirm
 * screen with product ids, quantities and a price, and go_pay creates the order and starts the
 * payment screen for the chosen way. PayService's paid flag decides whether online payment
 * succeeds. unpay resets it after every test, so each test starts unpaid.
 */
package com.elrarix.winebank.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.AddAddressActivity;
import com.elrarix.winebank.activity.GoPayActivity;
import com.elrarix.winebank.activity.LinePayOrderActivity;
import com.elrarix.winebank.activity.LoginActivity;
import com.elrarix.winebank.activity.MainActivity;
import com.elrarix.winebank.activity.MyOrder1Activity;
import com.elrarix.winebank.activity.PaySuccessActivity;
import com.elrarix.winebank.activity.SubmitActivity;
import com.elrarix.winebank.activity.UploadProofActivity;
import com.elrarix.winebank.activity.UploadSuccessActivity;
import com.elrarix.winebank.application.Myapplication;

import backend.State;
import billing.PayService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class CheckoutTest extends CartBase {

    @After
    public void unpay() {
        PayService.setPaid(false);
    }

    private static void waitForPrices(SubmitActivity s) {
        // The online-pay option shows only once the price request has answered, so it marks when
        // the totals can be read.
        waitUntil("the prices", () -> s.findViewById(R.id.online_pay_ok).getVisibility() == View.VISIBLE);
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void confirmedOrderIsCreatedFromTheItemsAndGoesToOnlinePayment() {
        login("13800000005", "123456");
        SubmitActivity s = submit("2,11", "1,2", 317);
        waitForPrices(s);
        assertEquals("张三13800000005四川省成都市武侯区人民南路四段1号",
                text(s, R.id.consign_name) + text(s, R.id.consign_mobile) + text(s, R.id.detail_address));
        // Product 2 ×1 plus product 11 ×2 at 317 carry no freight, so the total stays 317.0.
        assertEquals("￥0", text(s, R.id.freight));
        assertEquals("￥317.0", text(s, R.id.total_price));
        // A dialog tells how many wine treasures the order earns on receipt.
        assertTrue(dialogText().contains("确认收货后可获得3个酒宝"));
        assertEquals(View.GONE, s.findViewById(R.id.line_pay_ok).getVisibility());
        // Online payment is preselected, and the offline option's panel stays hidden.
        assertTrue(checked(s, R.id.online_pay_button));

        // invoice1 applies the member's wine treasures: 20 of them take 20 off, so 317 − 20 = 297.
        click(s, R.id.invoice1);
        waitUntil("the wine-treasure discount", () -> "￥297.0".equals(text(s, R.id.online_pay)));
        assertEquals("已使用20个酒宝，抵扣20元", text(s, R.id.cowryusemsg));
        assertEquals("￥297.0", text(s, R.id.total_price));
        // invoice asks for an invoice, which is stored as 1 on the order.
        click(s, R.id.invoice);
        type(s, R.id.remark, "工作日送货");
        click(s, R.id.go_pay);

        Intent pay = waitForStart(s);
        assertEquals(GoPayActivity.class.getName(), pay.getComponent().getClassName());
        // The fee is passed as text with two decimals. Status 1 and paytype 0 are the order's
        // values before any payment.
        assertEquals("297.00", pay.getStringExtra("fee"));
        JSONObject o = state().order(pay.getStringExtra("code"));
        assertEquals("1", o.getString("status"));
        assertEquals("0", o.getString("paytype"));
        assertEquals(2, o.getJSONArray("orderproduct").size());
        assertEquals(1, o.getIntValue("invoice"));
        assertEquals("工作日送货", o.getString("remark"));
        // Creating the order spends all the member's treasures and removes the ordered products
        // from the cart.
        assertEquals(0, state().member(1).getIntValue("cowry"));
        assertEquals(0, inCart(1, 2) + inCart(1, 11));
    }

    @Test
    public void onlinePaymentIsRefusedUntilTheBillingServiceReportsItPaid() {
        login("13800000005", "123456");
        // The order for product 6, quantity 1, is built straight into the server state without
        // going through the confirm screen.
        JSONObject o = state().buildOrder(1, State.byId(state().addresses, "id", 1),
                Collections.singletonList(new int[]{6, 1}), "", false, false);
        state().orders.add(o);
        String code = o.getString("ordercode");
        GoPayActivity pay = open(GoPayActivity.class, new Intent().putExtra("code", code).putExtra("fee", "138.00"));
        waitUntil("the pay ways", () -> pay.findViewById(R.id.pay_yinlian).getVisibility() == View.VISIBLE);
        assertEquals(code + "¥138.00", text(pay, R.id.order_code) + text(pay, R.id.order_fee));
        click(pay, R.id.pay_btn);
        waitForToast("请选择支付方式");
        // With WeChat chosen but the billing service not reporting payment, the screen stays open,
        // shows the unfinished hint and leaves the status at 1.
        click(pay, R.id.pay_weixin);
        click(pay, R.id.pay_btn);
        waitForToast("支付未完成");
        assertEquals("支付未完成", text(pay, R.id.pay_hint));
        assertEquals("1", o.getString("status"));

        // Once paid, the same tap moves to the receipt, and the order turns to status 2 with
        // paytype 2.
        PayService.setPaid(true);
        click(pay, R.id.pay_btn);
        PaySuccessActivity ok = follow(pay, PaySuccessActivity.class);
        waitUntil("the receipt", () -> "微信".equals(text(ok, R.id.pay_type)));
        assertEquals(code, text(ok, R.id.codes));
        assertEquals("张三 13800000005", text(ok, R.id.receive_name));
        assertEquals("四川省成都市武侯区人民南路四段1号", text(ok, R.id.address));
        assertEquals("2", o.getString("status"));
        assertEquals("2", o.getString("paytype"));
    }

    @Test
    public void offlineOrderShowsTheAccountAndKeepsTheUploadedProof() throws Exception {
        Myapplication app = login("13800000005", "123456");
        open(MainActivity.class, new Intent());
        // The profile is loaded through the main screen before the confirm screen opens.
        waitUntil("the profile", () -> app.getUserInfo() != null);
        SubmitActivity s = submit("6", "2", 256);
        waitForPrices(s);
        // For this order the offline option is preselected.
        assertTrue(checked(s, R.id.line_pay_button));
        // The agreement dialog must close before the help button can be clicked.
        waitUntil("the agreement", () -> !ShadowDialog.getLatestDialog().isShowing());
        click(s, R.id.line_pay_ok_help);
        View help = shadowOf(app).getLatestPopupWindow().getContentView();
        String agreement = text(help, R.id.line_pay_help_content);
        assertTrue(agreement.startsWith("线下支付说明"));
        tap(help, R.id.line_pay_help_ok);
        click(s, R.id.go_pay);

        LinePayOrderActivity line = follow(s, LinePayOrderActivity.class);
        JSONObject o = state().ordersOf(1).get(0);
        assertEquals("5", o.getString("paytype"));
        assertEquals("￥266.00", text(line, R.id.line_pay_order_text0));
        // The account number shown for the transfer must appear in the help text once its spaces
        // are removed.
        assertTrue(agreement.replace(" ", "").contains(text(line, R.id.line_pay_order_text2_number)));
        click(line, R.id.line_pay_order_text2_copy);
        waitForToast("复制成功！");
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(line, R.id.line_pay_order_text2_number), clip.getPrimaryClip().getItemAt(0).getText());
        click(line, R.id.line_pay_order_toupload);

        UploadProofActivity up = follow(line, UploadProofActivity.class);
        click(up, R.id.handle);
        waitForToast("请上传线下支付证明照片");
        // A permission answer with empty arrays counts as refused and brings up the permission
        // toast.
        up.onRequestPermissionsResult(7, new String[0], new int[0]);
        waitForToast(" 请打开权限");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(up, R.id.submit_qual_padd);
        tap(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.popup_from_album);
        ShadowActivity.IntentForResult album = shadowOf(up).getNextStartedActivityForResult();
        assertEquals("image/*", album.intent.getType());
        // The album start is also taken off the plain started-activity list, so the next awaited
        // start is the success screen.
        shadowOf(up).getNextStartedActivity();
        File f = new File(app.getFilesDir(), "proof.jpg");
        // A 60 by 40 JPEG written to app storage is returned as the album's pick.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", f);
        shadowOf(up).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        waitUntil("the proof upload", () -> up.findViewById(R.id.upload_proof_image).getVisibility() == View.VISIBLE);
        type(up, R.id.upload_proof_beizhu, "工行转账");
        click(up, R.id.handle);

        UploadSuccessActivity done = follow(up, UploadSuccessActivity.class);
        // The upload sets crstatus to 1, keeps the note as paycode and stores a non-empty file
        // under the name that ends the proof path.
        assertEquals("1", o.getString("crstatus"));
        assertEquals("工行转账", o.getString("paycode"));
        assertTrue(state().upload(o.getString("proof").replaceAll(".*/", "")).length > 0);
        click(done, R.id.upload_success_toorder);
        assertEquals(MyOrder1Activity.class.getName(), waitForStart(done).getComponent().getClassName());
    }

    @Test
    public void confirmScreenStopsOrdersItCannotServe() {
        login("13800000003", "123456");
        // This member has no address, so the screen toasts and starts the add form with from set
        // to 2.
        SubmitActivity none = submit("6", "1", 128);
        waitForToast("用户无收货地址，请添加");
        Intent add = waitForStart(none);
        assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(2, add.getIntExtra("from", 0));

        login("13800000005", "123456");
        SubmitActivity s = submit("5", "3", 984);
        waitForPrices(s);
        int orders = state().orders.size();
        // Stock drops to 2 after the prices are shown, so only the tap checks it against the
        // quantity of 3.
        state().wine(5).put("stock", 2);
        click(s, R.id.go_pay);
        waitUntil("the refusal", () -> dialogText().contains("以下商品库存不足："));
        assertTrue(dialogText().contains("泸州老窖 特曲 52度 500ml"));
        assertEquals(orders, state().orders.size());

        // Toggling the treasures prices the order again and brings the shortage dialog back. A
        // further tap is refused by toast, still without creating an order.
        click(s, R.id.invoice1);
        waitUntil("the shortage", () -> dialogText().contains("请您重新提交订单或者重新选择地址"));
        click(s, R.id.go_pay);
        waitForToast("某些产品库存不足，请重新下单");
        assertEquals(orders, state().orders.size());
    }

    @Test
    public void productIdsWithoutTheirQuantitiesCloseTheScreen() {
        login("13800000005", "123456");
        // Two product ids but only one quantity.
        SubmitActivity s = submit("2,11", "1", 317);
        waitForToast("数据有错误");
        assertTrue(s.isFinishing());
    }

    @Test
    public void withoutANetworkTheScreenIsNotLeftBlockedAndTheHelpOpens() {
        Myapplication app = login("13800000005", "123456");
        // With the proxy port set to 1, the screen's requests are expected to fail, as the network
        // toast confirms.
        System.setProperty("http.proxyPort", "1");
        SubmitActivity s = submit("6", "1", 128);
        waitForToast("请检查网络连接");
        // The loading dialog must not stay up after the failure, and the help popup opens with
        // empty content.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(s, R.id.line_pay_ok_help);
        assertEquals("", text(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.line_pay_help_content));
    }

    @Test
    public void aSecondTapWhileTheOrderIsOnItsWayMakesNoSecondOrder() {
        login("13800000005", "123456");
        SubmitActivity s = submit("6", "1", 128);
        waitForPrices(s);
        // Settling first lets the earlier requests finish, so only the order request follows the
        // taps.
        settle();
        int orders = state().orders.size();
        // Both taps are made back to back while the test holds the state object's monitor, with no
        // looper run between them. The order count must still rise by exactly one.
        synchronized (state()) {
            click(s, R.id.go_pay);
            click(s, R.id.go_pay);
        }
        waitForStart(s);
        settle();
        assertEquals(orders + 1, state().orders.size());
    }

    @Test
    public void withoutAMemberTheReceiptGoesToLogin() {
        // Only create runs, with no member logged in; the receipt screen starts login and finishes
        // itself.
        PaySuccessActivity ok = Robolectric.buildActivity(PaySuccessActivity.class, new Intent().putExtra("code", "x")).create().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(ok).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ok.isFinishing());
    }
}
