package com.melsavio.phone.callback;

/**
 * Action button of a group label of the network neighbourhood: clears the recent folders.
 */
public interface ClickActionListener {
    void onRefresh();
}
