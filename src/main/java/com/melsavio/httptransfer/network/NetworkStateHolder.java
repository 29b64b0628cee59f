/*
 * Wraps one NetworkInfo.State value in a mutable public field so it can be passed around as an
 * object.
 */
package com.melsavio.httptransfer.network;

import android.net.NetworkInfo;

public class NetworkStateHolder {

    public NetworkInfo.State state;

    public NetworkStateHolder(NetworkInfo.State state) {
        this.state = state;
    }
}
