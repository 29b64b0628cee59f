/*
 * Each package added, removed or replaced broadcast reloads the secondary panel, but only while
 * that panel shows a TvSecondPage. register() subscribes it on the stored context, and
 * unregister() must later be called on the same receiver.
 */
package com.melsavio.television.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsavio.filemanager.callbacks.PanelProvider;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.phone.browser.BrowserController;
import com.melsavio.phone.fragment.BaseContentFragment;
import com.melsavio.television.model.TvSecondPage;

/**
 * Lists the TV page on show again, with its app tiles, when an app is installed, removed or
 * replaced.
 */
public class TVReceiverPackageChange extends BroadcastReceiver {
    private Context context;
    private BaseContentFragment fragment;

    public TVReceiverPackageChange(Context context, BaseContentFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public Intent register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data Uri, so a filter without this scheme would
        // match none of them.
        filter.addDataScheme("package");
        return context.registerReceiver(this, filter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constructor's context is checked, not the broadcast's, because that is the one that
        // supplies the panels; a detached fragment makes the broadcast a no-op.
        if (!fragment.isAdded() || !(this.context instanceof PanelProvider)) {
            return;
        }
        BrowserController navigator = ((PanelProvider) this.context).getSecondaryPanel();
        FileSystemObject current = navigator.getCurrentNode();
        if (current instanceof TvSecondPage) {
            navigator.reload(false);
        }
    }
}
