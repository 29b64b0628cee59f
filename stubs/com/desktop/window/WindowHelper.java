// Stand-in for the Phoenix OS window API that the code imports as com.desktop.window.WindowHelper
// and com.d.a.b_2 (a platform piece, not served): off Phoenix OS there is no window caption to
// take a toolbar or header, so isSupported answers false and the window flags are only kept.
package com.desktop.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.pointer.cursor.CursorManager;

import java.util.Map;
import java.util.WeakHashMap;

public class WindowHelper {
    private static final WindowHelper INSTANCE = new WindowHelper();

    private final Map<Activity, Integer> windowFlags = new WeakHashMap<>();

    public static WindowHelper getInstance() {
        return INSTANCE;
    }

    /** Whether the activity's window has a Phoenix OS caption. */
    public boolean isSupported(Activity activity) {
        return false;
    }

    public int getWindowFlags(Activity activity) {
        Integer flags = windowFlags.get(activity);
        return flags == null ? 0 : flags;
    }

    public void setWindowFlags(Activity activity, int flags) {
        windowFlags.put(activity, flags);
    }

    /** Phoenix OS shows the view in the window caption; there is none here. */
    public void setToolbar(Activity activity, View toolbar) {
    }

    /** Phoenix OS paints the window caption with it; there is none here. */
    public void setHeaderBackground(Activity activity, Drawable background) {
    }

    public void setCursor(Context context, int type) {
        CursorManager.getInstance().setCursor(context, type);
    }

    public void resetCursor(Context context) {
        CursorManager.getInstance().resetCursor(context);
    }
}
