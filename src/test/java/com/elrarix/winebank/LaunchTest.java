package com.elrarix.winebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.elrarix.winebank.activity.AdvertActivity;
import com.elrarix.winebank.activity.CarouselActivity;
import com.elrarix.winebank.activity.LoginActivity;
import com.elrarix.winebank.activity.MainActivity;
import com.elrarix.winebank.activity.SecondKillActivity;
import com.elrarix.winebank.activity.WelcomeActivity;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.fragment.ClassifyFragment;
import com.elrarix.winebank.fragment.GetinOrderFragment;
import com.elrarix.winebank.fragment.HomepageFragment;
import com.elrarix.winebank.fragment.MineFragment1;
import com.elrarix.winebank.fragment.MineFragment2;
import com.elrarix.winebank.fragment.MineFragment3;
import com.elrarix.winebank.fragment.MineFragment4;
import com.elrarix.winebank.fragment.MineFragment5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Issue 3: the launch path, the tab host, the update check. */
public class LaunchTest extends AppTestBase {

    /**
     * The application object the activities share; the tests read the logged-in member and
     * preferences from it.
     */
    private static Myapplication app() {
        return (Myapplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Stores a member's mobile and password plus a codeinfo code of 1; tests calling this expect
     * WelcomeActivity to skip the guide pages and log in with these values.
     */
    private static void savedLogin(String mobile, String password) {
        app().getSharedPreferences("userinfo", 0).edit().putString("mobile", mobile).putString("psw", password).commit();
        app().getSharedPreferences("codeinfo", 0).edit().putInt("code", 1).commit();
    }

    /**
     * Compares only the class name of the intent's component.
     */
    private static void assertStarts(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void firstLaunchShowsTheGuidePagesThenTheHomePage() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent guide = waitForStart(welcome);
        assertStarts(CarouselActivity.class, guide);

        CarouselActivity carousel = Robolectric.buildActivity(CarouselActivity.class, guide).setup().get();
        ((ViewPager) carousel.findViewById(R.id.carouse_viewpager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at 0,0 on that page's image is enough for the carousel to start
        // MainActivity.
        carousel.findViewById(R.id.img).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertStarts(MainActivity.class, waitForStart(carousel));
    }

    @Test
    public void laterLaunchLogsInSetsThePushAliasAndShowsTheAdvert() {
        // The seed member 13800000005 with its correct password; the checks below expect member id
        // 1 and a push alias of "1".
        savedLogin("13800000005", "123456");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent advert = waitForStart(welcome);
        assertStarts(AdvertActivity.class, advert);
        assertEquals(1, app().getLoginUser().getMid());
        // The alias is set asynchronously, so it is polled.
        waitUntil("the push alias", () -> "1".equals(JPushInterface.getAlias()));

        // Three activities built from the same intent cover three exits: the skip button, the
        // countdown running out and a tap on the image.
        AdvertActivity skipped = Robolectric.buildActivity(AdvertActivity.class, advert).setup().get();
        click(skipped, R.id.skip_lin);
        assertStarts(MainActivity.class, waitForStart(skipped));

        AdvertActivity waited = Robolectric.buildActivity(AdvertActivity.class, advert).setup().get();
        // Nothing is clicked: waitForStart keeps idling the looper for up to 30 seconds, long
        // enough for the countdown to start MainActivity.
        assertStarts(MainActivity.class, waitForStart(waited));

        AdvertActivity tapped = Robolectric.buildActivity(AdvertActivity.class, advert).setup().get();
        click(tapped, R.id.back_img);
        // Tapping the advert image passes advert=1 on to the next activity.
        assertEquals(1, waitForStart(tapped).getIntExtra("advert", 0));
    }

    @Test
    public void leavingTheAdvertStopsItsCountdown() throws InterruptedException {
        // Back is pressed and the activity is taken through to destroy; 3.5 s later, with the
        // looper idled, nothing may have been started.
        ActivityController<AdvertActivity> left = Robolectric.buildActivity(AdvertActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void launchWithoutAdvertOrWithARefusedPassword() {
        // launchAd 0 turns the advert off, and the wrong password must end on MainActivity with no
        // logged-in member and the saved password cleared to "".
        server.state().home.put("launchAd", 0);
        savedLogin("13800000005", "wrong");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertStarts(MainActivity.class, waitForStart(welcome));
        assertNull(app().getLoginUser());
        assertEquals("", app().getSharedPreferences("userinfo", 0).getString("psw", ""));
    }

    @Test
    public void backendUnreachableShowsTheNetworkToast() {
        savedLogin("13800000005", "123456");
        System.setProperty("http.proxyPort", "1");
        try {
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            waitForToast("网络连接失败，请稍后再试");
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    @Test
    public void tabsSwitchAndLoggedOutCartAndMineAskForLogin() {
        // Built without a login, so this is the guest tab host.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(fragment(main, "home") instanceof HomepageFragment);
        click(main, R.id.classity_lin);
        assertTrue(fragment(main, "classify") instanceof ClassifyFragment);
        // Switching tabs hides the previous fragment instead of removing it.
        assertTrue(fragment(main, "home").isHidden());
        click(main, R.id.getin_lin);
        // For a guest, the cart and mine tabs start LoginActivity instead of showing a fragment.
        assertStarts(LoginActivity.class, shadowOf(main).getNextStartedActivity());
        click(main, R.id.mine_lin);
        assertStarts(LoginActivity.class, shadowOf(main).getNextStartedActivity());

        // type 2 must open the classify tab, and advert 1 must start SecondKillActivity exactly
        // once, hence the null on the second check.
        Intent extras = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 2).putExtra("advert", 1);
        MainActivity fromAdvert = Robolectric.buildActivity(MainActivity.class, extras).setup().get();
        assertTrue(fragment(fromAdvert, "classify") instanceof ClassifyFragment);
        assertStarts(SecondKillActivity.class, shadowOf(fromAdvert).getNextStartedActivity());
        assertNull(shadowOf(fromAdvert).getNextStartedActivity());
    }

    @Test
    public void mineTabRightAfterLoggingInShowsTheHub() {
        ActivityController<MainActivity> guest = Robolectric.buildActivity(MainActivity.class).setup();
        login("13800000005", "123456");
        // The host was built before the login; pause and resume must be enough for it to show the
        // member's hub.
        guest.pause().resume();
        click(guest.get(), R.id.mine_lin);
        assertEquals(MineFragment5.class, fragment(guest.get(), "mine").getClass());
    }

    @Test
    public void mineTabShowsTheHubOfTheMembersIdentity() {
        // Parallel arrays: the member at index i must get hubs[i], so 13800000001 gets
        // MineFragment3 and 13800000005 gets MineFragment5.
        String[] mobiles = {"13800000001", "13800000002", "13800000003", "13800000004", "13800000005"};
        Class<?>[] hubs = {MineFragment3.class, MineFragment1.class, MineFragment2.class, MineFragment4.class, MineFragment5.class};
        for (int i = 0; i < mobiles.length; i++) {
            login(mobiles[i], "123456");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            click(main, R.id.getin_lin);
            assertTrue(fragment(main, "goods") instanceof GetinOrderFragment);
            click(main, R.id.mine_lin);
            assertEquals(hubs[i], fragment(main, "mine").getClass());
        }
    }

    @Test
    public void updateDialogOnlyForAnOlderAppAndTheNoticePageWhenTheServerHasOne() {
        login("13800000005", "123456");
        // The nickname is cleared so the wait below can tell that getuserinfo refilled it from the
        // server.
        app().getUserInfo().setNickname("");
        // A server version of 1.0.0 must bring no update dialog, while 1.1 below must bring one.
        server.state().home.put("version", "1.0.0");
        MainActivity current = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("getuserinfo", () -> "张三".equals(app().getUserInfo().getNickname()));
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, current.findViewById(R.id.webview_all).getVisibility());

        server.state().home.put("version", "1.1");
        // With a notice URL from the server the host must make webview_all visible.
        server.state().home.put("cowrynotify", "http://shop.example/?activityList&id=1");
        MainActivity older = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新版本可用,是否更新？", shadowOf(dialog).getMessage().toString());
        waitUntil("the notice page", () -> older.findViewById(R.id.webview_all).getVisibility() == View.VISIBLE);
        settle();
        // Exactly two dialogs are shown once everything has settled, one from MainActivity and one
        // from the home tab.
        assertEquals("one from the host, one from the home tab", 2, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Looks fragments up by the tags the tab host gives them: home, classify, goods and mine.
     */
    private static android.support.v4.app.Fragment fragment(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
