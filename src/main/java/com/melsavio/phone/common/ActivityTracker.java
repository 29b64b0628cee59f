package com.melsavio.phone.common;

/**
 * Counts the MainActivity instances alive, so other parts can tell whether the main screen is
 * up.
 */
public class ActivityTracker {

    private static int mainActivities;

    public static synchronized void onMainCreated() {
        mainActivities++;
    }

    public static synchronized void onMainDestroyed() {
        if (mainActivities > 0) {
            mainActivities--;
        }
    }

    public static synchronized boolean isMainAlive() {
        return mainActivities > 0;
    }
}
