package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroller that tells its listener whether content lies beyond its left and right
 * edges, so fades can mark the hidden part.
 */
public class PHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollToEdgeListener {
        void hideLeftGradient();

        void hideRightGradient();

        void showLeftGradient();

        void showRightGradient();
    }

    private OnScrollToEdgeListener edgeListener;

    public PHorizontalScrollView(Context context) {
        super(context);
    }

    public PHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollToEdgeListener(OnScrollToEdgeListener listener) {
        this.edgeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        checkEdges();
    }

    /**
     * Shows a fade on each side that has hidden content and hides it otherwise.
     */
    public void checkEdges() {
        if (edgeListener == null) {
            return;
        }
        View child = getChildAt(0);
        int hiddenRight = child == null ? 0 : child.getRight() - getWidth() - getScrollX();
        if (getScrollX() > 0) {
            edgeListener.showLeftGradient();
        } else {
            edgeListener.hideLeftGradient();
        }
        if (hiddenRight > 0) {
            edgeListener.showRightGradient();
        } else {
            edgeListener.hideRightGradient();
        }
    }
}
