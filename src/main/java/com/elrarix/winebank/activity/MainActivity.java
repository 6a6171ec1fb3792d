/*
 * Runs the app's main tabbed screen. On creation it reads the logged-in user from the application
 * object, asks the server whether a newer version exists, picks a tab from the launching intent,
 * and asks the server whether to show a notification web page over the content. Each bottom tab
 * calls setNavigator, which restyles the tab bar and then calls tabFragment; tabFragment hides the
 * fragment named by fromTag and adds or shows the target fragment under a fixed tag. The user, mid
 * and userinfo fields are shared: onCreate and onResume reload them from the application object,
 * getinfo overwrites userinfo and stores it back there, and tabFragment reads userinfo to choose
 * the mine page. Fragments report back through the OnButton2ClickListener callbacks, which show or
 * hide the cover view.
 */
package com.elrarix.winebank.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.UserInfo;
import com.elrarix.winebank.bean.ret.AreaRet;
import com.elrarix.winebank.bean.ret.UpdateRet;
import com.elrarix.winebank.fragment.BaseFragment;
import com.elrarix.winebank.fragment.ClassifyFragment;
import com.elrarix.winebank.fragment.GetinOrderFragment;
import com.elrarix.winebank.fragment.HomepageFragment;
import com.elrarix.winebank.fragment.MineFragment1;
import com.elrarix.winebank.fragment.MineFragment2;
import com.elrarix.winebank.fragment.MineFragment3;
import com.elrarix.winebank.fragment.MineFragment4;
import com.elrarix.winebank.fragment.MineFragment5;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.util.VersionName;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The class takes the button callbacks of the home page and of MineFragment1, 3, 4 and 5;
 * MineFragment2 is not in the implemented interface list.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements MineFragment5.OnButton2ClickListener,MineFragment4.OnButton2ClickListener,MineFragment3.OnButton2ClickListener,HomepageFragment.OnButton2ClickListener2,MineFragment1.OnButton2ClickListener{
    /**
     * Static flag set to true in onResume and false in onPause, so other code can tell whether
     * this screen is in the foreground without holding an instance.
     */
    public static boolean isForeground = false;
    @ViewInject(R.id.home_lin)
    private LinearLayout homepage;
    @ViewInject(R.id.home_img)
    private ImageView homepage_img;
    @ViewInject(R.id.home_txt)
    private TextView homepage_txt;
    @ViewInject(R.id.webview)
    private WebView webView;
    @ViewInject(R.id.classity_lin)
    private LinearLayout classify;
    @ViewInject(R.id.classity_img)
    private ImageView classify_img;
    @ViewInject(R.id.classity_txt)
    private TextView classify_txt;
    @ViewInject(R.id.getin_lin)
    private LinearLayout getin;
    @ViewInject(R.id.getin_img)
    private ImageView getin_img;
    @ViewInject(R.id.getin_txt)
    private TextView getin_txt;
    @ViewInject(R.id.mine_lin)
    private LinearLayout mine;
    @ViewInject(R.id.mine_img)
    private ImageView mine_img;
    @ViewInject(R.id.mine_txt)
    private TextView mine_txt;
    /**
     * Overlay shown while the notification page or a fragment asks for it; clearNavigator hides it
     * on every real tab change.
     */
    @ViewInject(R.id.cover)
    public View cover;
    @ViewInject(R.id.webview_all)
    private RelativeLayout webview_all;
    @ViewInject(R.id.back)
    private ImageView back;
    private User user;
    /**
     * Member id of the logged-in user, or 0 when nobody is logged in; 0 makes init skip getinfo
     * and is sent as is to the notification request.
     */
    private int mid;
    private String newurl;
    private String versionurl;
    private UserInfo userinfo;

    /**
     * Currently selected tab constant; it starts at 0, which matches none of HOME..MINE, so the
     * first setNavigator call with a tab constant passes its "already selected" check.
     */
    private int tab=0;
    /**
     * Tag of the fragment now shown; while it is null, tabFragment hides every tag in tags instead
     * of hiding one fragment.
     */
    private String fromTag;
    /**
     * Tags that hideTagFragments hides when no current fragment is known.
     */
    private String[] tags = {"home","classify","getin","mine"};
    /**
     * The values 1 to 4 match the "type" extra that init reads from the launching intent.
     */
    private static final int HOME=1;
    private static final int CLASSIFY = 2;
    private static final int GETIN = 3;
    private static final int MINE = 4;
    private int advert=0;
    /**
     * Installed version name, compared with the server's version in checkupdate; it stays empty if
     * the package lookup fails.
     */
    private String versionname=new String();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLoginUser can yield null when nobody is logged in; the mid branch below relies on
        // that.
        user=((Myapplication) getApplication()).getLoginUser();
        Myapplication myApplication = (Myapplication)getApplication();
        userinfo = myApplication.getUserInfo();
        // The back button closes the notification overlay by hiding both the cover and the web
        // view container.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cover.setVisibility(View.GONE);
                webview_all.setVisibility(View.GONE);
            }
        });
        // Swallow clicks so the views under the cover are not reachable
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // No user gives mid 0, so no user info is requested and 0 is posted to the notification
        // endpoint.
        if (user==null){
            mid=0;
        }else {
            mid =user.getMid();
        }
        try {
            versionname=getPackageManager().getPackageInfo(getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // checkupdate and cowrynotify only start asynchronous requests, while init(1) selects the
        // tab at once. init(1) is the only call that reads the tab and advert extras; onResume
        // runs next and calls init(2), which skips both.
        checkupdate ();
        init(1);
        cowrynotify();
    }
    /**
     * Posts mid to the server. A reply with ret 1 shows the overlay and loads the returned URL in
     * the embedded WebView; any other reply hides the overlay. Errors and cancellations change
     * nothing.
     */
    private void cowrynotify(){
        RequestParams params = new RequestParams("http://api.example/?api/cowrynotify/API_KEY/11/");
        params.addParameter("mid",mid);
        x.http().post(params, new Callback.CommonCallback<AreaRet>() {
            @Override
            public void onSuccess(AreaRet result) {
                // A null result or a ret other than 1 takes the else branch and hides the overlay.
                if (result!=null && result.getRet()==1){
                    cover.setVisibility(View.VISIBLE);
                    webview_all.setVisibility(View.VISIBLE);
                    newurl=result.getUrl();
                    WebViewClient webViewClient = new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                            if (url.contains("cowryNotify")){
                                cover.setVisibility(View.GONE);
                                webview_all.setVisibility(View.GONE);
                                Intent intent = new Intent();
                                intent.setClass(MainActivity.this,WebViewActivity.class);
                                intent.putExtra("url",url);
                                startActivity(intent);
                            }else {
                                view.loadUrl(url);
                            }
                            return false;
                        }

                        @Override
                        public void onLoadResource(WebView view, String url) {
                            super.onLoadResource(view, url);
                        }
                    };
                    // JavaScript and DOM storage are enabled for the page, and the wide viewport
                    // with overview mode scales it to the screen width; zoom is allowed.
                    WebSettings settings = webView.getSettings();
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                    settings.setUseWideViewPort(true);
                    settings.setJavaScriptEnabled(true);
                    settings.setSaveFormData(true);
                    settings.setUseWideViewPort(true);
                    settings.setLoadWithOverviewMode(true);
                    settings.setBuiltInZoomControls(true);
                    settings.setSupportZoom(true);
                    settings.setJavaScriptCanOpenWindowsAutomatically(true);
                    settings.setAllowFileAccess(true);
                    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    settings.setAppCacheEnabled(true);
                    settings.setDomStorageEnabled(true);
                    WebChromeClient webChromeClient = new WebChromeClient(){
                        @Override
                        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                            result.confirm();
                            return  true;
                        }

                        @Override
                        public void onReceivedTitle(WebView view, String titles) {
                            super.onReceivedTitle(view, titles);
                        }
                    };
                    webView.setWebViewClient(webViewClient);
                    webView.setWebChromeClient(webChromeClient);
                    // The WebView only gets its clients and settings here, so it loads only when
                    // the server returned ret 1.
                    webView.loadUrl(newurl);
                }else {
                    cover.setVisibility(View.GONE);
                    webview_all.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Fetches the latest release data. A null result or ret 0 shows the same toast text that
     * getinfo uses for a null result, and ret 1 compares versions. Any other ret and every error
     * are ignored.
     */
    private void  checkupdate (){
        RequestParams params = new RequestParams("http://api.example/?api/androidupdate/API_KEY/11/");
        x.http().get(params, new Callback.CommonCallback<UpdateRet>() {
            @Override
            public void onSuccess(UpdateRet result) {
                if (result==null){
                    ToastUtil.showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5",MainActivity.this);
                }else {
                    if (result.getRet()==0){
                        ToastUtil.showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5",MainActivity.this);
                    }else if (result.getRet()==1){
                        String newversion=result.getVersion();
                        // The dialog opens only when VersionName.compare returns a positive value
                        // for the server version against the installed one.
                        int getres=VersionName.compare(newversion,versionname);
                        if (getres>0){
                            versionurl=result.getVersion_url();
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setMessage("\u6709\u65b0\u7248\u672c\u53ef\u7528,\u662f\u5426\u66f4\u65b0\uff1f");
                            builder.setTitle("\u63d0\u793a");
                            // The dialog cannot be cancelled, and both buttons call finish, so
                            // declining the update also closes this screen.
                            builder.setCancelable(false);
                            builder.setPositiveButton("\u66f4\u65b0", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Hands versionurl to any app that handles ACTION_VIEW,
                                    // typically a browser, and then closes this screen.
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(versionurl));
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            builder.show();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * choose is 1 from onCreate and 2 from onResume. Only choose 1 picks the tab and may open the
     * advert screen, while both paths init push and refresh user info.
     */
    private  void init(int choose){
        // Runs on every onResume as well, not just at creation.
        JPushInterface.init(getApplicationContext());

        Intent intent = getIntent();
        // Extra values 1 to 4 map to HOME, CLASSIFY, GETIN and MINE; a missing extra gives the
        // default 0 and, like any other value, falls to HOME. For example, type 3 selects the
        // order tab.
        int type = intent.getIntExtra("type", 0);
        if (choose==1){
            if (type == 1) {
                setNavigator(HOME);
            } else if (type == 2) {
                setNavigator(CLASSIFY);
            } else if (type == 3) {
                setNavigator(GETIN);
            } else if (type == 4) {
                setNavigator(MINE);
            } else {
                setNavigator(HOME);
            }
        }

        // An advert extra of 1 opens SecondKillActivity on top of this screen, but only on the
        // creation path.
        advert=intent.getIntExtra("advert",0);
        if (advert==1 && choose==1){
            Intent intent1 = new Intent();
            intent1.setClass(MainActivity.this,SecondKillActivity.class);
            startActivity(intent1);
        }
        // Refreshes userinfo on every init call while someone is logged in.
        if (mid!=0){
            getinfo();
        }
    }
    /**
     * xUtils binds this method as the click handler of the four tab containers listed in the
     * annotation.
     */
    @Event(type=View.OnClickListener.class
            ,value={R.id.home_lin,R.id.classity_lin,R.id.getin_lin,R.id.mine_lin})
    private void doclick(View view){
        switch (view.getId()) {
            case R.id.home_lin:
                setNavigator(HOME);
                break;
            case R.id.classity_lin:
                setNavigator(CLASSIFY);
                break;
            case R.id.getin_lin:
                // The order and mine tabs need a logged-in user; without one LoginActivity opens
                // and the tab selection is left unchanged. onResume reloads user when this screen
                // returns.
                if (user==null){
                    Intent intent = new Intent();
                    intent.setClass(this,LoginActivity.class);
                    startActivity(intent);
                }else {
                    setNavigator(GETIN);
                }

                break;
            case R.id.mine_lin:
                if (user==null){
                    Intent intent = new Intent();
                    intent.setClass(this,LoginActivity.class);
                    startActivity(intent);
                }else {
                    setNavigator(MINE);
                }
                break;
        }
    }
    /**
     * Requests user info for mid. A non-null result replaces userinfo and is stored in the
     * application object, so the next onResume reads the same value; null shows a toast, and
     * errors are ignored.
     */
    private void getinfo(){
        RequestParams params = new RequestParams("http://api.example/?api/getuserinfo/API_KEY/11/");
        params.addParameter("mid",mid);
        x.http().get(params, new Callback.CommonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                if (result==null){
                    ToastUtil.showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5",MainActivity.this);
                }else {
                    userinfo=result;
                    Myapplication myApplication = (Myapplication)getApplication();
                    myApplication.setUserInfo(userinfo);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * A request for the tab already selected does nothing, so tapping the active tab again neither
     * restyles the bar nor switches fragments.
     */
    public void setNavigator(int tab) {
        if (this.tab != tab) {
            clearNavigator();
            switch (tab) {
                case HOME:
                    homepage_img.setImageResource(R.mipmap.home_sd);
                    homepage_txt.setTextColor(Color.parseColor("#f73737"));
                    break;
                case CLASSIFY:
                    classify_img.setImageResource(R.mipmap.class_sd);
                    classify_txt.setTextColor(Color.parseColor("#f73737"));
                    break;
                case GETIN:
                    getin_img.setImageResource(R.mipmap.getin_sd);
                    getin_txt.setTextColor(Color.parseColor("#f73737"));
                    break;
                case MINE:
                    mine_img.setImageResource(R.mipmap.mine_sd);
                    mine_txt.setTextColor(Color.parseColor("#f73737"));
                    break;
                // An unknown value highlights home and rewrites tab to HOME before it is stored.
                // For example, setNavigator(7) from tab 2 leaves this.tab as 1 and shows the home
                // fragment.
                default:
                    homepage_img.setImageResource(R.mipmap.home_sd);
                    homepage_txt.setTextColor(Color.parseColor("#f73737"));
                    tab=HOME;
                    break;
            }
            // this.tab is stored before tabFragment runs, and tabFragment reads the field rather
            // than the parameter.
            this.tab = tab;
            tabFragment(this.tab);
        }

    }
    /**
     * Builds one transaction. It looks up the current fragment by fromTag and finds or creates the
     * target by its fixed tag, then hides the current one and adds or shows the target. The
     * transaction commits only when the target differs from the current fragment.
     */
    private void tabFragment(int fragmentId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment from = null;
        if (fromTag != null) {
            from = fm.findFragmentByTag(fromTag);
        }
        Fragment to = null;
        String toTag = null;
        switch (fragmentId) {
            case HOME:
                to = fm.findFragmentByTag("home");
                if (to == null) {
                    to = HomepageFragment.newInstance();
                }
                toTag = "home";
                break;
            case CLASSIFY:
                to = fm.findFragmentByTag("classify");
                if (to == null) {
                    to = ClassifyFragment.newInstance();
                }
                toTag = "classify";
                break;
            case GETIN:
                fm.findFragmentByTag("goods");
                // The order page is always created anew
                to = GetinOrderFragment.newInstance();
                toTag = "goods";

                break;
            case MINE:
                to = fm.findFragmentByTag("mine");
                if (to == null) {
                    // Without user info the mine page can't be chosen, so LoginActivity opens and
                    // the method returns before committing anything; fromTag stays unchanged.
                    if (userinfo==null){
                        Intent intent = new Intent();
                        intent.setClass(this,LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                    // The mine page depends on the user's identity
                    if (userinfo.getIdentity()==1){
                        to = MineFragment3.newInstance();
                    }
                    else if (userinfo.getIdentity()==2){
                        to = MineFragment1.newInstance();
                    }
                    else if (userinfo.getIdentity()==3){
                        to = MineFragment2.newInstance();
                    }else if (userinfo.getIdentity()==4){
                        to = MineFragment4.newInstance();
                    }else if (userinfo.getIdentity()==5){
                        to = MineFragment5.newInstance();
                    }
                }
                toTag = "mine";
                break;

            default:
                to = fm.findFragmentByTag("home");
                if (to == null) {
                    to = HomepageFragment.newInstance();
                }
                toTag = "home";
                break;
        }
        // Reselecting the fragment already on screen (from == to) skips the transaction entirely.
        if (null != toTag
                && (from == null || from != to)) {
            // With no known current fragment, every tagged fragment that is already added gets
            // hidden in its own committed transaction first, so only the target stays visible.
            if (from == null) {
                hideTagFragments(tags);
            } else if (from.isAdded()) {
                ft.hide(from);
            }
            // A new target is added into tab_frag under its tag. An existing one is shown again,
            // and a BaseFragment also gets doAction so it can react to reappearing.
            if (!to.isAdded()) {
                ft.add(R.id.tab_frag, to, toTag);
            } else {
                ft.show(to);
                if (to instanceof BaseFragment) {
                    ((BaseFragment) to).doAction();
                }
            }

            // commitAllowingStateLoss lets the switch go through even after the activity state was
            // saved, at the cost that this change may be lost if the activity is later restored.
            ft.commitAllowingStateLoss();
            // Records the shown fragment so the next switch hides it.
            fromTag = toTag;
        }
    }

    /**
     * Hides, in a separate transaction, every added fragment found under the given tags; a null or
     * empty array returns without touching the fragment manager.
     */
    private void hideTagFragments(String[] tags) {
        if (null == tags || tags.length == 0) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment f;
        FragmentTransaction ft = fm.beginTransaction();
        for (String s : tags) {
            f = fm.findFragmentByTag(s);
            if (f != null && f.isAdded()) {
                ft.hide(f);
            }
        }
        ft.commitAllowingStateLoss();
    }
    /**
     * Resets all four tabs to their unselected icons and grey text and hides the cover;
     * setNavigator then highlights only the chosen tab.
     */
    private void clearNavigator() {
        cover.setVisibility(View.GONE);
        homepage_img.setImageResource(R.mipmap.home_unsd);
        classify_img.setImageResource(R.mipmap.class_unsd);
        getin_img.setImageResource(R.mipmap.getin_unsd);
        mine_img.setImageResource(R.mipmap.mine_unsd);
        homepage_txt.setTextColor(Color.parseColor("#5d656e"));
        classify_txt.setTextColor(Color.parseColor("#5d656e"));
        getin_txt.setTextColor(Color.parseColor("#5d656e"));
        mine_txt.setTextColor(Color.parseColor("#5d656e"));
    }

    /**
     * Shared by MineFragment1, 3, 4 and 5: type 1 shows the cover, type 2 hides it, and any other
     * value is ignored.
     */
    @Override
    public void OnButton2ClickListener(int type) {
        if (type==1){
            cover.setVisibility(View.VISIBLE);
        }else if (type==2){
            cover.setVisibility(View.GONE);
        }
    }

    /**
     * The home page's version of the same contract: 1 shows the cover, 2 hides it.
     */
    @Override
    public void OnButton2ClickListener2(int type) {
        if (type==1){
            cover.setVisibility(View.VISIBLE);
        }else if (type==2){
            cover.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Reloads the login state on each resume, so a login or logout made on another screen
        // takes effect here: mid, doclick's login check and tabFragment's mine page all use the
        // fresh values.
        user=((Myapplication) getApplication()).getLoginUser();
        if (user==null){
            mid=0;
        }else {
            mid =user.getMid();
        }
        userinfo=((Myapplication) getApplication()).getUserInfo();
        // Refreshes user info from the server when logged in, without changing the selected tab.
        init(2);
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Intent extra keys that MessageReceiver reads from received broadcasts.
     */
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    /**
     * Registers a receiver for MESSAGE_RECEIVED_ACTION with the app-local broadcast manager, so
     * only broadcasts sent in this process reach it; each call creates a new receiver and replaces
     * mMessageReceiver.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Inner, non-static class, so each receiver keeps a reference to this activity.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only intents carrying MESSAGE_RECEIVED_ACTION are read. Any exception, for
                // example from a missing extras string, is caught and dropped.
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();

                    if (!extras.isEmpty()) {
                    }
                }
            } catch (Exception e) {
            }
        }
    }

}
