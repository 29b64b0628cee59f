/*
 * Registers on the given context for the system shutdown broadcast and, when it arrives, raises a
 * process-wide flag that other code can read.
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Notes that the device is shutting down, so that no dialog is shown any more.
 */
public class ReceiverShutDown extends BroadcastReceiver {
    /**
     * Static and volatile so that readers on any thread see the change without holding this
     * receiver; nothing here sets it back to false.
     */
    public static volatile boolean isShuttingDown = false;

    private Context context;

    public ReceiverShutDown(Context context) {
        this.context = context;
    }

    public Intent register() {
        return context.registerReceiver(this, new IntentFilter(Intent.ACTION_SHUTDOWN));
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            isShuttingDown = true;
        }
    }
}
