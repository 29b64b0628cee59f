package com.melsavio.filepreview.image;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.melsavio.filepreview.OverScrollHandler;
import com.melsavio.filepreview.Previewer;

/**
 * Shows an image scaled to fit. The whole image is in view, so a drag or a mouse wheel turn on it
 * scrolls past its edge: that is passed on to the OverScrollHandler, which may turn the page.
 */
public class ScrollableImageView extends ImageView implements Previewer {
    private OverScrollHandler overScrollHandler;
    private final GestureDetector detector;

    public ScrollableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return overScrollHandler != null;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                overScroll(distanceX, distanceY);
                return true;
            }
        });
    }

    public void setOnOverScrollHandler(OverScrollHandler handler) {
        this.overScrollHandler = handler;
    }

    /**
     * True while an animated drawable runs; a still image never plays.
     */
    public boolean isPlaying() {
        Drawable drawable = getDrawable();
        return drawable instanceof Animatable && ((Animatable) drawable).isRunning();
    }

    /**
     * Positive distances scroll towards the bottom or the right, as GestureDetector gives them.
     */
    private void overScroll(float distanceX, float distanceY) {
        if (overScrollHandler == null) {
            return;
        }
        overScrollHandler.onOverScroll(getScrollX(), getScrollY());
        if (Math.abs(distanceY) > Math.abs(distanceX)) {
            if (distanceY < 0) {
                overScrollHandler.onOverScrollTop();
            } else {
                overScrollHandler.onOverScrollBottom();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // A wheel turned up gives a positive value and scrolls towards the top.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0
                && event.getAction() == MotionEvent.ACTION_SCROLL && overScrollHandler != null) {
            overScroll(0, -event.getAxisValue(MotionEvent.AXIS_VSCROLL));
            return true;
        }
        return super.onGenericMotionEvent(event);
    }
}
