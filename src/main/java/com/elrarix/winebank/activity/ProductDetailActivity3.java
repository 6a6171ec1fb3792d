/*
 * Shows a product page inside a WebView and turns certain links tapped in that page into native
 * actions. init builds the page address from the "pid" Intent extra and the logged-in member id (0
 * when nobody is logged in), configures the WebView and its cookies, and loads the product tab.
 * Three tab headers switch the same WebView between the base address and two fragment addresses,
 * and flag records the highlighted tab so a tap on the current tab does nothing. After the login
 * screen started from the page returns, init runs again so the address and cookies carry the new
 * member id.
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
 * 商品详情界面
 */

@ContentView(R.layout.activity_product_detail)
public class ProductDetailActivity3 extends BaseActivity {

    @ViewInject(R.id.comment_lin)
    private LinearLayout comment_lin; //评论、
    @ViewInject(R.id.detail_lin)
    private LinearLayout detail_lin;//详情
    @ViewInject(R.id.pro_lin)
    private LinearLayout pro_lin;
    @ViewInject(R.id.webview)
    private WebView webView;//详情

    @ViewInject(R.id.pro_text)
    private TextView pro_text;
    @ViewInject(R.id.pro_view)
    private View pro_view;
    @ViewInject(R.id.detail_text)
    private TextView detail_text;
    @ViewInject(R.id.detail_view)
    private View detail_view;
    @ViewInject(R.id.comment_text)
    private TextView comment_text;
    @ViewInject(R.id.comment_view)
    private View comment_view;

    /**
     * Selected tab: 1 product, 2 details, 3 reviews; it starts at 1 because init highlights the
     * product tab.
     */
    private int flag=1;//1产品2详情3评价
    private String urlf="http://shop.example/?prokill";
    private int pid=0;
    /**
     * Member id sent in the page address and in a cookie; 0 stands for no logged-in user.
     */
    private int mid;
    /**
     * Built by init as the base address plus pid and mid, e.g. pid 12 and mid 0 append
     * "&pid=12&mid=0"; the tab fragments are appended to this string.
     */
    private String newurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // Returning true consumes the long press, so the WebView's default long-press handling
        // never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        User user= ((Myapplication)getApplication()).getLoginUser();
        if (user==null){
            mid=0;
        }else{
            mid=user.getMid();
        }
        // A missing "pid" extra defaults to 0, which is treated as an invalid parameter.
        pid=getIntent().getIntExtra("pid",0);
        if (pid==0){
            ToastUtil.showToast("参数错误",this);
            finish();
        }
        newurl=urlf+"&pid="+pid+"&mid="+mid;

        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.contains("mobilecalltopay")){//立即购买
                    // The values arrive as strings; price is converted with Double.valueOf, which
                    // throws NumberFormatException when the extracted text is not a number,
                    // including the empty string returned for a missing parameter.
                    String num = getValueByName(url, "quantity");
                    String pid = getValueByName(url, "pid");
                    String price = getValueByName(url, "price");
                    Intent intent=new Intent();
                    intent.putExtra("nums",num);
                    intent.putExtra("pids",pid);
                    intent.putExtra("price",Double.valueOf(price));
                    intent.putExtra("type",1);
                    intent.setClass(ProductDetailActivity3.this,SubmitActivity.class);
                    startActivity(intent);
                }else if(url.contains("allcomments")){//查看评价
                    // Same steps as tapping the reviews header, so the header highlight and flag
                    // stay in step with the loaded page.
                    clear();
                    view.loadUrl(newurl+"/#data2");
                    comment_text.setTextColor(Color.parseColor("#f73737"));
                    comment_view.setVisibility(View.VISIBLE);
                    flag=3;
                }else if(url.contains("tel")){//联系客服
                    Intent phone=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                    phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(phone);
                }else if(url.contains("islogin")){//登录
                    Intent intent=new Intent(ProductDetailActivity3.this, LoginActivity.class);
                    intent.putExtra("type",1);
                    // Request code 1 makes onActivityResult rerun init when the login screen
                    // closes.
                    startActivityForResult(intent,1);
                }
                else{
                    view.loadUrl(url);//其他的路径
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
        // 大视图模式
        settings.setUseWideViewPort(true);

        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(true);// 保存表单数据
        settings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        // 缩放操作

        settings.setBuiltInZoomControls(true); //启用内置缩放

        settings.setSupportZoom(true); //可以缩放

        settings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口

        settings.setAllowFileAccess(false); ///设置不可以访问文件

        // LOAD_DEFAULT is a static constant, read here through the instance.
        settings.setCacheMode(settings.LOAD_DEFAULT); // 根据cache-control决定是否从网络上取数据
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        // onJsAlert defers to the default behaviour, so page alerts are shown as usual.
        WebChromeClient webChromeClient = new WebChromeClient() {
            /**
             * WebView 接受JS警告框的
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        };


        // Both clients are attached before the first loadUrl, so links in the first page already
        // go through shouldOverrideUrlLoading.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // 设置Cookie
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Old cookies are removed before the mid and pid cookies are set, so when init reruns
        // after login the previous member id is not kept.
        cookieManager.removeAllCookie();// 移除
        // The returned cookie string is not used.
        cookieManager.getCookie(newurl);
        cookieManager.setCookie(newurl, "mid="+ String.valueOf(mid));
        cookieManager.setCookie(newurl, "pid="+ pid);
        // Flushes the cookie changes before the page is requested.
        CookieSyncManager.getInstance().sync();

        webView.loadUrl(newurl);//  加载url资源

        // Initial highlight matches flag 1.
        pro_text.setTextColor(Color.parseColor("#f73737"));
        pro_view.setVisibility(View.VISIBLE);
    }

    /**
     * xUtils binds this method as the click listener of all five views.
     */
    @Event(type = View.OnClickListener.class,
            value =  {R.id.back,R.id.add_cart,R.id.pro_lin,R.id.detail_lin,R.id.comment_lin}
    )
    private void change(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_cart:
                // Login state is read again at tap time, because the user may have logged in after
                // init ran.
                User user2= ((Myapplication) getApplication()).getLoginUser();
                if (user2==null){
                    mid=0;
                }else{
                    mid=user2.getMid();
                }
                if (mid==0){
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }else{
                    // addcart only starts an asynchronous request; CartActivity opens at once
                    // without waiting for the server reply.
                    addcart(pid);
                    Intent intent = new Intent();
                    intent.setClass(this, CartActivity.class);
                    intent.putExtra("type",3);
                    startActivity(intent);
                }
                break;
            case R.id.detail_lin:
                // Each tab branch acts only when another tab is selected; clear resets all three
                // headers before the new one is highlighted and flag updated.
                if (flag!=2) {
                    clear();
                    webView.loadUrl(newurl+"/#data3");//加载详情资源
                    detail_text.setTextColor(Color.parseColor("#f73737"));
                    detail_view.setVisibility(View.VISIBLE);
                    flag=2;
                }
                break;
            case R.id.pro_lin:
                if (flag!=1) {
                    clear();
                    webView.loadUrl(newurl);//加载产品资源
                    pro_text.setTextColor(Color.parseColor("#f73737"));
                    pro_view.setVisibility(View.VISIBLE);
                    flag=1;
                }
                break;
            case R.id.comment_lin:
                if (flag!=3) {
                    clear();
                    webView.loadUrl(newurl+"/#data2");//加载评价资源
                    comment_text.setTextColor(Color.parseColor("#f73737"));
                    comment_view.setVisibility(View.VISIBLE);
                    flag=3;
                }
                break;
        }
    }

    /**
     * Sets all three headers to the unselected colour and hides their underline views; callers
     * then highlight exactly one.
     */
    private void clear(){
        pro_text.setTextColor(Color.parseColor("#363636"));
        detail_text.setTextColor(Color.parseColor("#363636"));
        comment_text.setTextColor(Color.parseColor("#363636"));
        pro_view.setVisibility(View.GONE);
        detail_view.setVisibility(View.GONE);
        comment_view.setVisibility(View.GONE);
    }

    /**
     *  添加到购物车
     */
    private void addcart(int pid) {
        // Sends a GET adding quantity 1 of the given product for the current mid; the outcome is
        // shown only through toasts.
        RequestParams params=new RequestParams("http://shop.example/?api/useraddcart/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);
        params.addParameter("pid",pid);
        params.addParameter("quantity",1);
        x.http().get(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",ProductDetailActivity3.this);
                }else {
                    // The server message is always shown; ret 1 adds a second "added" toast.
                    ToastUtil.showToast(result.getMsg(),ProductDetailActivity3.this);
                    if (result.getRet() == 1) {
                        ToastUtil.showToast("添加成功",ProductDetailActivity3.this);
                    }
                }
            }

            // Errors and cancellation produce no message.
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

    /*
     * 从url中取出指定参数的值
     */
    public static String getValueByName(String url, String name) {
        // Takes the text after the first "?" (the whole URL when there is none, since indexOf
        // gives -1 and substring(0) keeps everything), splits it on "&" and returns the first pair
        // containing name with "name=" removed, or "" when none does. Example:
        // "pay?pid=7&quantity=2" with "quantity" gives "2". Matching is by substring, so the first
        // pair containing name anywhere is taken.
        String result = "";
        int index = url.indexOf("?");
        final String temp = url.substring(index + 1);
        final String[] keyValue = temp.split("&");
        for (String str : keyValue) {
            if (str.contains(name)) {
                result = str.replace(name + "=", "");
                break;
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the login started from the page, rebuilds the page; init redoes the
        // cookie setup and reload with the current member id.
        switch (requestCode){
            case 1:
                init();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
