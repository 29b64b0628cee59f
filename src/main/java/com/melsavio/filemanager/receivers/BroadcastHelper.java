/*
 * Wraps the app-wide LocalBroadcastManager, obtained from the application context, so that code
 * can send and receive in-process broadcasts, and builds the intents that LocalReceiverRefresh
 * reads. refreshPath and refreshPathSelect both pass through refresh, which packs a path, a
 * navigation flag and a list of paths to select into one "INTENT_ACTION_LOCAL_REFRESH" intent.
 * adjustViewType, navigationRefresh and scanRefresh each send a single action with its own extras.
 * Because the broadcasts are local, only receivers registered with this same manager inside the
 * process see them.
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.melsavio.filemanager.FileManagerApplication;

import java.util.ArrayList;
import java.util.Arrays;

public class BroadcastHelper {
    public static void sendLocal(Intent intent) {
        LocalBroadcastManager.getInstance(FileManagerApplication.getAppContext()).sendBroadcast(intent);
    }

    public static void registerLocal(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(FileManagerApplication.getAppContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterLocal(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(FileManagerApplication.getAppContext()).unregisterReceiver(receiver);
    }


    /**
     * 通过path来更新对应fragment中的path
     *
     * @param refreshNavigation 是否更新导航
     */
    public static void refreshPath(String path, boolean refreshNavigation) {
        // Passes an empty, non-null list so that receivers can call size() on the select list
        // without first checking for null.
        BroadcastHelper.refresh(path, refreshNavigation, new ArrayList<String>());
    }

    public static void adjustViewType(String path) {
        final Intent intent = new Intent("INTENT_ACTION_LOCAL_ADJUST_VIEW_TYPE");
        intent.putExtra("REFRESH_URI_KEY", path);
        sendLocal(intent);
    }

    public static void navigationRefresh(int type, int groupId, int childId) {
        final Intent intent = new Intent("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH");
        intent.putExtra("NR_TYPE_KEY", type);
        intent.putExtra("NR_GROUP_ID_KEY", groupId);
        intent.putExtra("NR_CHILD_ID_KEY", childId);
        sendLocal(intent);
    }

    /**
     * 用于路径更新完毕后，同时更新选中结点
     */
    public static void refreshPathSelect(String path, boolean refreshNavigation, String pathToSelect) {
        // Wraps the single path in a mutable one-element list; a null pathToSelect gives a list
        // holding one null rather than an empty list.
        ArrayList<String> pathsToSelect = new ArrayList<>(Arrays.asList(pathToSelect));
        BroadcastHelper.refresh(path, refreshNavigation, pathsToSelect);
    }

    public static void refresh(final String path, boolean refreshNavigation, final ArrayList<String> pathsToSelect) {
        final Intent localIntent = new Intent("INTENT_ACTION_LOCAL_REFRESH");
        localIntent.putExtra("REFRESH_URI_KEY", path);
        localIntent.putExtra("IS_REFRESH_NAVIGATION_KEY", refreshNavigation);
        // These action names and extra keys must match the ones LocalReceiverRefresh reads; if
        // only one side is renamed, the receiver falls back to its defaults or gets null.
        localIntent.putStringArrayListExtra("PATHS_TO_SELECT_KEY", pathsToSelect);

        BroadcastHelper.sendLocal(localIntent);
    }

    public static void scanRefresh(boolean isEnd, int sourceType) {
        final Intent intent = new Intent("INTENT_ACTION_REFRESH_FROM_SCAN");
        intent.putExtra("IS_END_KEY", isEnd);
        // The scan's source type is passed through unchanged; LocalReceiverRefresh reads 0 when
        // the extra is missing.
        intent.putExtra("SOURCE_TYPE_KEY", sourceType);
        sendLocal(intent);
    }
}
