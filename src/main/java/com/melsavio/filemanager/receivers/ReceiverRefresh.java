/*
 * Reloads the directory shown by a DirectoryView, or reports a finished cache copy to a
 * PathCallback, in response to app broadcasts received on the given activity.
 * "INTENT:ACTION:REFRESH" is the broadcast that ReceiverMediaStates sends after the system media
 * scan finishes. Reloading means calling openFile again on the currently selected file.
 */
package com.melsavio.filemanager.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callbacks.DirectoryView;
import com.melsavio.filemanager.callbacks.PathCallback;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * A broadcast receiver which listens for broadcasts for refreshing file lists
 */
public class ReceiverRefresh extends BroadcastReceiver {
    public IntentFilter filter = new IntentFilter();
    private Activity activity;
    private DirectoryView fileList;
    private PathCallback cacheController;
    private ClassicalFragment fragment;


    public ReceiverRefresh(Activity activity, DirectoryView fileList,
                           PathCallback cacheController, ClassicalFragment fragment) {
        this.activity = activity;
        this.fileList = fileList;
        this.cacheController = cacheController;
        this.fragment = fragment;

        // The action strings must match the senders exactly, including "INTENT:ACTION:REFRESH"
        // from ReceiverMediaStates.
        filter.addAction("INTENT:ACTION:REFRESH");
        filter.addAction("INTENT:ACTION:CACHE:FINISH");
        filter.addAction("INTENT_ACTION_REFRESH_BY_MEDIA_DB_SERVICE");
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

        if (action.equals("INTENT:ACTION:REFRESH")) {

            // Only a visible list reloads, so hidden lists skip the work.
            if (fileList != null && fileList.isVisible())
                fileList.openFile(fileList.getSelectedFile(), false);

        } else if (action.equals("INTENT:ACTION:TASK:FAIL:BROADCAST")) {
            String tag = intent.getStringExtra("SOURCE_ID_KEY");
            if (!TextUtils.isEmpty(tag) && ((MainActivity) fragment.getActivity()).getTmpTag().equals(tag)) {

                Exception e = (Exception) intent.getSerializableExtra("KEY:EXCEPTION");
                LogUtils.showAlert(activity, e);
            }
        } else if (action.equals("INTENT:ACTION:CACHE:FINISH")) {
            // An empty or missing destination path is ignored; otherwise cacheController is told
            // about the new path, so it must be non-null for this action.
            String path = intent.getStringExtra("KEY:CACHE:DST:PATH");
            if (!TextUtils.isEmpty(path)) {
                cacheController.onPathChanged(path);
            }
        } else if (action.equals("Laucher.broadcast.action.ADDAPPSHORTCUT")) {
            String pkgName = intent.getStringExtra("pkgName");
            Set<String> sets = PreferenceUtils.getStringSet(activity, "SHORT_LIST");
            if (sets == null)
                sets = new HashSet<>();
            sets.add(pkgName);
            PreferenceUtils.putStringSet(activity, "SHORT_LIST", sets);
            if (fileList != null)
            fileList.openFile(fileList.getSelectedFile(), false);
        } else if (action.equals("INTENT_ACTION_REFRESH_BY_MEDIA_DB_SERVICE")) {
            // Reloads only when the current file has already been loaded, so this broadcast never
            // starts a first load; unlike the generic refresh, it does not check visibility.
            if (fileList != null && fileList.getSelectedFile() != null) {
                if (fileList.getSelectedFile().isLoaded())
                    fileList.openFile(fileList.getSelectedFile(), false);
            }

        }
    }
}
