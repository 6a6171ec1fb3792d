/*
 * Shows one product's web page in a WebView, with a three-tab bar (intro, attributes, comments)
 * whose selection is kept in flag and drawn by clear plus a red highlight. init reads the product
 * id from the launching intent and the logged-in member id, builds newurl from them, sets the mid
 * and pid cookies and loads the page. Its WebViewClient then catches page links and hands them off
 * to checkout, the dialer or login. Returning from that login (request code 1) reruns init, so the
 * page reloads with the new member id. The add-to-cart button calls a shop API through xUtils,
 * then opens the cart.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 产品详情
 */

@ContentView(R.layout.activity_product_detail)
public class ProductDetailActivity extends BaseActivity {

    @ViewInject(R.id.webview)
    private WebView webView;
    @ViewInject(R.id.pro_lin)
    private LinearLayout pro_lin;//商品介绍
    @ViewInject(R.id.pro_text)
    private TextView pro_text;
    @ViewInject(R.id.pro_view)
    private View pro_view;
    @ViewInject(R.id.detail_lin)
    private LinearLayout detail_lin;//商品属性
    @ViewInject(R.id.detail_text)
    private TextView detail_text;
    @ViewInject(R.id.detail_view)
    private View detail_view;
    @ViewInject(R.id.comment_lin)
    private LinearLayout comment_lin;//商品评价
    @ViewInject(R.id.comment_text)
    private TextView comment_text;
    @ViewInject(R.id.comment_view)
    private View comment_view;
    /**
     * Address shared by all three tabs: urlf plus the pid and mid query values, rebuilt on each
     * init call.
     */
    private String newurl;
    /**
     * Selected tab: 1 intro, 2 attributes, 3 comments. It starts at 1 because init highlights the
     * intro tab, and a click on the tab already selected does nothing.
     */
    private int flag = 1;
    /**
     * Fixed base page; init appends "&pid=" and "&mid=" to it.
     */
    private String urlf = "http://shop.example/?product/";
    /**
     * Product id from the "pid" intent extra; 0 means the extra was absent or zero.
     */
    private int pid = 0;
    /**
     * Member id of the logged-in user, or -1 when nobody is logged in; the add-cart branch stores
     * 0 for that case instead.
     */
    private int mid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Called from onCreate and again after the login screen returns, so each call replaces the
     * clients and cookies and reloads the intro page with the current login.
     */
    private void init() {
        // Consuming every long press keeps the WebView's own long-press handling, such as text
        // selection, from running.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        User user = ((Myapplication) getApplication()).getLoginUser();
        if (user == null) {
            mid = -1;
        } else {
            mid = user.getMid();
        }
        pid = getIntent().getIntExtra("pid", 0);
        // A missing or zero pid extra shows an error toast and closes the activity.
        if (pid == 0) {
            ToastUtil.showToast("参数错误", this);
            finish();
        }
        // Example: pid 42 with nobody logged in gives urlf + "&pid=42&mid=-1".
        newurl = urlf+"&pid="+pid+"&mid="+mid;

        WebViewClient webViewClient = new WebViewClient() {

            // Returning true means the WebView never navigates by itself; ordinary links load only
            // through the loadUrl in the last branch. Checks run in order on substrings, so a URL
            // containing both "allcomments" and "tel" takes the comments branch.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("mobilecalltopay")) {
                    // Quantity, pid and price come from the checkout link's query and go to
                    // SubmitActivity as strings, except price, which is parsed to a double. A
                    // missing price yields "", and Double.valueOf then throws
                    // NumberFormatException.
                    String num = getValueByName(url, "quantity");
                    String pid = getValueByName(url, "pid");
                    String price = getValueByName(url, "price");
                    Intent intent = new Intent();
                    intent.putExtra("nums", num);
                    intent.putExtra("pids", pid);
                    intent.putExtra("price", Double.valueOf(price));
                    intent.putExtra("type", 1);
                    intent.setClass(ProductDetailActivity.this, SubmitActivity.class);
                    startActivity(intent);
                } else if (url.contains("allcomments")) {
                    // Same effect as tapping the comments tab: reset the bar, load the "#data2"
                    // section and mark tab 3.
                    clear();
                    view.loadUrl(newurl+"/#data2");
                    comment_text.setTextColor(Color.parseColor("#f73737"));
                    comment_view.setVisibility(View.VISIBLE);
                    flag = 3;
                } else if (url.contains("tel")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:4000000000"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (url.contains("islogin")) {
                    // Request code 1 makes onActivityResult rerun init after login, so the page
                    // reloads with the new mid.
                    Intent intent = new Intent(ProductDetailActivity.this, LoginActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 1);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }


            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

        };

        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        //支持内容重新布局
        settings.setUseWideViewPort(true);
        // JavaScript and DOM storage are turned on so the page's scripts can run in this WebView.
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(true); /* 保存表单数据 */

        //支持内容重新布局
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        //多窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置允许访问文件数据
        settings.setAllowFileAccess(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT); /* 设置缓存模式 */
        settings.setAppCacheEnabled(true); /* 开启 Application Caches 功能 */
        settings.setDomStorageEnabled(true);

        WebChromeClient webChromeClient = new WebChromeClient() {

            // Confirms each JavaScript alert at once and returns true, so no dialog is shown and
            // the page script continues.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // Cookies are cleared, then mid and pid are set for newurl and synced before loadUrl, so
        // the first request already carries the current member and product.
        CookieSyncManager.createInstance(ProductDetailActivity.this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // removeAllCookie clears cookies for every site in the app's WebViews, not only this page.
        cookieManager.removeAllCookie();
        cookieManager.getCookie(newurl);
        cookieManager.setCookie(newurl, "mid=" + String.valueOf(mid));
        cookieManager.setCookie(newurl, "pid=" + pid);
        CookieSyncManager.getInstance().sync();

        webView.loadUrl(newurl);


        // Highlighting the intro tab here matches flag's initial value of 1.
        pro_text.setTextColor(Color.parseColor("#f73737"));
        pro_view.setVisibility(View.VISIBLE);
    }

    //底部栏监听事件
    @Event(type = View.OnClickListener.class,
            value = {R.id.back,
                    R.id.pro_lin,
                    R.id.comment_lin,
                    R.id.add_cart,
                    R.id.detail_lin})
    private void change(View view){
        // Each tab case runs only when it is not already selected. It resets all tabs with clear,
        // loads its section of newurl, highlights itself and records its number in flag.
        switch (view.getId()){
            case R.id.back : //返回
                finish();
                break;
            case R.id.add_cart : //加入购物车
                // No user, or a member id of 0, opens login without a request code, so init is not
                // rerun, and the click stops there.
                User user = ((Myapplication) getApplication()).getLoginUser();
                if (user == null) {
                    mid = 0;
                } else {
                    mid = user.getMid();
                }
                if (mid == 0) {
                    Intent intent=new Intent();
                    intent.setClass(this,LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                // addcart's request is asynchronous, so CartActivity opens before the server
                // replies and its toasts arrive later.
                addcart(pid);
                Intent intent=new Intent();
                intent.setClass(this,CartActivity.class);
                intent.putExtra("type",3);
                startActivity(intent);
                break;
            case R.id.detail_lin : //属性
                if (flag != 2) {
                    clear();
                    // Only the fragment differs between tabs: "#data3" for attributes, "#data2"
                    // for comments, none for the intro.
                    webView.loadUrl(newurl+"/#data3");
                    detail_text.setTextColor(Color.parseColor("#f73737"));
                    detail_view.setVisibility(View.VISIBLE);
                    flag = 2;
                }
                break;
            case R.id.pro_lin : //介绍
                if (flag != 1) {
                    clear();
                    webView.loadUrl(newurl);
                    pro_text.setTextColor(Color.parseColor("#f73737"));
                    pro_view.setVisibility(View.VISIBLE);
                    flag = 1;
                }
                break;
            case R.id.comment_lin : //评价
                if (flag != 3) {
                    clear();
                    webView.loadUrl(newurl+"/#data2");
                    comment_text.setTextColor(Color.parseColor("#f73737"));
                    comment_view.setVisibility(View.VISIBLE);
                    flag = 3;
                }
                break;
        }
    }

    /**
     * Puts all three tabs back to grey text with hidden underline views; callers then highlight
     * one tab.
     */
    private void clear() {
        pro_text.setTextColor(Color.parseColor("#363636"));
        detail_text.setTextColor(Color.parseColor("#363636"));
        comment_text.setTextColor(Color.parseColor("#363636"));
        pro_view.setVisibility(View.GONE);
        detail_view.setVisibility(View.GONE);
        comment_view.setVisibility(View.GONE);
    }

    //加入购物车
    private void addcart(int pid) {
        // Sends mid, pid and quantity 1 as query parameters; mid is the field value set just
        // before by the caller's login check.
        String url = "http://shop.example/?api/useraddcart/YOUR_API_KEY/11/";
        RequestParams params = new RequestParams(url);
        params.addParameter("mid", mid);
        params.addParameter("pid", pid);
        params.addParameter("quantity", 1);
        // A null result shows a network-failure toast; otherwise the server message is shown, plus
        // a success toast when ret is 1. Errors, cancellation and completion are ignored, so a
        // failed request shows nothing.
        x.http().get(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ProductDetailActivity.this);
                } else {
                    ToastUtil.showToast(result.getMsg(), ProductDetailActivity.this);
                    if (result.getRet() == 1) {
                        ToastUtil.showToast("添加成功", ProductDetailActivity.this);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取参数
     */
    public static String getValueByName(String url, String name) {
        // Takes the text after the first "?" (the whole URL when there is none), splits it on "&"
        // and returns the first pair containing name, with "name=" removed, or "" when none
        // matches. Example: "…?quantity=2&pid=7&price=9.5" with "pid" gives "7". Because the match
        // is on substrings, a key that merely contains name also matches.
        String result = "";
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] keyvalue = temp.split("&");
        for (String str : keyvalue) {
            if (str.contains(name)) {
                result = str.replace(name + "=", "");
                break;
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the login started from the page, reruns init; resultCode is not
        // checked, so init reruns even when login is cancelled.
        switch (requestCode) {
            case 1:
                init();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
