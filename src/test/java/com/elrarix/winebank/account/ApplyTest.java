/*
 * Drives the qualification screen for an enterprise member whose papers were refused, reached by
 * logging in as that member. Each test uploads a licence photo, picks a county through the three
 * area lists and submits. It then checks the toasts, the next screen and the member record kept by
 * the test server.
 */
package com.elrarix.winebank.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.ApplyActivity;
import com.elrarix.winebank.activity.ApplySuccessActivity;
import com.elrarix.winebank.activity.LoginActivity;
import com.elrarix.winebank.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 4: the enterprise qualification, reached from the log-in of a member whose papers were refused. */
public class ApplyTest extends Steps {

    /**
     * Logging in as 13800000007 does not keep a session but starts the qualification screen, and
     * that started intent, with its extras, is used to build it.
     */
    private static ApplyActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mobile, "13800000007");
        type(login, R.id.psw, "123456");
        tap(login, R.id.login);
        return Robolectric.buildActivity(ApplyActivity.class, waitForStart(login)).setup().get();
    }

    private static void pickArea(ApplyActivity apply) {
        tap(apply, R.id.buss_area);
        pickArea(apply, R.id.fenxiao_list_province, "四川省");
        pickArea(apply, R.id.fenxiao_list_city, "成都市");
        pickArea(apply, R.id.fenxiao_list_county, "锦江区");
        // The area field shows the three picked names joined with no separator.
        assertEquals("四川省成都市锦江区", text(apply, R.id.area));
    }

    @Test
    public void licenceFromTheAlbumAndAreaAreSubmittedForReview() throws Exception {
        ApplyActivity apply = open();
        pickFromAlbum(apply, R.id.apply_img);
        pickArea(apply);
        tap(apply, R.id.handle);
        Intent done = waitForStart(apply);
        assertEquals(ApplySuccessActivity.class.getName(), done.getComponent().getClassName());
        waitForToast("资料已提交，请等待审核");
        // After the submit, the server's record for this member should be under review, with the
        // picked county stored.
        JSONObject m = server.state().memberByMobile("13800000007");
        assertEquals(1, m.getIntValue("audit"));
        assertEquals(510104, m.getIntValue("country"));
        // The stored licence is a path or URL; stripping everything up to the last slash turns
        // "a/b/c.jpg" into "c.jpg", the name under which the upload must be found.
        assertNotNull(server.state().upload(m.getString("licence").replaceAll(".*/", "")));

        ApplySuccessActivity success = Robolectric.buildActivity(ApplySuccessActivity.class, done).setup().get();
        tap(success, R.id.toindex);
        assertEquals(MainActivity.class.getName(), waitForStart(success).getComponent().getClassName());
    }

    @Test
    public void cameraPhotoAndTheChecks() throws Exception {
        ApplyActivity apply = open();
        // An empty submit trips the licence check, and with a photo but no area the area check, so
        // the licence is checked before the area.
        tap(apply, R.id.handle);
        waitForToast("请上传营业执照");
        takePhoto(apply, R.id.apply_img);
        tap(apply, R.id.handle);
        waitForToast("请选择经营所在地");
        pickArea(apply);
        tap(apply, R.id.handle);
        assertEquals(ApplySuccessActivity.class.getName(), waitForStart(apply).getComponent().getClassName());
        assertEquals(1, server.state().memberByMobile("13800000007").getIntValue("audit"));
    }
}
