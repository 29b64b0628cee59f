package com.melsavio.filemanager.misc;

import android.content.Context;
import android.util.Log;

import com.melsavio.filemanager.core.FileSystemObject;

/**
 * Usage events. They are written to the log only; no analytics service is reached. The update
 * check settings keep their defaults: no delay, a check at most once a day, never hidden.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static boolean initialized;

    public static boolean delayUpdateCheck = false;
    public static long updateCheckStartSeconds = 0;
    public static long updateCheckInterval = 24L * 60 * 60 * 1000;

    public static boolean hideUpdateCheck = false;
    public static long hideUpdateCheckUntil = 0;

    public static void init() {
        initialized = true;
        logEvent("AppStart");
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    /**
     * Sends what was logged while offline; the log needs no sending.
     */
    public static void report() {
        Log.i(TAG, "report");
    }

    public static void reportFragmentType(Context context, int type) {
        logEvent("FragmentType:" + type);
    }

    public static void logModeSwitch(int type) {
        logEvent("ModeSwitch:" + type);
    }

    public static void logFileCount(int count) {
        logEvent("DesktopFileCount:" + count);
    }

    public static void logNavigationResize() {
        logEvent("ClassicalNavigationResize");
    }

    public static void onSwitchViewDisabled() {
        logEvent("SwitchViewDisabled");
    }

    public static void trackOperation(Context context, int operationId) {
        logEvent("Operation:" + operationId);
    }

    public static void trackOpen(FileSystemObject folder, FileSystemObject node) {
        logEvent("Open:" + (node == null ? "" : node.getSortType()) + " in " + (folder == null ? "" : folder.getPath()));
    }

    public static void onLeave(FileSystemObject folder, FileSystemObject next) {
        logEvent("Leave:" + (folder == null ? "" : folder.getPath()));
    }

    public static void onItemClick(FileSystemObject node) {
        logEvent("ItemClick:" + node.getSortType());
    }
}
