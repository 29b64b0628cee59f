// Stand-in for the Phoenix OS mouse-cursor service com.pointer.cursor (no registry serves it):
// sets the pointer icon of the activity's window with View.setPointerIcon (API 24 and later).
package com.pointer.cursor;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.PointerIcon;
import android.view.View;

public class CursorManager {
    /** The cursor the code asks for over a splitter that can be dragged sideways. */
    public static final int CURSOR_RESIZE_HORIZONTAL = 1;

    private static final CursorManager INSTANCE = new CursorManager();

    public static CursorManager getInstance() {
        return INSTANCE;
    }

    /** Shows cursor type 1 (a left-right resize arrow) over the context's window. */
    public void setCursor(Context context, int type) {
        View root = rootView(context);
        if (root == null || Build.VERSION.SDK_INT < 24) return;
        int icon = type == CURSOR_RESIZE_HORIZONTAL
                ? PointerIcon.TYPE_HORIZONTAL_DOUBLE_ARROW : PointerIcon.TYPE_DEFAULT;
        root.setPointerIcon(PointerIcon.getSystemIcon(context, icon));
    }

    /** Gives the window back its default cursor. */
    public void resetCursor(Context context) {
        View root = rootView(context);
        if (root == null || Build.VERSION.SDK_INT < 24) return;
        root.setPointerIcon(null);
    }

    private static View rootView(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity) || ((Activity) context).getWindow() == null) return null;
        return ((Activity) context).getWindow().getDecorView();
    }
}
