/*
 * Draws a grey full ring, then a coloured arc over it whose sweep is the progress share of 360
 * degrees, and the percentage text centred inside.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100), the percentage in its
 * middle.
 */
public class DonutProgress extends View {
    /**
     * Always within 0 to 100 once set through setProgress.
     */
    private int progress;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the smaller side, at least 2 pixels; a 200 by 100 view gives
        // 10.
        float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 10f);
        ringPaint.setStrokeWidth(stroke);
        // The inset keeps the stroke, which is centred on the arc's path, inside the view.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        ringPaint.setColor(Color.LTGRAY);
        // The grey track is drawn first, so the coloured arc paints over it.
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        // Angle -90 is the top; 25 percent sweeps 90 degrees clockwise to the right side.
        canvas.drawArc(bounds, -90, 360f * progress / 100, false, ringPaint);
        textPaint.setTextSize(Math.min(getWidth(), getHeight()) / 4f);
        // Ascent is negative, so subtracting half of ascent plus descent puts the text's middle on
        // the view's centre line.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
