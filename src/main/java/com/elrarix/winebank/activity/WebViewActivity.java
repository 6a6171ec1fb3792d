/*
 * Opens a page in an embedded WebView. The "url" extra is loaded if present, and the "title" extra
 * labels the screen, falling back to a fixed name when it is empty or missing.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 网页界面：显示 extra "url"，标题为 extra "title"
 */
@ContentView(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.web_view)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String name = intent.getStringExtra("title");
        // Null and the empty string both fall back to the default title.
        if (name == null || name.equals("")) {
            name = "酒银行";
        }
        title.setText(name);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage is enabled alongside JavaScript for pages that need local storage.
        settings.setDomStorageEnabled(true);
        //链接在本界面内打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // With no url extra the page stays blank, but the screen still opens.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Event(value = R.id.a_back, type = View.OnClickListener.class)
    private void back(View view) {
        finish();
    }
}
