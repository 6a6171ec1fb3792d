// Stands in for cn.iwgang.countdownview.CountdownView: a text view that shows the time left
// ("HH:MM:SS", with "N天 " in front when a day or more is left), counts down once a second on
// the main looper after start(millis), and tells its OnCountdownEndListener when it reaches 0.
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class CountdownView extends TextView {

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    private static final long SECOND = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCountdownEndListener onCountdownEndListener;
    /** SystemClock.elapsedRealtime() at which the countdown ends; 0 when not counting. */
    private long endTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                endTime = 0;
                show(0);
                if (onCountdownEndListener != null) {
                    onCountdownEndListener.onEnd(CountdownView.this);
                }
                return;
            }
            show(left);
            // Next tick when the shown second changes.
            long delay = left % SECOND;
            handler.postDelayed(this, delay == 0 ? SECOND : delay);
        }
    };

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        show(0);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        this.onCountdownEndListener = listener;
    }

    /** Starts (or restarts) counting down from millis; a time of 0 or less just shows 00:00:00. */
    public void start(long millis) {
        handler.removeCallbacks(tick);
        if (millis <= 0) {
            endTime = 0;
            show(0);
            return;
        }
        endTime = SystemClock.elapsedRealtime() + millis;
        show(millis);
        long delay = millis % SECOND;
        handler.postDelayed(tick, delay == 0 ? SECOND : delay);
    }

    private void show(long millis) {
        // Rounded up, so the last second shows 00:00:01 until it is over.
        long seconds = (millis + SECOND - 1) / SECOND;
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        String text = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        setText(days > 0 ? days + "天 " + text : text);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (endTime != 0) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
