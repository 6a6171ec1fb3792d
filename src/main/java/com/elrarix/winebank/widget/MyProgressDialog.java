/*
 * Builds a dialog with no title entirely in code: a centered vertical LinearLayout with a dark,
 * translucent, rounded background holds a spinner above a line of text. The window's own
 * background is made transparent so only the rounded panel shows. setMsg replaces the default
 * loading text, and createDialog just calls the constructor.
 */
package com.elrarix.winebank.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 圆角半透明的加载中对话框：转圈加一行提示文字
 */
public class MyProgressDialog extends Dialog {

    private TextView msgView;

    public MyProgressDialog(Context context) {
        super(context);
        // Must come before setContentView, which this constructor calls further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = dp(context, 20);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        // A minimum width of 120 dp keeps the panel from shrinking around a short message.
        content.setMinimumWidth(dp(context, 120));
        GradientDrawable background = new GradientDrawable();
        // Alpha 0xCC is about 80% opaque black.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(context, 8));
        content.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        // The spinner is fixed at 40 dp square.
        content.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));

        msgView = new TextView(context);
        msgView.setTextColor(Color.WHITE);
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        msgView.setText("加载中...");
        LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        msgParams.topMargin = dp(context, 10);
        content.addView(msgView, msgParams);

        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            // Clears the window's default background so nothing shows around the rounded corners.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static MyProgressDialog createDialog(Context context) {
        return new MyProgressDialog(context);
    }

    public void setMsg(String msg) {
        msgView.setText(msg);
    }

    private static int dp(Context context, float dp) {
        // Converts dp to pixels with the context's display density, truncating toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
