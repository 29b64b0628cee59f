/*
 * Horizontal scroll view that takes over touches only when its first child is wider than itself;
 * when the content fits, every gesture goes to the children unchanged.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class LazyHorizontalScrollView extends HorizontalScrollView {

    public LazyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int linWidth = getWidth();
        // Expects a child at index 0, the single child a HorizontalScrollView holds.
        View includedLin = getChildAt(0); 
        int contentWidth = includedLin.getWidth();
        if (contentWidth <= linWidth) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev); 
        } 
    } 
}
