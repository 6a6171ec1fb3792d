/*
 * Tests two agency requests against the test server: becoming a service provider through the
 * agreement and form screens, and applying as regional agent for the wine with pid 1. Each form
 * picks a county through province, city and county lists and submits, and the result is read as
 * the last entry in the server's applications. The screen refuses missing or malformed fields,
 * while the server refuses a mobile that already waits for review and a county that already has an
 * agent for the wine. The form-check tests record the count of applications first and compare it
 * at the end.
 */
package com.elrarix.winebank.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Html;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.Agency2Activity;
import com.elrarix.winebank.activity.AgencyActivity;
import com.elrarix.winebank.activity.AgentSuccessActivity;
import com.elrarix.winebank.activity.SubmitSuccessActivity;
import com.elrarix.winebank.activity.WantAgentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Becoming a service provider and applying as regional agent for a wine. */
public class AgencyTest extends BusinessBase {

    /**
     * Returns the newest application, and throws if the server holds none.
     */
    private static JSONObject lastApplication() {
        return server.state().applications.get(server.state().applications.size() - 1);
    }

    /**
     * Builds a fresh service-provider form with its area already picked, so the area field shows
     * the three names joined.
     */
    private static Agency2Activity agency2WithArea() {
        Agency2Activity form = Robolectric.buildActivity(Agency2Activity.class).setup().get();
        tap(form, R.id.et_area);
        // Tapping the area field shows the picker list.
        assertEquals(View.VISIBLE, form.findViewById(R.id.fenxiao_list_area).getVisibility());
        pick(form, R.id.fenxiao_list_province, "四川省");
        pick(form, R.id.fenxiao_list_city, "宜宾市");
        pick(form, R.id.fenxiao_list_county, "翠屏区");
        assertEquals("四川省宜宾市翠屏区", text(form, R.id.et_area));
        return form;
    }

    @Test
    public void becomeServiceProvider() {
        View hub = openMine("13800000005");
        // The agency screen is built from the intent that entry returns for the daili_lin item of
        // the page opened for 13800000005.
        AgencyActivity agency = Robolectric.buildActivity(AgencyActivity.class,
                entry(hub, R.id.daili_lin, AgencyActivity.class)).setup().get();
        // The expected text is the server's agentAbout HTML passed through the same conversion, so
        // markup does not affect the comparison.
        String about = Html.fromHtml(server.state().texts.getString("agentAbout")).toString();
        waitUntil("the agreement", () -> text(agency, R.id.about).equals(about));
        agency.findViewById(R.id.gogo).performClick();
        Intent next = waitForStart(agency);
        assertEquals(Agency2Activity.class.getName(), next.getComponent().getClassName());

        Agency2Activity form = agency2WithArea();
        type(form, R.id.et_name, "王小二");
        type(form, R.id.et_mobile, "13912345678");
        form.findViewById(R.id.handle).performClick();
        waitForToast("提交成功");
        assertEquals(SubmitSuccessActivity.class.getName(), waitForStart(form).getComponent().getClassName());
        JSONObject a = lastApplication();
        assertEquals("agent", a.getString("kind"));
        assertEquals(1, a.getIntValue("mid"));
        assertEquals("王小二", a.getString("name"));
        assertEquals("13912345678", a.getString("mobile"));
        // The county is stored as a string code, along with member id 1 and the typed name and
        // mobile.
        assertEquals("511502", a.getString("country"));

        // the same mobile again: refused while the first waits for review
        Agency2Activity again = agency2WithArea();
        type(again, R.id.et_name, "王小二");
        type(again, R.id.et_mobile, "13912345678");
        again.findViewById(R.id.handle).performClick();
        waitForToast("您已提交过申请，请耐心等待审核");
        assertFalse(again.isFinishing());
    }

    @Test
    public void serviceProviderFormChecks() {
        // Holding the count from the start lets the end of the test prove that no refused form was
        // submitted.
        int kept = server.state().applications.size();
        // Opened with no one signed in, the form refuses and closes.
        Agency2Activity out = Robolectric.buildActivity(Agency2Activity.class).setup().get();
        waitForToast("请登录");
        assertTrue(out.isFinishing());

        signIn("13800000005");
        Agency2Activity form = Robolectric.buildActivity(Agency2Activity.class).setup().get();
        type(form, R.id.et_name, "王小二");
        type(form, R.id.et_mobile, "13912345678");
        form.findViewById(R.id.handle).performClick();
        // With the name and mobile filled but no area, the area check fires.
        waitForToast("请选择地址");
        Agency2Activity noName = agency2WithArea();
        type(noName, R.id.et_mobile, "13912345678");
        noName.findViewById(R.id.handle).performClick();
        waitForToast("请输入姓名");
        type(noName, R.id.et_name, "王小二");
        // Seven digits fail the mobile check.
        type(noName, R.id.et_mobile, "1391234");
        noName.findViewById(R.id.handle).performClick();
        waitForToast("请输入正确的手机号");
        assertEquals(kept, server.state().applications.size());
    }

    private static WantAgentActivity wantAgent(String county) {
        // pid is passed as the string "1", and the server records it as the number 1.
        Intent i = new Intent().putExtra("pid", "1");
        WantAgentActivity form = Robolectric.buildActivity(WantAgentActivity.class, i).setup().get();
        tap(form, R.id.area_rel);
        pick(form, R.id.fenxiao_list_province, "四川省");
        pick(form, R.id.fenxiao_list_city, "成都市");
        pick(form, R.id.fenxiao_list_county, county);
        return form;
    }

    @Test
    public void applyAsRegionalAgentForAWine() {
        // 锦江区 already has an agent for this wine: the server says so and the choice is cleared
        WantAgentActivity form = wantAgent("锦江区");
        waitForToast("该区域已有代理商，请选择其他区域");
        // The refusal also clears the area field.
        assertEquals("", text(form, R.id.et_area));
        // The county list is still showing, so another county is picked without reopening the
        // picker, and this time the server accepts it.
        pick(form, R.id.fenxiao_list_county, "武侯区");
        waitUntil("the county", () -> text(form, R.id.et_area).equals("四川省成都市武侯区"));
        type(form, R.id.et_mobile, "13712345678");
        type(form, R.id.et_detail, "有十年酒水经销经验");
        tap(form, R.id.sure);
        assertEquals(AgentSuccessActivity.class.getName(), waitForStart(form).getComponent().getClassName());
        JSONObject a = lastApplication();
        assertEquals("wineagent", a.getString("kind"));
        assertEquals(1, a.getIntValue("pid"));
        assertEquals("510107", a.getString("country"));
        assertEquals("有十年酒水经销经验", a.getString("comments"));

        // now 武侯区 is taken for this wine too
        ShadowToast.reset();
        WantAgentActivity next = wantAgent("武侯区");
        waitForToast("该区域已有代理商，请选择其他区域");
        assertEquals("", text(next, R.id.et_area));
    }

    @Test
    public void regionalAgentFormChecks() {
        int kept = server.state().applications.size();
        WantAgentActivity form = Robolectric.buildActivity(WantAgentActivity.class,
                new Intent().putExtra("pid", "1")).setup().get();
        // The empty form fails on the mobile first, then on the eleven-digit length, then on the
        // area, so the checks run in that order.
        tap(form, R.id.sure);
        waitForToast("请填写手机号");
        type(form, R.id.et_mobile, "1371234");
        tap(form, R.id.sure);
        waitForToast("请填写11位手机号码");
        type(form, R.id.et_mobile, "13712345678");
        tap(form, R.id.sure);
        waitForToast("请选择地区");
        assertEquals(kept, server.state().applications.size());

        // another province tapped after a full area: the old area no longer stands
        WantAgentActivity full = wantAgent("武侯区");
        waitUntil("the county", () -> text(full, R.id.et_area).equals("四川省成都市武侯区"));
        // Reopening the picker and choosing only a new province, then tapping cover, leaves the
        // area incomplete, so the submit is refused for it.
        tap(full, R.id.area_rel);
        pick(full, R.id.fenxiao_list_province, "贵州省");
        tap(full, R.id.cover);
        type(full, R.id.et_mobile, "13712345678");
        ShadowToast.reset();
        tap(full, R.id.sure);
        waitForToast("请选择地区");
        assertEquals(kept, server.state().applications.size());
    }
}
