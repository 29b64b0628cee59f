/*
 * Tracks storage mount and removal events for file URIs and keeps the stored storage links in
 * LinkStore up to date. For unmount-type events onReceive does not touch the links directly: it
 * cancels pending messages and posts delayed ones to a Handler, so a burst of events collapses
 * into the last one. The handler removes links or marks them unavailable, tells the optional
 * MediaStateListener, and later starts a FileScanner scan. A finished system scan becomes an
 * app-scoped "INTENT:ACTION:REFRESH" broadcast, which ReceiverRefresh listens for.
 */
package com.melsavio.filemanager.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.melsavio.filemanager.misc.FileScanner;
import com.melsavio.filemanager.shared.LinkStore;

public class ReceiverMediaStates extends BroadcastReceiver {

    public IntentFilter filter = new IntentFilter();

    private Context context;

    /**
     * Told after the stored storage links changed.
     */
    public MediaStateListener listener;

    public ReceiverMediaStates(Context context) {
        this.context = context;

        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_NOFS);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media intents carry the volume path as a file URI, and a filter with no data scheme only
        // matches intents that have no data, so these actions would never arrive without this
        // line.
        filter.addDataScheme("file");
    }


    public Intent register() {
        return this.context.registerReceiver(this, filter);
    }

    public void unregister() {
        this.context.unregisterReceiver(this);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Unmounted and removed both drop the links for the path, while NOFS keeps them
                // and only marks them unavailable; both paths ask listeners to force a remount.
                case MSG_MEDIA_UNMOUNTED:
                case MSG_MEDIA_REMOVED:
                    LinkStore.removeLinks(context, (String) msg.obj);
                    notifyChanged(true);
                    break;
                case MSG_MEDIA_NOFS:
                    LinkStore.markUnavailable(context, (String) msg.obj);
                    notifyChanged(true);
                    break;
                case MSG_MEDIA_SCAN:
                    FileScanner.getInstance().startScan();
                    break;
            }
        }
    };


    @Override
    public void onReceive(Context context, Intent intent) {
        // getData is not null here because the filter only matches intents whose data has the
        // "file" scheme.
        String path = intent.getData().getPath();
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {

            // Starts the app's own scan one second after the system scanner starts.
            handler.sendMessageDelayed(Message.obtain(handler, MSG_MEDIA_SCAN), 1000);

        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {

            // setPackage limits delivery to receivers in this app.
            Intent broadcastIntent = new Intent("INTENT:ACTION:REFRESH").setPackage(this.context.getPackageName());
            this.context.sendBroadcast(broadcastIntent);
        } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {

            // Clears every pending message so that an earlier unmount cannot delete links after
            // the volume comes back; for example, with an unmount followed by a mount within 100
            // ms, the queued removal is dropped and the links are rescanned instead.
            handler.removeMessages(MSG_MEDIA_REMOVED);
            handler.removeMessages(MSG_MEDIA_SCAN);
            handler.removeMessages(MSG_MEDIA_UNMOUNTED);
            handler.removeMessages(MSG_MEDIA_NOFS);
            LinkStore.scanLinks(context, path);
            notifyChanged(false);
            handler.sendMessageDelayed(Message.obtain(handler, MSG_MEDIA_SCAN), 1000);

        } else {
            handler.removeMessages(MSG_MEDIA_REMOVED);
            handler.removeMessages(MSG_MEDIA_SCAN);
            handler.removeMessages(MSG_MEDIA_UNMOUNTED);
            handler.removeMessages(MSG_MEDIA_NOFS);
            if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                handler.sendMessageDelayed(Message.obtain(handler, MSG_MEDIA_UNMOUNTED,
                        path), 100);
            } else if (action.equals(Intent.ACTION_MEDIA_NOFS)) {
                handler.sendMessageDelayed(Message.obtain(handler, MSG_MEDIA_NOFS,
                        path), 100);
            } else
                handler.sendMessageDelayed(Message.obtain(handler, MSG_MEDIA_REMOVED,
                        path), 100);
            // A rescan follows two seconds later, after the 100 ms link update has already run.
            handler.sendMessageDelayed(Message.obtain(handler, MSG_MEDIA_SCAN), 2000);
        }
    }

    /**
     * These message codes only have meaning inside this receiver's handler.
     */
    private static final int MSG_MEDIA_UNMOUNTED = 1;
    private static final int MSG_MEDIA_REMOVED = 2;
    private static final int MSG_MEDIA_NOFS = 3;
    private static final int MSG_MEDIA_SCAN = 4;

    /**
     * Listeners are optional; when none is set, the change is not reported.
     */
    private void notifyChanged(boolean forceRemount) {
        if (listener != null) {
            listener.onStorageChanged(forceRemount);
        }
    }

    public interface MediaStateListener {
        void onStorageChanged(boolean forceRemount);
    }
}
