/*
 * Startup navigation used when the activity supplied no file path. It opens the fragment's
 * pendingNode if one is set, and otherwise reloads the navigator's root.
 */
package com.melsavio.phoenix_one.fragment;

final class PendingNodeRunnable implements Runnable {

    private final PhoenixOneFragment fragment;

    private PendingNodeRunnable(PhoenixOneFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(PhoenixOneFragment fragment){
        return new PendingNodeRunnable(fragment);
    }

    @Override
    public void run() {
        if (fragment.pendingNode != null) {
            fragment.navigator.navigateTo(fragment.pendingNode, true);
        } else {
            fragment.navigator.reloadRoot(true);
        }
    }
}
