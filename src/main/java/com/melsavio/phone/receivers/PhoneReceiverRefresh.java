/*
 * Listens on two channels: the app-local broadcast helper for refresh requests, and a receiver
 * registered on the context for the global refresh and media-service actions. Any accepted
 * broadcast makes the BrowserController reload its current node. The registered flag makes a
 * repeated register or unregister return at once, so the two calls must alternate to take effect.
 */
package com.melsavio.phone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.receivers.BroadcastHelper;
import com.melsavio.phone.browser.BrowserController;

/**
 * Reloads the folder on show when a file task or the media service reports changes: the local
 * refresh broadcast for that folder (or "#" for any), and the app's global refresh broadcasts.
 */
public class PhoneReceiverRefresh extends BroadcastReceiver {

    private Context context;
    private BrowserController browser;
    private boolean registered;

    public PhoneReceiverRefresh(Context context, BrowserController browser) {
        this.context = context;
        this.browser = browser;
    }

    public void register() {
        if (registered) {
            return;
        }
        BroadcastHelper.registerLocal(this, new IntentFilter("INTENT_ACTION_LOCAL_REFRESH"));
        IntentFilter filter = new IntentFilter("INTENT:ACTION:REFRESH");
        filter.addAction("INTENT_ACTION_REFRESH_BY_MEDIA_DB_SERVICE");
        context.registerReceiver(this, filter);
        registered = true;
    }

    public void unregister() {
        if (!registered) {
            return;
        }
        BroadcastHelper.unregisterLocal(this);
        context.unregisterReceiver(this);
        registered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no browser or no node on show there is nothing to reload, so the broadcast is
        // dropped.
        FileSystemObject current = browser == null ? null : browser.getCurrentNode();
        if (current == null) {
            return;
        }
        if ("INTENT_ACTION_LOCAL_REFRESH".equals(intent.getAction())) {
            String uri = intent.getStringExtra("REFRESH_URI_KEY");
            // A local refresh passes only when its URI is "#" or equals the current node's URL or
            // path. A missing extra is null and matches none, so it returns here. Global actions
            // skip this test and always reload.
            if (!"#".equals(uri) && !current.getUrl().equals(uri) && !current.getPath().equals(uri)) {
                return;
            }
        }
        browser.reload(false);
    }
}
