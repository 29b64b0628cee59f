/*
 * Refreshes a TitleFragment's network display whenever a connectivity, Wi-Fi state or network
 * state broadcast arrives. For each broadcast it queries StatusQuery twice, with codes 1 and 9,
 * and passes the first result to setWifiState and the second to updateNetworkStatus. unregister
 * clears the fragment reference, so an instance is used for one register and unregister pair only.
 */
package com.melsavio.phoenix_one.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.melsavio.phoenix_one.network.StatusQuery;
import com.melsavio.phoenix_one.fragment.TitleFragment;

public class ReceiverConnectionChange extends BroadcastReceiver {
    TitleFragment fragment;
    IntentFilter filter;

    public ReceiverConnectionChange(TitleFragment fragment) {
        this.fragment = fragment;
        // The filter holds three actions, but onReceive does not check which one arrived; each one
        // triggers both queries.
        filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    public Intent register() {
        return fragment.getActivity().registerReceiver(this, filter);
    }

    public void unregister() {
        fragment.getActivity().unregisterReceiver(this);
        fragment = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("devlog", "ReceiverConnectionChange : onReceive: ");
        fragment.setWifiState(StatusQuery.query(context, 1));
        fragment.updateNetworkStatus(StatusQuery.query(context, 9));
    }
}
