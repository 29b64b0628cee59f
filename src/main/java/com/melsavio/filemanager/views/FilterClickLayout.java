/*
 * Container layout whose separator between panes can be dragged. On a touch down,
 * onInterceptTouchEvent first offers the event to the activity's current fragment, then claims the
 * gesture if it lands on the separator. onTouchEvent then reports start, move and end to a
 * DragCallback, following only the pointer that began the drag. onSizeChanged passes the current
 * fragment the width left over after the smallest content width.
 */
package com.melsavio.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melsavio.filemanager.activities.ActivityWithTmp;
import com.melsavio.filemanager.callbacks.DragCallback;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.launcher.Launcher;

public class FilterClickLayout extends LinearLayout {

    DragCallback listener;
    Context context;
    View separatorView;
    /**
     * Extra pixels added on each side of the separator to widen its touch area.
     */
    int dragOffset;
    /**
     * Id of the pointer that began the drag, and -1 before any drag has started.
     */
    int activePointerId = -1;

    public FilterClickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        dragOffset = context.getResources().getDimensionPixelSize(R.dimen.nav_content_sep_drag_offset);
    }

    public void setListener(DragCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (context instanceof ActivityWithTmp) {
                // If the fragment reports that it handled the down event, this layout takes the
                // whole gesture and its children never see it.
                if (((ActivityWithTmp) context).currentFragment.handleTouch(motionEvent))
                    return true;
            }

            // Looked up lazily on the first down, among this layout's descendants.
            if (separatorView == null) {
                separatorView = findViewById(R.id.nav_content_sep);
            }
            // Returning true routes the rest of the gesture to onTouchEvent instead of to the
            // children.
            if (isTouchOnSeparator(motionEvent)) {
                return true;
            }
        }
        return false;
    }

    protected boolean isTouchOnSeparator(MotionEvent motionEvent) {
        if (separatorView != null) {
            int[] location = new int[2];
            // The screen location is compared with getRawX and getRawY below, so both sides of the
            // test use screen coordinates.
            separatorView.getLocationOnScreen(location);

            // Widen the separator's hit area horizontally by the drag offset
            Rect bounds = new Rect(location[0],
                    location[1],
                    location[0] + separatorView.getWidth(),
                    location[1] + separatorView.getHeight());
            // For a separator at screen x 300 that is 2 px wide, an offset of 10 accepts x from
            // 290 up to, but not including, 312, over the separator's full height.
            bounds.left -= dragOffset;
            bounds.right += dragOffset;

            if (bounds.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: a width of 1000 with a smallest_content of 400 reports 600. Contexts that are a
        // Launcher are skipped.
        int navContentWidth = w - getResources().getDimensionPixelSize(R.dimen.smallest_content);
        if (context instanceof ActivityWithTmp
                && !(context instanceof Launcher)) {
            ((ActivityWithTmp) context).currentFragment.onWidthChanged(navContentWidth);
        }
    }

    int getPointerId(MotionEvent motionEvent) {
        // Id of the pointer this event is about, used to ignore extra fingers during a drag.
        return MotionEventCompat.getPointerId(motionEvent, MotionEventCompat.getActionIndex(motionEvent));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean result = false;
        if (listener != null) {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    if (isTouchOnSeparator(motionEvent)) {
                        result = true;
                        // Unlike the hit test, the callback receives coordinates relative to this
                        // layout.
                        listener.onDragStart(motionEvent.getX(), motionEvent.getY(),
                                getId());
                        activePointerId = getPointerId(motionEvent);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP: {
                    // Up events are always consumed, but only the drag's own pointer ends the
                    // drag, so lifting a second finger leaves it running.
                    result = true;
                    if (activePointerId == getPointerId(motionEvent)) {
                        listener.onDragEnd(motionEvent.getX(), motionEvent.getY(), getId());
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    result = true;

                    // For a move, the action index is 0, so move events are reported only while
                    // the drag's pointer is the first pointer in the event.
                    if (activePointerId == getPointerId(motionEvent)) {
                        listener.onDragMove(motionEvent.getX(), motionEvent.getY(), getId());
                    }
                    break;
                }
            }
        }
        return result;
    }
}
