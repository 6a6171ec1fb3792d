/*
 * Robolectric tests of the bank-card screens: listing, deleting and adding cards, and choosing
 * another card for a withdrawal. The add-card form checks name, bank and number in that order and
 * shows a toast on each failure. The picker CardActivity2 returns the chosen Card as its result
 * intent, and the test hands that result to ToTrueActivity with receiveResult. The withdrawal that
 * follows must record that card's id on the server.
 */
package com.elrarix.winebank.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.AddCardActivity;
import com.elrarix.winebank.activity.CardActivity;
import com.elrarix.winebank.activity.CardActivity2;
import com.elrarix.winebank.activity.ToTrueActivity;
import com.elrarix.winebank.bean.Card;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CardTest extends WalletTestBase {

    @Test
    public void listDeleteAndAddCards() {
        login("13800000005", "123456");
        CardActivity cards = open(CardActivity.class, intent(CardActivity.class));
        waitRows(cards, R.id.card_list, "中国工商银行", "张三", "6222020200112233445");
        ListView list = cards.findViewById(R.id.card_list);
        // Resets toasts so the wait sees the delete toast and not one shown while loading.
        ShadowToast.reset();
        // Builds the first row's view from the adapter and clicks that row's delete button.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnDelete).performClick();
        waitForToast("删除成功");
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(cardsOf(1).isEmpty());

        click(cards, R.id.toadd);
        AddCardActivity add = follow(cards, AddCardActivity.class);
        // Opening the add screen finishes the list, and a successful add starts a new
        // CardActivity, which is followed below.
        assertTrue(cards.isFinishing());
        clickFor(add, R.id.add_card, "请输入持卡人姓名");
        type(add, R.id.et_name, "张三");
        clickFor(add, R.id.add_card, "请输入开户银行");
        type(add, R.id.et_bank, "中国银行");
        clickFor(add, R.id.add_card, "请输入银行卡号");
        type(add, R.id.et_card, "1234");
        // A four-digit number is rejected as malformed.
        clickFor(add, R.id.add_card, "请输入正确的银行卡号");
        // Spaces are accepted and dropped, so the saved number shows as 6216610200016587.
        type(add, R.id.et_card, "6216 6102 0001 6587");
        clickFor(add, R.id.add_card, "添加成功");
        CardActivity again = follow(add, CardActivity.class);
        waitRows(again, R.id.card_list, "中国银行", "6216610200016587");
        assertEquals(1, cardsOf(1).size());
    }

    @Test
    public void chooseAnotherCardForTheWithdrawal() {
        login("13800000002", "123456");
        ToTrueActivity t = open(ToTrueActivity.class, intent(ToTrueActivity.class).putExtra("balance", 120.0).putExtra("note", ""));
        waitText(t, R.id.bank_name, "中国建设银行");
        click(t, R.id.card_rel);
        // Keeps the controller so the picker can be paused and resumed later to reload its list.
        ActivityController<CardActivity2> c = followController(t, CardActivity2.class);
        CardActivity2 choose = c.get();
        waitRows(choose, R.id.card_list, "中国建设银行", "尾号 5678");

        click(choose, R.id.toadd);
        AddCardActivity add = follow(choose, AddCardActivity.class);
        type(add, R.id.et_name, "李四");
        type(add, R.id.et_bank, "中国银行");
        type(add, R.id.et_card, "6216610200016587");
        clickFor(add, R.id.add_card, "添加成功");
        // When started from the picker, a successful add only finishes and does not open a new
        // list.
        assertTrue(add.isFinishing());
        c.pause().resume();
        waitRows(choose, R.id.card_list, "尾号 5678", "中国银行", "尾号 6587");

        ListView list = choose.findViewById(R.id.card_list);
        // Position 1 is the new card, listed after the existing one, and the picker's item
        // listener needs no row view.
        list.performItemClick(null, 1, 1);
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        Card card = (Card) shadowOf(choose).getResultIntent().getSerializableExtra("card");
        // Delivers the picker's result as onActivityResult would, so the screen shows the new bank
        // and its masked number.
        shadowOf(t).receiveResult(choose.getIntent(), Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals("中国银行", text(t, R.id.bank_name));
        assertEquals("尾号6587", text(t, R.id.card));

        click(t, R.id.agree);
        answerDialog("666666", DialogInterface.BUTTON_POSITIVE);
        waitForToast("提交成功");
        // The newest cash record must carry the chosen card's id.
        assertEquals(card.getId(), server.state().cashes.get(server.state().cashes.size() - 1).getIntValue("cardid"));
    }
}
