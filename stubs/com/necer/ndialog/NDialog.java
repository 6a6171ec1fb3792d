// Stands in for com.necer.ndialog.NDialog: a builder for a styled alert dialog, either a
// confirm dialog (title, message, two buttons -> OnConfirmListener) or an input dialog (title,
// one EditText, two buttons -> OnInputListener with the typed text). which: 1 = positive button,
// 0 = negative button. A button whose text is empty is not shown.
package com.necer.ndialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NDialog {

    /** create(CONFIRM): title, message and buttons. */
    public static final int CONFIRM = 100;
    /** create(INPUT): title, an input field and buttons. */
    public static final int INPUT = 200;

    public interface OnConfirmListener {
        void onClick(int which);
    }

    public interface OnInputListener {
        void onClick(String inputText, int which);
    }

    private final Context context;

    private String title;
    private int titleColor = Color.BLACK;
    private boolean titleCenter;
    private int titleSize = 18;

    private String message;
    private int messageColor = Color.DKGRAY;
    private boolean messageCenter;
    private int messageSize = 15;

    private String positiveButtonText = "确定";
    private int positiveTextColor = Color.BLACK;
    private String negativeButtonText = "取消";
    private int negativeTextColor = Color.BLACK;
    private boolean buttonCenter;
    private int buttonSize = 15;

    private int inputTextColor = Color.BLACK;
    private String inputHintText;
    private int inputHintTextColor = Color.GRAY;
    private int inputTextSize = 15;
    private int inputType = -1;
    private Integer inputLineColor;

    private OnConfirmListener onConfirmListener;
    private OnInputListener onInputListener;

    public NDialog(Context context) {
        this.context = context;
    }

    public NDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public NDialog setTitleColor(int color) {
        this.titleColor = color;
        return this;
    }

    public NDialog setTitleCenter(boolean center) {
        this.titleCenter = center;
        return this;
    }

    public NDialog setTitleSize(int sp) {
        this.titleSize = sp;
        return this;
    }

    public NDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public NDialog setMessageSize(int sp) {
        this.messageSize = sp;
        return this;
    }

    public NDialog setMessageCenter(boolean center) {
        this.messageCenter = center;
        return this;
    }

    public NDialog setMessageColor(int color) {
        this.messageColor = color;
        return this;
    }

    public NDialog setPositiveButtonText(String text) {
        this.positiveButtonText = text;
        return this;
    }

    public NDialog setPositiveTextColor(int color) {
        this.positiveTextColor = color;
        return this;
    }

    public NDialog setNegativeButtonText(String text) {
        this.negativeButtonText = text;
        return this;
    }

    public NDialog setNegativeTextColor(int color) {
        this.negativeTextColor = color;
        return this;
    }

    public NDialog setButtonCenter(boolean center) {
        this.buttonCenter = center;
        return this;
    }

    public NDialog setButtonSize(int sp) {
        this.buttonSize = sp;
        return this;
    }

    public NDialog setInputTextColor(int color) {
        this.inputTextColor = color;
        return this;
    }

    public NDialog setInputHintText(String hint) {
        this.inputHintText = hint;
        return this;
    }

    public NDialog setInputHintTextColor(int color) {
        this.inputHintTextColor = color;
        return this;
    }

    public NDialog setInputTextSize(int sp) {
        this.inputTextSize = sp;
        return this;
    }

    /** An android.text.InputType value for the input field (e.g. 129 = text password). */
    public NDialog setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    public NDialog setInputLineColor(int color) {
        this.inputLineColor = color;
        return this;
    }

    public NDialog setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
        return this;
    }

    public NDialog setOnInputListener(OnInputListener listener) {
        this.onInputListener = listener;
        return this;
    }

    /** Builds the dialog: CONFIRM (100) or INPUT (200); any other kind is a confirm dialog. */
    public AlertDialog create(int kind) {
        final boolean input = kind == INPUT;
        int pad = dp(16);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, dp(8));

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(titleColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
            titleView.setGravity(titleCenter ? Gravity.CENTER_HORIZONTAL : Gravity.START);
            body.addView(titleView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        final EditText editText;
        if (input) {
            editText = new EditText(context);
            editText.setTextColor(inputTextColor);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, inputTextSize);
            editText.setHint(inputHintText);
            editText.setHintTextColor(inputHintTextColor);
            if (inputType != -1) {
                editText.setInputType(inputType);
            }
            if (inputLineColor != null) {
                editText.setBackgroundTintList(ColorStateList.valueOf(inputLineColor));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(12);
            body.addView(editText, lp);
        } else {
            editText = null;
            if (!TextUtils.isEmpty(message)) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setTextColor(messageColor);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSize);
                messageView.setGravity(messageCenter ? Gravity.CENTER_HORIZONTAL : Gravity.START);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = dp(12);
                body.addView(messageView, lp);
            }
        }

        DialogInterface.OnClickListener clicks = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                int which = button == DialogInterface.BUTTON_POSITIVE ? 1 : 0;
                if (input) {
                    if (onInputListener != null) {
                        onInputListener.onClick(editText.getText().toString(), which);
                    }
                } else if (onConfirmListener != null) {
                    onConfirmListener.onClick(which);
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(body);
        if (!TextUtils.isEmpty(positiveButtonText)) {
            builder.setPositiveButton(positiveButtonText, clicks);
        }
        if (!TextUtils.isEmpty(negativeButtonText)) {
            builder.setNegativeButton(negativeButtonText, clicks);
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                styleButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveTextColor);
                styleButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeTextColor);
                if (buttonCenter) {
                    centerButtons(dialog);
                }
            }
        });
        return dialog;
    }

    private void styleButton(Button button, int color) {
        if (button != null) {
            button.setTextColor(color);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonSize);
        }
    }

    /** Lets the shown buttons share the button bar equally, their texts centred. */
    private static void centerButtons(AlertDialog dialog) {
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positive == null || !(positive.getParent() instanceof LinearLayout)) {
            return;
        }
        LinearLayout bar = (LinearLayout) positive.getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof Button && child.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
                child.setLayoutParams(lp);
                ((Button) child).setGravity(Gravity.CENTER);
            } else if (!(child instanceof Button)) {
                child.setVisibility(View.GONE);
            }
        }
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
