package com.melsavio.phone.callback;

/**
 * A layout manager that knows which layout its rows use.
 */
public interface LayoutProvider {
    int getViewType();

    default int getLayoutMode() {
        return getViewType();
    }
}
