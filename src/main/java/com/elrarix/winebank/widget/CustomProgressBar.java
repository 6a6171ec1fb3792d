/*
 * Draws a horizontal pill-shaped bar: a pale track over the whole padded area, then a red fill
 * from the left that covers curProgress/maxProgress of the track, capped at the full width. The
 * setters only store the value and invalidate, so the next draw picks it up.
 */
package com.elrarix.winebank.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 秒杀已售进度条：圆角底条上画出当前进度
 */
public class CustomProgressBar extends View {

    private int maxProgress = 100;
    private int curProgress;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(0xFFF5C6C5);
        progressPaint.setColor(0xFFE53935);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setCurProgress(int curProgress) {
        this.curProgress = curProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A radius of half the height gives fully rounded ends.
        float radius = height / 2;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        canvas.drawRoundRect(rect, radius, radius, bgPaint);
        if (maxProgress > 0 && curProgress > 0) {
            // Example: 30 of 100 on a 200 px track fills 60 px, and 150 of 100 is capped at the
            // full width; zero or negative values draw only the track.
            float ratio = Math.min(1f, (float) curProgress / maxProgress);
            // Reuses the same rect and changes only its right edge, so the fill shares the track's
            // top, bottom and rounding.
            rect.right = getPaddingLeft() + width * ratio;
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
