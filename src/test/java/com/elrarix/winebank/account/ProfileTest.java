/*
 * Covers three screens of the member's own area: feedback, the profile and the rules. The feedback
 * screen closes with a 请登录 toast when no one is logged in, so that test, like the profile tests,
 * logs in as member 1 first. The results are checked in the test server's state. The profile test
 * changes the avatar, nickname and email, reloads the user info through the home screen and checks
 * that the profile shows the new values.
 */
package com.elrarix.winebank.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.AddressActivity2;
import com.elrarix.winebank.activity.CardActivity;
import com.elrarix.winebank.activity.FeedBackActivity;
import com.elrarix.winebank.activity.MainActivity;
import com.elrarix.winebank.activity.UserInfoActivity;
import com.elrarix.winebank.activity.UserRulesActivity;
import com.elrarix.winebank.application.Myapplication;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 7, 8 and 9: feedback, the profile, the wine-treasure rules. */
public class ProfileTest extends Steps {

    @Test
    public void feedbackIsKeptByTheServer() {
        FeedBackActivity out = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // With no member logged in, the screen refuses and closes at once.
        waitForToast("请登录");
        assertTrue(out.isFinishing());

        login("13800000005", "123456");
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // An empty feedback is refused with a toast.
        tap(feedback, R.id.handle);
        waitForToast("请填写意见");
        type(feedback, R.id.detail, "希望增加更多啤酒品牌");
        type(feedback, R.id.mobile, "13800000005");
        tap(feedback, R.id.handle);
        waitForToast("提交成功");
        assertTrue(feedback.isFinishing());
        // The first stored feedback is expected to be this one, which holds only while the server
        // keeps no other feedback at the start.
        JSONObject f = server.state().feedbacks.get(0);
        assertEquals(1, f.getIntValue("mid"));
        assertEquals("希望增加更多啤酒品牌", f.getString("content"));
    }

    @Test
    public void newAvatarNicknameAndEmailAreSavedAndShownAgain() throws Exception {
        Myapplication app = login("13800000005", "123456");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("张三", text(info, R.id.user_name));
        assertEquals("13800000005", text(info, R.id.user_mobile));
        tap(info, R.id.card_rel);
        // The card and address rows each start their own screen, while the profile stays open for
        // the edits below.
        assertEquals(CardActivity.class.getName(), waitForStart(info).getComponent().getClassName());
        tap(info, R.id.address_rel);
        assertEquals(AddressActivity2.class.getName(), waitForStart(info).getComponent().getClassName());

        pickFromAlbum(info, R.id.face);
        type(info, R.id.user_name, "张三丰");
        type(info, R.id.user_email, "zsf@example.com");
        tap(info, R.id.handle);
        waitForToast("修改成功");
        assertTrue(info.isFinishing());
        JSONObject m = server.state().member(1);
        assertEquals("张三丰", m.getString("nickname"));
        // The new avatar was uploaded, and the member's face now points into the server's upload
        // path.
        assertTrue(m.getString("face").startsWith("http://app.example/upload/"));

        // Building the home screen reloads the user info here, and the wait ends once the new
        // nickname reaches the application.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("getuserinfo", () -> "张三丰".equals(app.getUserInfo().getNickname()));
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("张三丰", text(again, R.id.user_name));
        assertEquals("zsf@example.com", text(again, R.id.user_email));
        assertEquals(m.getString("face"), app.getUserInfo().getFace());
    }

    @Test
    public void rulesTabsShowTheServersTexts() {
        UserRulesActivity rules = Robolectric.buildActivity(UserRulesActivity.class).setup().get();
        // The first tab's text shows without a tap, and each tab loads its text from the server,
        // so each check waits for it.
        waitUntil("rule 5", () -> text(rules, R.id.user_rules_content).contains("每消费100元赠送1个酒宝"));
        tap(rules, R.id.user_rules_text2);
        waitUntil("rule 6", () -> text(rules, R.id.user_rules_content).contains("最多抵扣商品金额的10%"));
        tap(rules, R.id.user_rules_text3);
        waitUntil("rule 7", () -> text(rules, R.id.user_rules_content).contains("酒宝不可提现"));
    }

    @Test
    public void aDismissedPermissionRequestLeavesTheProfileOpen() {
        login("13800000005", "123456");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // A permission result with no permissions and no grants, as when the request is dismissed,
        // gives a toast but keeps the profile open.
        info.onRequestPermissionsResult(6, new String[0], new int[0]);
        waitForToast("请打开权限");
        assertFalse(info.isFinishing());
    }
}
