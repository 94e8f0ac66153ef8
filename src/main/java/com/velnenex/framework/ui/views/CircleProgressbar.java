/*
 * Custom view that draws a full background ring and, over it, an arc of progress / maxProgress of
 * 360 degrees. Each setter stores its value and calls invalidate, so onDraw repaints with the new
 * state. The ring fills the view's bounds, so only a square size gives a true circle.
 */
package com.velnenex.framework.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top in proportion to progress / maxProgress.
 */
public class CircleProgressbar extends View {
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float maxProgress = 100f;
    private float progress;

    public CircleProgressbar(Context context) {
        this(context, null);
    }

    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 6dp converted to pixels (for example 18px at density 3), and both paints
        // share it.
        float stroke = 6 * context.getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        backPaint.setColor(0xFFEEEEEE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFF7A9A);
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public void setProgress(float progress) {
        // Clamps to [0, maxProgress]: 150 with a max of 100 becomes 100, and -5 becomes 0.
        // Changing maxProgress later does not re-clamp the stored progress.
        this.progress = Math.max(0f, Math.min(progress, maxProgress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setBackgroundCircleColor(int color) {
        backPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = progressPaint.getStrokeWidth() / 2;
        // The oval is inset by half the stroke, so the stroke, which is centred on the path, stays
        // inside the view.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, backPaint);
        // A zero or negative max skips the progress arc, avoiding division by a zero max.
        if (maxProgress > 0) {
            // -90 degrees starts the arc at the top; the sweep is 360 * progress / max, so 25 of
            // 100 gives 90 degrees, a quarter ring.
            canvas.drawArc(oval, -90, 360f * progress / maxProgress, false, progressPaint);
        }
    }
}
