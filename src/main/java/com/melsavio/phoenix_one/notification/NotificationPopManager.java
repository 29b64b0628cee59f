package com.melsavio.phoenix_one.notification;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * Notification listener that broadcasts the number of active notifications as
 * "cz_notification_count_changed" with the extra "current_notification_count", which
 * NotificationReceiver hands to the title bar's notification dot.
 */
public class NotificationPopManager extends NotificationListenerService {

    @Override
    public void onListenerConnected() {
        broadcastCount();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        broadcastCount();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        broadcastCount();
    }

    private void broadcastCount() {
        StatusBarNotification[] active = getActiveNotifications();
        Intent intent = new Intent("cz_notification_count_changed").setPackage(getPackageName());
        intent.putExtra("current_notification_count", active == null ? 0 : active.length);
        sendBroadcast(intent);
    }
}
