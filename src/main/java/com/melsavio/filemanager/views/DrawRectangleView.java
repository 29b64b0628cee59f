/*
 * Overlay view that paints a translucent blue rectangle between the two corner points last passed
 * to setRect.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DrawRectangleView extends View {
    /**
     * The -1 start values mean there is no rectangle, so onDraw paints nothing until setRect sets
     * all four.
     */
    private int left = -1, top = -1, right = -1, bottom = -1;
    private Paint paint = new Paint();

    public DrawRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.BLUE);
        paint.setAlpha(60);
        if (left >= 0 && top >= 0 && right >= 0 && bottom >= 0) {
            // Corners are ordered first, so a box given in any direction still draws: setRect(50,
            // 80, 10, 20) paints from (10, 20) to (50, 80).
            canvas.drawRect(left > right ? right : left, top > bottom ? bottom : top, left > right ? left : right, top > bottom ? top : bottom, paint);
        }
    }

    public void setRect(int left, int top, int right, int bottom) {
        this.left = left < 0 ? 0 : left;
        this.top = top < 0 ? 0 : top;
        this.right = right < 0 ? 0 : right;
        this.bottom = bottom < 0 ? 0 : bottom;
        invalidate();
    }
}
