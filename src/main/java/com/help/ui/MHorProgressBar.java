/*
 * Draws a dark-gray rectangle over the whole view, then an orange one from the left edge whose
 * width is the set percentage of the view's width.
 */
package com.help.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar: a dark track and its filled part, in percent.
 */
public class MHorProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public MHorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.DKGRAY);
        fillPaint.setColor(Color.rgb(0xFF, 0xA0, 0x20));
    }

    public void setDurProgress(int percent) {
        progress = percent;
        // invalidate schedules a new onDraw so that the new value shows.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        // For example, a 300 px wide view at 40 is filled from 0 to 120 px; dividing by 100f keeps
        // fractional widths.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), fillPaint);
    }
}
