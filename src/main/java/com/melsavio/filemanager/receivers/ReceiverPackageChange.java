/*
 * Keeps the desktop shortcut preferences in step with app installs and removals. A removal
 * collects the matching "SHORT_LIST" entries into removedShortcuts and schedules a flush one
 * second later. An add or replace that arrives before the flush moves that package's entries into
 * restoredShortcuts, and the flush subtracts them, so a remove followed quickly by an add keeps
 * the package's shortcuts. Packages in GameShortcutFile.packageNames are also kept in
 * "SHORT_NEEDDOWNLOAD_LIST" while uninstalled and are put back into the shortcut list when
 * installed. The two sets and needsRefresh are shared by onReceive and the handler.
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.GameShortcutFile;
import com.melsavio.filemanager.core.ShortcutFile;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.storage.StoragePaths;
import com.reflect.util.ReflectUtils;

import java.util.HashSet;
import java.util.Set;

public class ReceiverPackageChange extends BroadcastReceiver {
    IntentFilter filter = new IntentFilter();
    Context context;
    /**
     * Entries waiting to be deleted; they build up across removals until the next flush.
     */
    Set<String> removedShortcuts = new HashSet<>();
    /**
     * Entries whose package came back before the flush; the flush exempts them from deletion.
     */
    Set<String> restoredShortcuts = new HashSet<>();
    /**
     * Set when a removal scheduled a flush, so that the flush refreshes the desktop directory even
     * if every entry was restored.
     */
    boolean needsRefresh;


    public ReceiverPackageChange(Context context) {
        this.context = context;
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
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
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String packageName = intent.getData().getSchemeSpecificPart();
            // Converts the broadcast uid to a user id by calling UserHandle.getUserId through
            // reflection; a missing uid is read as 0.
            int userId = getUserIdFromUid(intent.getIntExtra(Intent.EXTRA_UID, 0));
            // Only the needs-download list depends on the app being ready; the shortcut pruning
            // below runs either way.
            if (FileManagerApplication.isAppReady()) {
                if (GameShortcutFile.packageNames.contains(packageName)) {
                    Set<String> playShortcuts = PreferenceUtils.getStringSet(this.context, "SHORT_NEEDDOWNLOAD_LIST");
                    if (playShortcuts != null) {
                        if (!playShortcuts.contains(packageName)) {
                            playShortcuts.add(packageName);
                            PreferenceUtils.putStringSet(this.context, "SHORT_NEEDDOWNLOAD_LIST", playShortcuts);
                        }
                    } else {
                        playShortcuts = new HashSet<>();
                        playShortcuts.add(packageName);
                        PreferenceUtils.putStringSet(this.context, "SHORT_NEEDDOWNLOAD_LIST", playShortcuts);
                    }
                }
            }

            Set<String> sets = PreferenceUtils.getStringSet(this.context, "SHORT_LIST");

            if (sets != null) {
                for (String shortcut : sets) {
                    // Component entries match the "pkg:-:" prefix plus the user value that
                    // ShortcutFile.parseFlags reads from the entry, so removing a package for one
                    // user leaves other users' shortcuts alone. Bare entries must equal the
                    // package name, so removing "com.x.y" collects "com.x.y" but never "com.x.yz".
                    if (shortcut.contains(":-:")) {
                        if (shortcut.startsWith(packageName + ":-:")
                                && (userId == ShortcutFile.parseFlags(shortcut))) {
                            removedShortcuts.add(shortcut);
                        }
                    } else {
                        if (packageName.equals(shortcut))
                            removedShortcuts.add(shortcut);
                    }
                }
                if (removedShortcuts != null && removedShortcuts.size() > 0) {
                    // Each removal schedules its own flush message; the first one to run handles
                    // every pending entry, and later ones find the sets empty.
                    handler.sendEmptyMessageDelayed(1, 1000L);
                    needsRefresh = true;
                }
            }

        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            String packageName = intent.getData().getSchemeSpecificPart();

            // 此处将有桌面快捷引用的APP的所有快捷方式集合到 restoredShortcuts
            for (String shortcut : removedShortcuts) {
                // Only entries still waiting in removedShortcuts can be restored, so an add that
                // arrives after the flush brings nothing back here. Keeping the ":-:" separator in
                // the prefix stops a package from matching others that share its leading
                // characters.
                if (shortcut.equals(packageName) || shortcut.startsWith(packageName + ":-:")) {
                    restoredShortcuts.add(shortcut);
                }
            }
            if (FileManagerApplication.isAppReady()) {
                // A reinstalled game package leaves the needs-download list and is added to the
                // shortcut list as its bare name; the desktop then refreshes with that entry
                // selected.
                if (GameShortcutFile.packageNames.contains(packageName)) {
                    Set<String> playShortcuts = PreferenceUtils.getStringSet(this.context, "SHORT_NEEDDOWNLOAD_LIST");
                    if (playShortcuts != null && playShortcuts.contains(packageName)) {
                        playShortcuts.remove(packageName);
                        PreferenceUtils.putStringSet(this.context, "SHORT_NEEDDOWNLOAD_LIST", playShortcuts);
                    }
                    Set<String> sets = PreferenceUtils.getStringSet(this.context, "SHORT_LIST");
                    if (sets != null && !sets.contains(packageName)) {
                        sets.add(packageName);
                        PreferenceUtils.putStringSet(this.context, "SHORT_LIST", sets);
                        BroadcastHelper.refreshPathSelect(StoragePaths.DesktopDir, false, packageName);
                    }
                }
            }
        }
    }

    /**
     * Code 1 is the only message used, and it is sent by the removal branch one second after a
     * removal.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    flushRemovedShortcuts();
                    break;
            }
        }

    };

    void flushRemovedShortcuts() {
        // Restored entries are subtracted before anything is deleted, and then cleared so they
        // cannot exempt entries from a later removal. For example, removed {a, b} with restored
        // {a} deletes only b.
        removedShortcuts.removeAll(restoredShortcuts);
        restoredShortcuts.clear();
        if (removedShortcuts.size() > 0) {
            // The list was non-null when the removal queued these entries.
            Set<String> sets = PreferenceUtils.getStringSet(this.context, "SHORT_LIST");
            sets.removeAll(removedShortcuts);
            PreferenceUtils.putStringSet(this.context, "SHORT_LIST", sets);
            removedShortcuts.clear();
        }

        // The refresh runs once per flush that follows a removal, and the flag is reset so that a
        // later, empty flush does not refresh again.
        if (needsRefresh) {
            BroadcastHelper.refreshPath(StoragePaths.DesktopDir, false);
            needsRefresh = false;
        }
    }

    private int getUserIdFromUid(int uid) {
        // The reflective call returns an Object, which is cast and unboxed to int.
        return (int) ReflectUtils.invokeStaticMethod("android.os.UserHandle", "getUserId", new Class[]{int.class}, new Object[]{uid});

    }
}
