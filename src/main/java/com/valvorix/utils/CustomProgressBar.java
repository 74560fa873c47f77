/*
 * Draws, inside the padded content area, a centre disc, a full background ring and a foreground
 * arc that sweeps clockwise from the top, with bold text centred on top. The three colour setters
 * and setProgress only store values and invalidate; setProgress optionally animates the percent up
 * from zero. onDraw recomputes all the geometry from the current size on every pass, so nothing
 * depends on a measured size being known earlier.
 */
package com.valvorix.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring around a filled centre circle that shows a value and a suffix, e.g. "33%".
 */
public class CustomProgressBar extends View {

    private final Paint ringBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();

    /**
     * Swept part of the ring, 0 to 100.
     */
    private float percent = 0;
    private String centerText = "";

    public CustomProgressBar(Context context) {
        // The shorter constructors pass through to the three-argument one, so the paints are set
        // up whichever one is used.
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringBackgroundPaint.setStyle(Paint.Style.STROKE);
        ringBackgroundPaint.setColor(Color.LTGRAY);
        ringForegroundPaint.setStyle(Paint.Style.STROKE);
        ringForegroundPaint.setStrokeCap(Paint.Cap.ROUND);
        ringForegroundPaint.setColor(Color.DKGRAY);
        centerPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setProgressRingForegroundColor(int color) {
        ringForegroundPaint.setColor(color);
        invalidate();
    }

    public void setProgressRingBackgroundColor(int color) {
        ringBackgroundPaint.setColor(color);
        invalidate();
    }

    public void setCenterBackgroundColor(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    /**
     * Sweeps the ring to percent of a full circle and shows centerValue followed by centerSuffix.
     */
    public void setProgress(boolean animate, float percent, int centerValue, String centerSuffix) {
        // The text changes at once, even when the ring animates.
        centerText = centerValue + centerSuffix;
        if (animate) {
            // Animates from 0 to the new percent over one second, not from the previous value;
            // each frame stores the value and redraws.
            ValueAnimator animator = ValueAnimator.ofFloat(0, percent);
            animator.setDuration(1000);
            animator.addUpdateListener(animation -> {
                this.percent = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            this.percent = percent;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // Padding that leaves no content area means nothing is drawn.
        if (size <= 0) {
            return;
        }
        // For a 200px content square the stroke is 20px and the ring radius is 90px, so the
        // stroke's outer edge reaches 100px, the edge of the content area.
        float strokeWidth = size / 10f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - strokeWidth) / 2f;

        ringBackgroundPaint.setStrokeWidth(strokeWidth);
        ringForegroundPaint.setStrokeWidth(strokeWidth);
        ringBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // The disc's radius is the ring's inner edge, 80px in that example, so disc and ring meet
        // with no gap.
        canvas.drawCircle(cx, cy, radius - strokeWidth / 2f, centerPaint);
        canvas.drawCircle(cx, cy, radius, ringBackgroundPaint);
        // Starting at -90 degrees puts the arc's start at the top; percents above 100 are capped
        // at a full circle, and 25 gives a 90 degree sweep.
        canvas.drawArc(ringBounds, -90, 360 * Math.min(percent, 100) / 100f, false, ringForegroundPaint);

        textPaint.setTextSize(size / 4.5f);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // far enough to centre the text vertically on cy.
        canvas.drawText(centerText, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
