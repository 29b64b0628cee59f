/*
 * Listens on an activity for task-failure broadcasts and shows the exception they carry as an
 * alert. It shows the alert only when the broadcast's source tag matches the tag the activity
 * returns from getTmpTag, which means only a MainActivity ever shows one.
 */
package com.melsavio.filemanager.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.misc.LogUtils;

/**
 * A broadcast receiver which listens for task failure broadcasts
 */
public class ReceiverCustom extends BroadcastReceiver {
    public IntentFilter filter = new IntentFilter();
    private Activity activity;

    public ReceiverCustom(Activity activity) {
        this.activity = activity;
        filter.addAction("INTENT:ACTION:TASK:FAIL:BROADCAST");
    }

    public Intent register() {
        return this.activity.registerReceiver(this, filter);
    }

    public void unregister() {
        this.activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("INTENT:ACTION:TASK:FAIL:BROADCAST")) {
            String tag = intent.getStringExtra("SOURCE_ID_KEY");
            // Empty or missing tags are ignored, and the tag comparison stops failures from other
            // sources from producing an alert in this activity.
            if (!TextUtils.isEmpty(tag) && activity instanceof MainActivity
                    && ((MainActivity) activity).getTmpTag().equals(tag)) {

                // The exception travels as a Serializable extra; if the extra is missing the value
                // is null and is passed to showAlert as it is.
                Exception e = (Exception) intent.getSerializableExtra("KEY:EXCEPTION");
                LogUtils.showAlert(activity, e);
            }
        }
    }
}
