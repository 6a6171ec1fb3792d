package com.elrarix.winebank.catalog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers of the catalogue tests: reading what a screen shows, and acting as the WebView's engine. */
final class Screens {
    private Screens() {
    }

    /** The texts of the visible TextViews with this id under the view, in order. */
    static List<String> texts(View root, int id) {
        List<String> l = new ArrayList<>();
        collect(root, id, l);
        return l;
    }

    private static void collect(View v, int id, List<String> l) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() == id && v instanceof TextView) {
            l.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, l);
            }
        }
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Runs the main looper's clock on (screen delays, countdowns). */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void assertStarts(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** The next activity the screen started, which must be of this class. */
    static Intent started(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertStarts(expected, intent);
        return intent;
    }

    /** Fetches a page as the WebView would, through the test proxy. */
    static String fetch(String url) {
        try (InputStream in = new URL(url).openConnection().getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }

    /** The href of the page's link with this text. */
    static String link(String html, String text) {
        Matcher m = Pattern.compile("<a[^>]*href='([^']*)'[^>]*>" + Pattern.quote(text) + "</a>").matcher(html);
        if (!m.find()) {
            throw new AssertionError("no link " + text + " in " + html);
        }
        return m.group(1);
    }

    /** The page the WebView shows now, fetched as its engine would. */
    static String page(WebView webView) {
        return fetch(shadowOf(webView).getLastLoadedUrl());
    }

    /** A tap on a link: the screen's WebViewClient decides, as on a device. */
    @SuppressWarnings("deprecation")
    static void tap(WebView webView, String href) {
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, href)) {
            webView.loadUrl(href);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
