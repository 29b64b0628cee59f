/*
 * Subscribes on the launcher to date, clock and time zone broadcasts and, on each one, asks the
 * shown launcher fragment to redraw its shortcut items; unregister must follow a register.
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsavio.launcher.Launcher;
import com.melsavio.launcher.fragment.LauncherFragment;

/**
 * Redraws the desktop's calendar shortcut, whose icon shows the day, when the date changes.
 */
public class ReceiverDateRefresh extends BroadcastReceiver {
    private Launcher launcher;

    public ReceiverDateRefresh(Launcher launcher) {
        this.launcher = launcher;
    }

    public Intent register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        return launcher.registerReceiver(this, filter);
    }

    public void unregister() {
        launcher.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A set clock or a new time zone can change the day too, so every action leads here; while
        // another fragment is shown the broadcast is ignored.
        if (launcher.getCurrentFragment() instanceof LauncherFragment) {
            ((LauncherFragment) launcher.getCurrentFragment()).refreshShortcutItems();
        }
    }
}
