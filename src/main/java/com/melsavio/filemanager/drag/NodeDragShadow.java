package com.melsavio.filemanager.drag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.core.FileSystemObject;

/**
 * The picture under the pointer while nodes are dragged: the dragged item's view, with the
 * number of dragged nodes in a badge when there are several. It also sets the mouse pointer
 * (an arrow with a plus while a drop would copy).
 */
public class NodeDragShadow extends View.DragShadowBuilder {
    private final int count;
    private final Point touch;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * x and y are the touch point inside the container; the shadow keeps that point under the
     * pointer. Desktop drags hold the icon by its middle.
     */
    public NodeDragShadow(Activity activity, FileSystemObject item, int count, ViewGroup container,
                          int x, int y, View view, boolean fromDesktop) {
        super(view);
        this.count = count;
        if (fromDesktop || view == null) {
            touch = view == null ? new Point(0, 0) : new Point(view.getWidth() / 2, view.getHeight() / 2);
        } else {
            int[] containerAt = new int[2], viewAt = new int[2];
            container.getLocationOnScreen(containerAt);
            view.getLocationOnScreen(viewAt);
            touch = new Point(Math.max(0, Math.min(view.getWidth(), x + containerAt[0] - viewAt[0])),
                    Math.max(0, Math.min(view.getHeight(), y + containerAt[1] - viewAt[1])));
        }
        badgePaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
        outShadowTouchPoint.set(touch.x, touch.y);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 180);
        super.onDrawShadow(canvas);
        canvas.restore();
        if (count > 1) {
            float radius = Math.min(canvas.getWidth(), canvas.getHeight()) / 6f;
            canvas.drawCircle(canvas.getWidth() - radius, radius, radius, badgePaint);
            textPaint.setTextSize(radius);
            canvas.drawText(String.valueOf(count), canvas.getWidth() - radius, radius * 1.35f, textPaint);
        }
    }

    /**
     * Shows the bitmap as the mouse pointer over the activity's window.
     */
    public static void setPointerIcon(Activity activity, Bitmap bitmap) {
        if (activity != null && bitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            activity.getWindow().getDecorView().setPointerIcon(PointerIcon.create(bitmap, 0, 0));
        }
    }

    /**
     * Sets a system pointer; 0 is the default arrow.
     */
    public static void setPointerType(Activity activity, int type) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            activity.getWindow().getDecorView().setPointerIcon(PointerIcon.getSystemIcon(activity,
                    type == 0 ? PointerIcon.TYPE_ARROW : type));
        }
    }
}
