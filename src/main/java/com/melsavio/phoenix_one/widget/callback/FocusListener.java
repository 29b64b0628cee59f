/*
 * Callbacks that supply the next view for focus and accept a focus request arriving from a
 * direction and rectangle.
 */
package com.melsavio.phoenix_one.widget.callback;

import android.graphics.Rect;
import android.view.View;

public interface FocusListener {

    View findNextFocus(View recyclerView, View focused, int direction);

    boolean requestFocusFromRect(int direction, Rect previouslyFocusedRect);
}
