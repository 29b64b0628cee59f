/*
 * Holds one shared Runnable whose run calls TitleFragment.refreshAll, so callers pass the same
 * instance every time.
 */
package com.melsavio.phoenix_one.fragment;

final class TitleUpdateTask implements Runnable {
    private static final TitleUpdateTask INSTANCE = new TitleUpdateTask();

    private TitleUpdateTask() {
    }

    public static Runnable get() {
        return INSTANCE;
    }

    @Override
    public void run() {
        TitleFragment.refreshAll();
    }
}
