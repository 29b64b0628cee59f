/*
 * Adds to a RelativeLayout the same optional FocusListener hooks as the recycler view: the
 * listener may claim focus when it enters the layout, and it may redirect the result of a
 * directional focus search. Each focus hook writes a debug log line. When no listener is set,
 * every hook falls back to RelativeLayout's own behaviour.
 */
package com.melsavio.phoenix_one.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.phoenix_one.widget.callback.FocusListener;

public class CZBaseRelativeLayout extends RelativeLayout {

    public static final String TAG = CZBaseRelativeLayout.class.getName();
    FocusListener focusListener;

    public CZBaseRelativeLayout(Context context) {
        super(context);
    }

    public CZBaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CZBaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        LogUtils.d(TAG, "onRequestFocusInDescendants");
        // The listener gets the first chance to place focus; the default descendant search runs
        // only if the listener is absent or returns false.
        return focusListener != null
                && focusListener.requestFocusFromRect(direction, previouslyFocusedRect)
                || super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        LogUtils.d(TAG, "requestChildFocus");
        // Overridden only to log; focus handling is unchanged.
        super.requestChildFocus(child, focused);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        LogUtils.d(TAG, "focusSearch");
        View view = super.focusSearch(focused, direction);
        // A null default result is returned as is, without asking the listener.
        if (focusListener != null && view != null) {
            View redirectView = focusListener.findNextFocus(view, focused, direction);
            if (redirectView != null) return redirectView;
        }
        return view;
    }
    public void setCustomFocusListener(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

}
