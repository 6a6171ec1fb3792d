/*
 * Drives the bulk purchase and supply forms end to end against the test server, reading back what
 * it stored in its applications list. submit reaches a form from the member page, fills every
 * field and checks the new record. checks walks the required fields one at a time and ends on a
 * mobile the server refuses. Both rely on REQUIRED, TOASTS and VALUES being parallel arrays kept
 * in the order the forms validate.
 */
package com.elrarix.winebank.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.BuyWineActivity;
import com.elrarix.winebank.activity.SellWineActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Bulk purchase requests and supply offers. */
public class WantedTest extends BusinessBase {

    /**
     * Index k of REQUIRED, TOASTS and VALUES describes the same field. The order must match the
     * order in which the forms report missing fields, or checks waits for the wrong toast.
     */
    private static final int[] REQUIRED = {R.id.et_name, R.id.et_brand, R.id.et_num, R.id.et_cname, R.id.et_mobile, R.id.et_area};
    private static final String[] TOASTS = {"请填写商品名称", "请填写商品品牌", "请填写商品数量", "请填写联系人", "请填写手机号码", "请填写所在地区"};
    private static final String[] VALUES = {"飞天茅台", "茅台", "120", "陈经理", "13612345678", "成都市武侯区"};

    /**
     * Returns the stored record so each caller can check the fields that differ between the two
     * forms, such as kind.
     */
    private static JSONObject submit(View hub, int entry, Class<? extends Activity> screen, int ok, String answer) {
        List<JSONObject> kept = server.state().applications;
        // The count before the tap locates the new record at index before; a second record, or
        // none, fails the size check.
        int before = kept.size();
        Activity form = Robolectric.buildActivity(screen, entry(hub, entry, screen)).setup().get();
        for (int k = 0; k < REQUIRED.length; k++) {
            type(form, REQUIRED[k], VALUES[k]);
        }
        // The optional fields are filled too, so the remark can be checked on the stored record.
        type(form, R.id.et_du, "53");
        type(form, R.id.et_pro, "酱香型");
        type(form, R.id.et_price, "1399");
        type(form, R.id.et_remark, "整箱供应");
        tap(form, ok);
        waitForToast(answer);
        assertTrue(form.isFinishing());
        assertEquals(before + 1, kept.size());
        JSONObject a = kept.get(before);
        // The record must carry member id 1 and the typed name, quantity and mobile as strings;
        // the quantity stays the text 120, not a number.
        assertEquals(1, a.getIntValue("mid"));
        assertEquals("飞天茅台", a.getString("name"));
        assertEquals("120", a.getString("quantity"));
        assertEquals("13612345678", a.getString("mobile"));
        return a;
    }

    @Test
    public void bulkPurchaseAndSupplyOffer() {
        View hub = openMine("13800000005");
        JSONObject buy = submit(hub, R.id.buy_lin, BuyWineActivity.class, R.id.ok, "求购信息已提交，我们会尽快与您联系");
        assertEquals("buy", buy.getString("kind"));
        assertEquals("整箱供应", buy.getString("remark"));
        JSONObject sell = submit(hub, R.id.sell_lin, SellWineActivity.class, R.id.b_sub, "供货信息已提交，我们会尽快与您联系");
        assertEquals("sell", sell.getString("kind"));
        assertEquals("整箱供应", sell.getString("remark"));
    }

    /** Each required field in turn, then the server's refusal of a wrong mobile. */
    private static void checks(Class<? extends Activity> screen, int ok) {
        int before = server.state().applications.size();
        Activity form = Robolectric.buildActivity(screen).setup().get();
        // Each tap with field k still empty must report TOASTS[k]. Filling it then lets the next
        // tap move on to field k+1.
        for (int k = 0; k < REQUIRED.length; k++) {
            tap(form, ok);
            waitForToast(TOASTS[k]);
            type(form, REQUIRED[k], VALUES[k]);
        }
        // A seven-digit mobile replaces the valid one typed from VALUES.
        type(form, R.id.et_mobile, "1361234");
        tap(form, ok);
        waitForToast("请输入正确的手机号");
        assertFalse(form.isFinishing());
        assertEquals(before, server.state().applications.size());
    }

    @Test
    public void requiredFieldsAndRefusals() {
        // Opened before anyone signs in, the form announces the need to log in and closes itself.
        Activity out = Robolectric.buildActivity(BuyWineActivity.class).setup().get();
        waitForToast("请登录");
        assertTrue(out.isFinishing());
        signIn("13800000005");
        checks(BuyWineActivity.class, R.id.ok);
        checks(SellWineActivity.class, R.id.b_sub);
    }

    @Test
    public void aSupplyOfferThatCannotBeSentSaysSo() {
        signIn("13800000005");
        Activity form = Robolectric.buildActivity(SellWineActivity.class).setup().get();
        for (int k = 0; k < REQUIRED.length; k++) {
            type(form, REQUIRED[k], VALUES[k]);
        }
        // With the proxy port set to 1, the submission is expected to fail to connect, which the
        // network-failure toast confirms; the form must stay open afterwards.
        System.setProperty("http.proxyPort", "1");
        tap(form, R.id.b_sub);
        waitForToast("网络连接失败，请稍后再试");
        assertFalse(form.isFinishing());
    }
}
