/*
 * Listens on the given context for two launcher broadcasts. For an app shortcut it builds a key,
 * stores it in the "SHORT_LIST" string-set preference, optionally places it on the launcher's
 * current page at the broadcast coordinates, and then refreshes the desktop directory through
 * BroadcastHelper. For the other action it reopens the selected file in the file list. register
 * and unregister both use the context held here, so they must be paired on it.
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.melsavio.filemanager.callbacks.DirectoryView;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.launcher.Launcher;
import com.melsavio.launcher.fragment.LauncherFragment;

import java.util.HashSet;
import java.util.Set;

public class ReceiverAppShortcut extends BroadcastReceiver {
    IntentFilter filter = new IntentFilter();
    Context context;
    private DirectoryView fileList;

    public ReceiverAppShortcut(Context context, DirectoryView fileList) {
        this.context = context;
        this.fileList = fileList;
        filter.addAction("Laucher.broadcast.action.ADDAPPSHORTCUT");
        filter.addAction("Laucher.broadcast.action.ADDPRESHORTCUT");
    }

    public Intent register() {
        return this.context.registerReceiver(this, filter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("Laucher.broadcast.action.ADDAPPSHORTCUT")) {
            String pkgName = intent.getStringExtra("pkgName");
            String className = intent.getStringExtra("className");
            int userId = intent.getIntExtra("userId", 0);
            // The key is the bare package name when no class is given; otherwise it is pkg + ":-:"
            // + class + ":!:" + userId, for example "a.b:-:a.b.Main:!:0". ReceiverPackageChange
            // matches entries by this format.
            String shortcut = pkgName;
            if(!TextUtils.isEmpty(className)) {
                shortcut = pkgName + ":-:" + className + ":!:" + userId;
            }
            int posx = intent.getIntExtra("point_x", -1);
            int posy = intent.getIntExtra("point_y", -1);
            Set<String> sets = PreferenceUtils.getStringSet(this.context, "SHORT_LIST");
            if (sets == null)
                sets = new HashSet<>();
            // Tracks whether the set actually changed, so a repeated add neither rewrites the
            // preference nor triggers a refresh.
            boolean isNeedUpdate = false;
            // a plain package entry is replaced by its more specific shortcut entry
            if(!shortcut.equals(pkgName) && sets.contains(pkgName)){
                sets.remove(pkgName);
                isNeedUpdate = true;
            }
            if (!sets.contains(shortcut)) {
                sets.add(shortcut);
                isNeedUpdate = true;
            }
            if (isNeedUpdate) {
                PreferenceUtils.putStringSet(this.context, "SHORT_LIST", sets);

                // A missing or non-positive x coordinate means no placement is wanted. Placement
                // is also skipped unless this receiver was built with the Launcher activity, whose
                // current fragment is cast to LauncherFragment.
                if (posx > 0 && this.context instanceof Launcher) {
                    LauncherFragment fragment = (LauncherFragment) ((Launcher) this.context).getCurrentFragment();
                    fragment.addShortcutAt(shortcut, posx, posy);
                }
                // Refreshes the desktop directory without refreshing navigation, so any fragment
                // currently showing it reloads its list.
                BroadcastHelper.refreshPath(StoragePaths.DesktopDir, false);
            }
        } else if (action.equals("Laucher.broadcast.action.ADDPRESHORTCUT")) {
            // Reopening the currently selected entry reloads the list; this is skipped when no
            // file list was supplied.
            if (fileList != null)
                fileList.openFile(fileList.getSelectedFile(), false);
        }
    }

}
