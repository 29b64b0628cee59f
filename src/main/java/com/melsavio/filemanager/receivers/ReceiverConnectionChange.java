/*
 * Reacts to system connectivity changes on behalf of one ClassicalFragment: it notifies the
 * fragment and then inspects the Wi-Fi and mobile states. register uses the fragment's activity,
 * so the fragment must be attached at that point, and unregister must be given that same activity.
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.misc.Analytics;
import com.melsavio.filemanager.tasks.TaskManager;

/**
 * A broadcast receiver which detects connection changes
 */
public class ReceiverConnectionChange extends BroadcastReceiver {
    ClassicalFragment fragment;
    IntentFilter filter;

    public ReceiverConnectionChange(ClassicalFragment fragment) {
        this.fragment = fragment;
        this.filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public Intent register() {
        return fragment.getActivity().registerReceiver(this, filter);
    }

    public void unregister(Context context) {

        context.unregisterReceiver(this);
    }


    @Override
    public void onReceive(Context context, Intent intent) {



        // The fragment is notified on every broadcast, before and independent of the network
        // checks below.
        fragment.onConnectionChanged();

        final ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // wifi
        final NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Missing network info, for example on a device without that radio, counts as
        // DISCONNECTED, so the comparison below never needs a null check.
        final State wifiState = wifi != null ? wifi.getState() : State.DISCONNECTED;

        // mobile
        final NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        final State mobileState = mobile != null ? mobile.getState() : State.DISCONNECTED;

        // The task manager resumes only when Wi-Fi is down and mobile data is up; every other
        // combination, including both connected, reports analytics instead.
        if (wifiState == State.DISCONNECTED && mobileState == State.CONNECTED) {
            TaskManager.getInstance(context).resume();
        } else
            Analytics.report();
    }
}
