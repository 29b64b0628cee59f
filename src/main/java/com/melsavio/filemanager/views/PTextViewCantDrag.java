package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.TextView;

/**
 * A name label that takes no part in drag and drop, so drags over it reach the item and the list
 * under it.
 */
public class PTextViewCantDrag extends TextView {

    public PTextViewCantDrag(Context context) {
        super(context);
    }

    public PTextViewCantDrag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        return false;
    }
}
