/* Stand-in for f2prateek's com.f2prateek.progressbutton.ProgressButton: a round view that draws its progress as a pie, or a turning arc while animating. */
package com.f2prateek.progressbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress indicator: a ring with a pie filled to progress / max, clockwise from the top.
 * While animating (progress unknown) a quarter arc turns around the ring instead, one turn a
 * second.
 */
public class ProgressButton extends View {

    private static final long TURN_MILLIS = 1000;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress = 0;
    private boolean animating = false;
    private long animationStart;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ring and pie colors are fixed here and no custom attributes are read from attrs,
        // unlike the library's ProgressButton, which takes settings such as its colors from its
        // own XML attributes.
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.GRAY);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        if (max <= 0) {
            throw new IllegalArgumentException("Max (" + max + ") must be > 0");
        }
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * @param progress from 0 to {@link #getMax()}
     */
    public void setProgress(int progress) {
        if (progress > max || progress < 0) {
            throw new IllegalArgumentException("Progress (" + progress + ") must be between 0 and " + max);
        }
        this.progress = progress;
        invalidate();
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimating() {
        if (!animating) {
            animating = true;
            animationStart = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void stopAnimating() {
        if (animating) {
            animating = false;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = Math.max(1f, size / 16f);
        ringPaint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left + stroke / 2f, top + stroke / 2f, left + size - stroke / 2f, top + size - stroke / 2f);
        canvas.drawOval(bounds, ringPaint);
        if (animating) {
            float turned = ((SystemClock.uptimeMillis() - animationStart) % TURN_MILLIS) * 360f / TURN_MILLIS;
            canvas.drawArc(bounds, turned - 90f, 90f, true, progressPaint);
            postInvalidateOnAnimation();
        } else if (progress > 0) {
            canvas.drawArc(bounds, -90f, 360f * progress / max, true, progressPaint);
        }
    }
}
