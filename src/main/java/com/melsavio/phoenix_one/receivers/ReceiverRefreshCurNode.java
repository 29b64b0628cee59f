package com.melsavio.phoenix_one.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.melsavio.phone.bus.EventBus;
import com.melsavio.phoenix_one.event.TextEvent;

public class ReceiverRefreshCurNode extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // Other actions, and intents without data, are ignored.
        if ("com.melsavio.filemanager.refresh.curnode".equals(intentAction)) {
            Uri uri = intent.getData();
            if (uri != null) {
                String path;
                String scheme = uri.getScheme();
                if (scheme != null && "file".equals(scheme)) {
                    path = uri.getPath();
                } else {
                    path = intent.getDataString();
                }
                EventBus.getInstance().post(new TextEvent(path));
                Log.d("devlog", "ReceiverRefreshCurNode : onReceive: ");
            }
        }
    }
}
