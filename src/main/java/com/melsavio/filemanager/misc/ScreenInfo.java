package com.melsavio.filemanager.misc;

import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.melsavio.filemanager.FileManagerApplication;

/**
 * The size of the screen a context shows on, in pixels, and its density.
 */
public class ScreenInfo {

    /**
     * 1 when the device's smallest screen width is 600 dp or more (large icons), else 0. Read
     * once, when the class loads.
     */
    public static int sizeLevel = FileManagerApplication.getAppContext() == null ? 0
            : FileManagerApplication.getAppContext().getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 1 : 0;

    public final Point size;
    public final float density;
    public final int densityDpi;
    public final int orientation;

    public ScreenInfo(DisplayMetrics metrics, Configuration configuration) {
        size = new Point(metrics.widthPixels, metrics.heightPixels);
        density = metrics.density;
        densityDpi = metrics.densityDpi;
        orientation = configuration.orientation;
    }
}
