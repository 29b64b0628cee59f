package com.melsavio.filemanager.settings;

import android.content.Context;

import com.melsavio.filemanager.misc.PreferenceUtils;

/**
 * The view mode chosen per folder: 1 grid, 2 list (details), 3 simple list, 0 none chosen.
 */
public class ViewModePrefs {
    private static final String KEY_PREFIX = "KEY:VIEW:MODE:";
    private static final String[] NAMES = {"", "GRID", "LIST", "SIMPLE_LIST"};
    private static ViewModePrefs instance;

    private final Context context;

    private ViewModePrefs(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ViewModePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new ViewModePrefs(context);
        }
        return instance;
    }

    public int getViewMode(String location) {
        return PreferenceUtils.getInt(context, KEY_PREFIX + location, 0);
    }

    /**
     * The chosen mode as the name of ToolBarView.ViewMode ("GRID", "LIST", "SIMPLE_LIST"), "" when
     * none was chosen.
     */
    public String getViewModeName(String location) {
        int mode = getViewMode(location);
        return mode >= 0 && mode < NAMES.length ? NAMES[mode] : "";
    }

    public void setViewMode(String location, int mode) {
        PreferenceUtils.putInt(context, KEY_PREFIX + location, mode);
    }
}
