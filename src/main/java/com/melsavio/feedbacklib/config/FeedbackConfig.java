package com.melsavio.feedbacklib.config;

import android.util.DisplayMetrics;

import com.melsavio.filemanager.FileManagerApplication;

/**
 * Settings of the feedback screen shared with the app-list cache.
 */
public class FeedbackConfig {

    private static final FeedbackConfig instance = new FeedbackConfig();

    public static FeedbackConfig getInstance() {
        return instance;
    }

    /**
     * Dense screens take the larger launcher icons.
     */
    public boolean useHighResIcons() {
        return FileManagerApplication.getAppContext().getResources().getDisplayMetrics().densityDpi
                >= DisplayMetrics.DENSITY_XHIGH;
    }
}
