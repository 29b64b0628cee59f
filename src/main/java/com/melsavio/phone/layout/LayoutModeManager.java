package com.melsavio.phone.layout;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The layout of each folder, stored by folder URL: 1 detail, 2 grid, 3 list, 4 double line.
 * Folders never set show as a list.
 */
public class LayoutModeManager {

    public static final int DEFAULT_MODE = 3;

    private static LayoutModeManager instance;

    private SharedPreferences prefs;

    private LayoutModeManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("phone_layout_mode", Context.MODE_PRIVATE);
    }

    public static synchronized LayoutModeManager getInstance(Context context) {
        if (instance == null) {
            instance = new LayoutModeManager(context);
        }
        return instance;
    }

    public int getLayoutMode(String url) {
        return prefs.getInt(String.valueOf(url), DEFAULT_MODE);
    }

    public int getViewMode(String url) {
        return getLayoutMode(url);
    }

    public void setLayoutMode(String url, int mode) {
        prefs.edit().putInt(String.valueOf(url), mode).apply();
    }
}
