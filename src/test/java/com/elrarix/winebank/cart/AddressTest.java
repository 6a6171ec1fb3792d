/*
 * Exercises the member's delivery addresses: picking one on the order confirm screen, adding,
 * editing, making one default and deleting, plus the form's validation and the area picker. Each
 * test logs in as the same member, whose two seed addresses come first in addresses(1). Screens
 * are opened with the intents a previous screen started, and results are handed back with
 * receiveResult. The area picker is driven through three lists, province then city then county,
 * each filled asynchronously, which is why choose waits for the name before clicking.
 */
package com.elrarix.winebank.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.AddAddressActivity;
import com.elrarix.winebank.activity.AddressActivity;
import com.elrarix.winebank.activity.AddressActivity2;
import com.elrarix.winebank.activity.ChangeAddressActivity;
import com.elrarix.winebank.activity.SubmitActivity;
import com.elrarix.winebank.bean.Area;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AddressTest extends CartBase {

    /** The member's addresses on the server. */
    private static List<JSONObject> addresses(int mid) {
        // Keeps the server's order, so indexes 0 and 1 are the seeds and a newly added address
        // comes at index 2.
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject a : state().addresses) {
            if (a.getIntValue("mid") == mid) {
                l.add(a);
            }
        }
        return l;
    }

    /** Taps the area of that name in a picker list once it is loaded. */
    private static void choose(Activity a, int listId, String name) {
        ListView l = (ListView) a.findViewById(listId);
        // The lists fill after network answers, so the click waits until the name is present;
        // clicking earlier would find position -1.
        waitUntil(name, () -> position(l, name) >= 0);
        int i = position(l, name);
        // performItemClick is given the attached row view, which row lays out the list to obtain.
        l.performItemClick(row(l, i), i, l.getItemIdAtPosition(i));
        // Running the main looper lets work posted by the click run before the caller goes on to
        // the next list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the form's area picker and picks 四川省 宜宾市 南溪区. */
    private static void pickNanxi(Activity form) {
        // Tapping the area field opens the picker. Each later list is only waited for after the
        // previous pick, so the three choices must come in this order.
        click(form, R.id.et_area);
        choose(form, R.id.fenxiao_list_province, "四川省");
        choose(form, R.id.fenxiao_list_city, "宜宾市");
        choose(form, R.id.fenxiao_list_county, "南溪区");
    }

    /** The member's address list, once both seed addresses are shown. */
    private static ListView bothAddresses(Activity mine) {
        ListView list = (ListView) mine.findViewById(R.id.addresslistview);
        waitUntil("the addresses", () -> list.getCount() == 2);
        return list;
    }

    private static int position(ListView l, String name) {
        for (int i = 0; i < l.getCount(); i++) {
            // Every item is cast to Area, so this only works on the picker lists, whose adapters
            // hold areas.
            if (((Area) l.getItemAtPosition(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean ticked(ListView list, int position) {
        return ((CheckBox) row(list, position).findViewById(R.id.set_default)).isChecked();
    }

    @Test
    public void pickedAddressIsPricedAgainAndAnUndeliverableOneStopsTheOrder() {
        login("13800000005", "123456");
        SubmitActivity s = submit("4", "1", 268);
        waitUntil("the prices", () -> s.findViewById(R.id.line_pay_ok).getVisibility() == View.VISIBLE);
        // ga opens the address picker for a result. Its intent is used both to open the picker and
        // later to deliver the answer back.
        click(s, R.id.ga);
        ShadowActivity.IntentForResult req = shadowOf(s).getNextStartedActivityForResult();
        AddressActivity pick = open(AddressActivity.class, req.intent);
        ListView list = (ListView) pick.findViewById(R.id.addresslistview);
        waitUntil("the addresses", () -> list.getCount() == 2);
        View beijing = row(list, 1);
        // In picker mode a row's edit controls are hidden; tapping the row itself selects the
        // address and closes the picker.
        assertEquals(View.GONE, beijing.findViewById(R.id.edite_rel).getVisibility());
        tap(beijing, R.id.address_rel);
        assertTrue(pick.isFinishing());
        Intent back = shadowOf(pick).getResultIntent();
        // The result carries id 2, the name and mobile, and the full address as province, city,
        // county and street joined without spaces.
        assertEquals(2, back.getIntExtra("id", 0));
        assertEquals("张三13800000005", back.getStringExtra("name") + back.getStringExtra("mobile"));
        assertEquals("北京市北京市朝阳区建国路88号", back.getStringExtra("detail"));

        // The confirm screen gets the pick back, shows the new address and checks deliverability
        // again, which here brings a dialog naming an undeliverable product.
        shadowOf(s).receiveResult(req.intent, Activity.RESULT_OK, back);
        assertEquals("北京市北京市朝阳区建国路88号", text(s, R.id.detail_address));
        waitUntil("the refusal", () -> dialogText().contains("以下商品无法配送至该地址"));
        assertTrue(dialogText().contains("五粮春 45度 500ml"));
        int orders = state().orders.size();
        // Paying with that address is refused by toast, and the order count is unchanged.
        click(s, R.id.go_pay);
        waitForToast("该地址某些产品无法送达，请重新选择地址");
        assertEquals(orders, state().orders.size());
    }

    @Test
    public void addressesAreAddedEditedMadeDefaultAndDeleted() {
        login("13800000005", "123456");
        AddressActivity2 mine = open(AddressActivity2.class, new Intent());
        ListView list = bothAddresses(mine);
        // handle on the list screen opens the add form for a result.
        click(mine, R.id.handle);
        ShadowActivity.IntentForResult req = shadowOf(mine).getNextStartedActivityForResult();
        AddAddressActivity add = open(AddAddressActivity.class, req.intent);
        type(add, R.id.et_name, "王五");
        type(add, R.id.et_mobile, "13900000009");
        type(add, R.id.et_detail, "中枢镇1号");
        click(add, R.id.et_area);
        choose(add, R.id.fenxiao_list_province, "贵州省");
        choose(add, R.id.fenxiao_list_city, "遵义市");
        choose(add, R.id.fenxiao_list_county, "仁怀市");
        assertEquals("贵州省遵义市仁怀市", text(add, R.id.et_area));
        // de_check asks for the new address to become the default.
        click(add, R.id.de_check);
        click(add, R.id.handle);
        waitForToast("添加成功");
        // a is the server's own object for the new address, so later edits made through the app
        // show up in it without fetching again.
        JSONObject a = addresses(1).get(2);
        assertEquals("王五13900000009中枢镇1号520382",
                a.getString("name") + a.getString("mobile") + a.getString("detail_address") + a.getIntValue("country"));
        // Worked string: seeds 0 and 0 plus the new address's 1 give 001, so making the new one
        // default clears the old default.
        assertEquals("001", addresses(1).get(0).getIntValue("is_default") + "" + addresses(1).get(1).getIntValue("is_default")
                + a.getIntValue("is_default"));
        // The form closes only after a delay, so 500 ms of looper time passes before isFinishing
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(add.isFinishing());

        // The list screen is handed the form's result, reloads, and shows the new default address
        // in row 0.
        shadowOf(mine).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitUntil("the new address", () -> list.getCount() == 3);
        assertEquals("王五", text(row(list, 0), R.id.name));
        tap(row(list, 0), R.id.change);
        req = shadowOf(mine).getNextStartedActivityForResult();
        ChangeAddressActivity change = open(ChangeAddressActivity.class, req.intent);
        assertEquals("贵州省遵义市仁怀市", text(change, R.id.et_area));
        type(change, R.id.et_name, "王小五");
        click(change, R.id.handle);
        waitForToast("修改成功");
        // Editing the name keeps the default flag at 1.
        assertEquals("王小五", a.getString("name"));
        assertEquals(1, a.getIntValue("is_default"));

        // Ticking row 2 makes the second seed the default. The wait strips row 0's address
        // greedily up to its last district character, leaving only the street to compare.
        tap(row(list, 2), R.id.set_default);
        waitUntil("the new default", () -> list.getCount() == 3 && "建国路88号".equals(text(row(list, 0), R.id.address).replaceAll(".*区", "")));
        assertEquals(1, addresses(1).get(1).getIntValue("is_default"));
        assertEquals(0, a.getIntValue("is_default"));
        // Only the default row is ticked, and it has moved to the top.
        assertTrue(ticked(list, 0) && !ticked(list, 1) && !ticked(list, 2));

        // The deletion must reach the server too: both the list and the member's stored addresses
        // drop to two.
        tap(row(list, 1), R.id.delete);
        waitUntil("the row gone", () -> list.getCount() == 2);
        assertEquals(2, addresses(1).size());
    }

    @Test
    public void addressFormNeedsAnAreaAnElevenDigitMobileAndAName() {
        login("13800000005", "123456");
        // The checks come in a fixed order: area first, then an eleven-digit mobile, then the
        // receiver's name. Each toast is only reached once the earlier fields are valid.
        AddAddressActivity add = open(AddAddressActivity.class, new Intent().putExtra("from", 3));
        click(add, R.id.handle);
        waitForToast("请选择地址");
        pickNanxi(add);
        type(add, R.id.et_detail, "中枢镇1号");
        // Ten digits, one short of the eleven the form requires.
        type(add, R.id.et_mobile, "1390000000");
        click(add, R.id.handle);
        waitForToast("请输入11位手机号");
        type(add, R.id.et_mobile, "13900000009");
        click(add, R.id.handle);
        waitForToast("请输入收货人");
        // No refused submission stored anything; the member still has only the two seeds.
        assertEquals(2, addresses(1).size());
    }

    @Test
    public void cityAndCountyChangeWithinTheStoredProvince() {
        login("13800000005", "123456");
        AddressActivity2 mine = open(AddressActivity2.class, new Intent());
        ListView list = bothAddresses(mine);
        tap(row(list, 0), R.id.change);
        // Row 0 is the first seed, and the province picked below is its own, so only the city and
        // county change.
        ChangeAddressActivity change = open(ChangeAddressActivity.class, shadowOf(mine).getNextStartedActivityForResult().intent);
        pickNanxi(change);
        assertEquals("四川省宜宾市南溪区", text(change, R.id.et_area));
        click(change, R.id.handle);
        waitForToast("修改成功");
        // The first seed's stored county code becomes that of the newly picked county.
        assertEquals(511503, addresses(1).get(0).getIntValue("country"));
    }

    @Test
    public void withoutANetworkTheFormSaysSoAndDropsTheOldCities() {
        login("13800000005", "123456");
        AddAddressActivity add = open(AddAddressActivity.class, new Intent().putExtra("from", 3));
        type(add, R.id.et_name, "王五");
        type(add, R.id.et_mobile, "13900000009");
        pickNanxi(add);
        // With the proxy port set to 1, the save is expected to fail to connect, as the toast
        // below confirms.
        System.setProperty("http.proxyPort", "1");
        click(add, R.id.handle);
        waitForToast("网络连接失败，请稍后再试");
        // After the failure the picker is opened again. Picking another province must not leave
        // the earlier province's cities behind; the city list stays empty while offline.
        click(add, R.id.et_area);
        choose(add, R.id.fenxiao_list_province, "贵州省");
        assertEquals(0, ((ListView) add.findViewById(R.id.fenxiao_list_city)).getCount());
        assertEquals(2, addresses(1).size());
    }

    @Test
    public void aRecycledAddressRowShowsItsOwnDefaultAndSetsNone() {
        login("13800000005", "123456");
        AddressActivity2 mine = open(AddressActivity2.class, new Intent());
        ListView list = bothAddresses(mine);
        // def is the row showing the default, wherever the list's ordering puts it.
        int def = ticked(list, 0) ? 0 : 1;
        // the list hands a row's view to another address as it scrolls
        View v = list.getAdapter().getView(1 - def, null, list);
        // The same checkbox serves both addresses, so each bind must reset its state.
        CheckBox box = (CheckBox) v.findViewById(R.id.set_default);
        // Bound to the default address, the box is checked and disabled so the default cannot be
        // unticked. Bound back to the other address, it is unchecked and enabled again.
        list.getAdapter().getView(def, v, list);
        assertTrue(box.isChecked() && !box.isEnabled());
        list.getAdapter().getView(1 - def, v, list);
        assertTrue(!box.isChecked() && box.isEnabled());
        // Rebinding must not send a default change: once pending work settles, the first seed is
        // still the only default, giving 10.
        settle();
        assertEquals("10", addresses(1).get(0).getIntValue("is_default") + "" + addresses(1).get(1).getIntValue("is_default"));
    }
}
