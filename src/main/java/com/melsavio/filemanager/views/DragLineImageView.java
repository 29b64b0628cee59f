/*
 * Image view used as a drag handle. Down, move and up touches are forwarded to a DragCallback with
 * raw screen coordinates and this view's id, and the callback does the actual dragging. When
 * DeviceUtils reports hover support, the pointer cursor changes while it is over the handle and is
 * reset when it leaves.
 */
package com.melsavio.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melsavio.filemanager.callbacks.DragCallback;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.pointer.cursor.CursorManager;

public class DragLineImageView extends ImageView implements View.OnHoverListener {

    Context context;
    DragCallback dragLineListener;

    public DragLineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnHoverListener(this);
    }

    public void setDragLineListener(DragCallback dragLineListener) {
        this.dragLineListener = dragLineListener;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Stays false when no callback is set, or for other actions such as cancel, so those
        // events are not consumed here.
        boolean result = false;
        if (dragLineListener != null) {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    result = true;
                    // Raw coordinates are screen-relative and do not depend on where the handle
                    // currently sits. The id lets one callback tell several handles apart.
                    dragLineListener.onDragStart(motionEvent.getRawX(), motionEvent.getRawY(),
                            getId());
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    result = true;
                    dragLineListener.onDragEnd(motionEvent.getRawX(), motionEvent.getRawY(),
                            getId());
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    result = true;
                    dragLineListener.onDragMove(motionEvent.getRawX(), motionEvent.getRawY(),
                            getId());
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        // onHover returns false in every case, so hover events still reach the view's normal hover
        // handling.
        if (DeviceUtils.isHoverEnabled())
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_EXIT:
                    CursorManager.getInstance().resetCursor(context);
                    break;
                case MotionEvent.ACTION_HOVER_ENTER:
                    CursorManager.getInstance().setCursor(context, 1);
                    break;
                default:
                    break;
            }
        return false;
    }

}
