package com.melsavio.phoenix_one.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether a network of one ConnectivityManager type is connected; ReceiverConnectionChange
 * asks for 1 (Wi-Fi) and 9 (Ethernet).
 */
public class StatusQuery {

    public static boolean query(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getNetworkInfo(type);
        return info != null && info.isConnected();
    }
}
