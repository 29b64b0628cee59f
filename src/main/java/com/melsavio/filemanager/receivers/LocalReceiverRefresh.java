/*
 * Receives the four local actions that BroadcastHelper sends and forwards each one to a single
 * ClassicalFragment. createFilter supplies the matching filter, and onReceive dispatches on the
 * action, reading the same extras the helper wrote. A path refresh or view-type change acts only
 * when the fragment's selected file matches the broadcast path, so one broadcast can reach many
 * fragments while only the relevant ones react. A null fragment turns every broadcast into a
 * no-op.
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.GameShortcutFile;
import com.melsavio.filemanager.fragments.ClassicalFragment;

import java.util.ArrayList;

public class LocalReceiverRefresh extends BroadcastReceiver {
    ClassicalFragment fragment;

    public LocalReceiverRefresh(ClassicalFragment fragment) {
        this.fragment = fragment;
    }

    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("INTENT_ACTION_LOCAL_REFRESH");
        filter.addAction("INTENT_ACTION_REFRESH_FROM_SCAN");
        filter.addAction("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH");
        filter.addAction("INTENT_ACTION_LOCAL_ADJUST_VIEW_TYPE");
        return filter;
    }

    /**
     * Matches when uri is "#" whatever file is current, when it equals the current file's URL, or
     * when it is "REFRESH_KEY_CATEGORY" and the current file is loaded; a null uri never matches.
     * For example, "/sdcard/Download" matches a current URL of "/sdcard/Download" but not one of
     * "/sdcard".
     */
    private boolean isRefreshTarget(String uri, FileSystemObject fso) {
        return (uri != null) && (uri.equals("#") || (uri.equals(fso.getUrl())) || (uri.equals("REFRESH_KEY_CATEGORY")
        && fso.isLoaded()));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment != null) {
            String action = intent.getAction();

            if (action.equals("INTENT_ACTION_LOCAL_REFRESH")) {
                FileSystemObject fso = fragment.getSelectedFile();
                if (fso != null) {

                    // The navigation refresh runs before the path check, so it happens even when
                    // the broadcast targets a path this fragment is not showing.
                    if (intent.getBooleanExtra("IS_REFRESH_NAVIGATION_KEY", false))
                        fragment.refreshNavigation();

                    String uri = intent.getStringExtra("REFRESH_URI_KEY");
                    if (isRefreshTarget(uri, fso)) {
                        final ArrayList<String> pathsToSelect = intent.getStringArrayListExtra("PATHS_TO_SELECT_KEY");
                        // Relies on the extra being present, which BroadcastHelper.refresh always
                        // ensures by putting a list, possibly empty.
                        if (pathsToSelect.size() > 0) {
                            for (int i = 0; i < pathsToSelect.size(); i++) {
                                //使桌面应用图不被选中
                                if (GameShortcutFile.packageNames.contains(pathsToSelect.get(i)) && fragment.selectedPaths.contains(pathsToSelect.get(i))) {
                                    // Only the fragment's own selection loses these entries; the
                                    // list handed to setNodeWithPaths below still contains them.
                                    fragment.selectedPaths.remove(pathsToSelect.get(i));
                                }
                            }
                        }
                        fragment.setNodeWithPaths(fso, pathsToSelect);
                    }
                }

            } else if (action.equals("INTENT_ACTION_REFRESH_FROM_SCAN")) {
                final boolean isEnd = intent.getBooleanExtra("IS_END_KEY", false);
                final int sourceType = intent.getIntExtra("SOURCE_TYPE_KEY", 0);

                // Missing extras arrive as false and 0.
                fragment.onScanRefresh(isEnd, sourceType);

            } else if (action.equals("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH")) {
                // -1 marks any extra that the sender left out.
                int type = intent.getIntExtra("NR_TYPE_KEY", -1);
                int groupId = intent.getIntExtra("NR_GROUP_ID_KEY", -1);
                int childId = intent.getIntExtra("NR_CHILD_ID_KEY", -1);
                fragment.onNavigationRefresh(type, groupId, childId);

            } else if (action.equals("INTENT_ACTION_LOCAL_ADJUST_VIEW_TYPE")) {
                String uri = intent.getStringExtra("REFRESH_URI_KEY");
                FileSystemObject fso = fragment.getSelectedFile();
                // Only the fragment that currently shows the broadcast path redraws its view.
                if (fso != null && uri.equals(fso.getUrl()))
                    fragment.showView(true);
            }
        }
    }
}
