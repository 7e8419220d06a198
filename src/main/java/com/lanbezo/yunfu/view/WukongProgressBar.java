/*
 * Ring-shaped progress view that strokes an orange arc starting at the top of the circle and
 * sweeping clockwise by the progress value in degrees.
 */
package com.lanbezo.yunfu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class WukongProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public WukongProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(0xffff985b);
    }

    // degrees of the circle, 0..360
    public void setProgress(int progress) {
        // Values are not clamped: 180 draws a half circle, and 360 or more draws the full ring.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half of the 8-pixel stroke, so the stroke stays inside the view's
        // bounds.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Canvas angles grow clockwise from three o'clock, so -90 is the top. Passing false draws
        // an open arc with no lines to the centre.
        canvas.drawArc(oval, -90, progress, false, paint);
    }
}
