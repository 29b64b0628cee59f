/*
 * A RecyclerView that lets an optional FocusListener take over how focus enters its children and
 * where directional focus moves next. While any scroll is in progress it registers itself with
 * FocusHelper as the clip view, and it clears that registration when scrolling returns to idle.
 * Without a listener, focus behaves as in a plain RecyclerView.
 */
package com.melsavio.phoenix_one.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.melsavio.focus.FocusHelper;
import com.melsavio.phoenix_one.widget.callback.FocusListener;

public class CZBaseRecyclerView extends RecyclerView {
    private FocusListener focusListener;

    public void setCustomFocusListener(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    public CZBaseRecyclerView(Context context) {
        super(context);
        init();
    }

    public CZBaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CZBaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Both dragging and settling count as non-idle, so the clip view stays set through
                // a fling until the list stops.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    FocusHelper.setClipView(CZBaseRecyclerView.this);
                } else {
                    FocusHelper.clearClipView(CZBaseRecyclerView.this);
                }
            }
        });
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // The && binds tighter than ||, so the listener is tried first, and the default descendant
        // focusing runs only when there is no listener or it returns false.
        return focusListener != null
                && focusListener.requestFocusFromRect(direction, previouslyFocusedRect)
                || super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // The default search runs first. The listener only sees a non-null candidate, so it can
        // replace a target but cannot supply one when the default search finds none. A null
        // redirect keeps the default result.
        View view = super.focusSearch(focused, direction);
        if (focusListener != null) {
            if (view != null) {
                View redirectView = focusListener.findNextFocus(
                        view, focused, direction);
                if (redirectView != null) {
                    return redirectView;
                }
            }
        }
        return view;
    }
}
