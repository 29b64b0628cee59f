/*
 * Contract for a view that accepts one listener of type T and exposes its hosting Activity.
 */
package com.melsavio.phoenix_one.contract;

import android.app.Activity;

public interface ActivityCallback<T> {
    void register(T listener);

    Activity getActivity2();
}
