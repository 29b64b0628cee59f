package com.melsavio.phone.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.melsavio.filemanager.dragdrop.ViewPair;
import com.melsavio.filemanager.model.IdViewPair;
import com.melsavio.phone.fragment.BaseContentFragment;

/**
 * RecyclerView of the content panes. It hands keys to an OnKeyEventListener, taps and long
 * presses on rows to the content fragment, and with a column width fits its grid spans to its
 * width.
 */
public class PRecyclerView extends RecyclerView {

    /**
     * Key roles of the content lists; each returns true when it used the key.
     */
    public interface OnKeyEventListener {
        boolean onDirectionKey(int direction);

        boolean onEnterKey();

        boolean onDeleteKey();

        boolean onBackKey();

        boolean onSpaceKey();
    }

    private OnKeyEventListener keyListener;
    private BaseContentFragment fragment;
    private int columnWidth;

    public PRecyclerView(Context context) {
        super(context);
    }

    public PRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sends taps and long presses on rows that have no click listener of their own to the
     * fragment.
     */
    public void init(Context context, BaseContentFragment fragment) {
        this.fragment = fragment;
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                if (child != null && !child.hasOnClickListeners() && PRecyclerView.this.fragment != null) {
                    PRecyclerView.this.fragment.onItemClick(child, getChildAdapterPosition(child));
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                if (child != null && PRecyclerView.this.fragment != null) {
                    PRecyclerView.this.fragment.onItemLongClick(child, getChildAdapterPosition(child));
                }
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                detector.onTouchEvent(e);
                return false;
            }
        });
    }

    public void setCZOnKeyEventListener(OnKeyEventListener listener) {
        keyListener = listener;
    }

    /**
     * Arrows move, Enter starts multi-select, Forward-Del deletes or toggles, Back and Escape
     * cancel, Space and Del toggle multi-select. A key the listener does not use goes on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyListener != null) {
            boolean used;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    used = keyListener.onDirectionKey(View.FOCUS_UP);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    used = keyListener.onDirectionKey(View.FOCUS_DOWN);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    used = keyListener.onDirectionKey(View.FOCUS_LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    used = keyListener.onDirectionKey(View.FOCUS_RIGHT);
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    used = keyListener.onEnterKey();
                    break;
                case KeyEvent.KEYCODE_FORWARD_DEL:
                    used = keyListener.onDeleteKey();
                    break;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    used = keyListener.onBackKey();
                    break;
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_DEL:
                    used = keyListener.onSpaceKey();
                    break;
                default:
                    used = false;
            }
            if (used) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With a positive width, a grid gets as many spans as columns of that width fit.
     */
    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0 && getLayoutManager() instanceof GridLayoutManager && getMeasuredWidth() > 0) {
            GridLayoutManager manager = (GridLayoutManager) getLayoutManager();
            int spans = Math.max(1, getMeasuredWidth() / columnWidth);
            if (manager.getSpanCount() > 1 && manager.getSpanCount() != spans) {
                manager.setSpanCount(spans);
            }
        }
    }

    /**
     * The adapter position and view of the row under the point, or null.
     */
    public IdViewPair findItemAt(float x, float y) {
        View child = findChildViewUnder(x, y);
        return child == null ? null : new IdViewPair(getChildAdapterPosition(child), child);
    }

    public ViewPair findViewPairAt(float x, float y) {
        View child = findChildViewUnder(x, y);
        return child == null ? null : new ViewPair(getChildAdapterPosition(child), child);
    }
}
