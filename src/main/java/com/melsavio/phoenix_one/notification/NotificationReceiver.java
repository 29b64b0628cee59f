/*
 * Forwards broadcasts with the action "cz_notification_count_changed" to a TitleFragment as a
 * notification count. register and unregister go through the fragment's activity. unregister also
 * drops the fragment reference, so an instance cannot be registered again after it.
 */
package com.melsavio.phoenix_one.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsavio.phoenix_one.fragment.TitleFragment;

public class NotificationReceiver extends BroadcastReceiver {
    TitleFragment fragment;
    IntentFilter filter;

    public NotificationReceiver(TitleFragment fragment) {
        this.fragment = fragment;
        filter = new IntentFilter("cz_notification_count_changed");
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
        if ("cz_notification_count_changed".equals(intent.getAction())) {
            // An intent without the "current_notification_count" extra sets the count to 0.
            int currentCount = intent.getIntExtra("current_notification_count", 0);
            fragment.setNotificationCount(currentCount);
        }
    }
}
