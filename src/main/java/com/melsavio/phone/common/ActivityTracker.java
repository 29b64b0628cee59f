package com.melsavio.phone.common;

/**
 * Counts the MainActivity instances alive: MainActivity reports its start and its end.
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
}
