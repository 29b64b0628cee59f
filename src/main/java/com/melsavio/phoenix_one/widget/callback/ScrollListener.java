/*
 * Callback told the index of the page that is now current.
 */
package com.melsavio.phoenix_one.widget.callback;

public interface ScrollListener {
    void onPageChanged(int index);
}
