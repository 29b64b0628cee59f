package com.melsavio.phone.callback;

/**
 * Action button of a group label of the network neighbourhood: clears the recent folders. The
 * lists implement it as onRefresh or onClearRecent; the holders call onRefresh.
 */
public interface ClickActionListener {
    default void onRefresh() {
        onClearRecent();
    }

    default void onClearRecent() {
    }
}
