package com.melsavio.filemanager.misc;

import android.content.Context;

/**
 * Keeps the application context for code that runs before the application is set up (views
 * inflated by tools).
 */
public class ContextUtils {
    private static Context context;

    public static void init(Context c) {
        if (context == null && c != null) {
            context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        }
    }

    public static Context getContext() {
        return context;
    }
}
