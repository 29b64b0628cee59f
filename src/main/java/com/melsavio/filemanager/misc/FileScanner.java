/*
 * Walks external storage on a background thread, looking for app package files, and hands each new
 * one to the platform media scanner while signalling progress through BroadcastHelper. A single
 * shared instance guards the walk with a scanning flag, so a second startScan returns at once
 * while one is running. Found files are staged in filesByCategory, keyed by the codes from
 * categoryCode, then flushed to MediaScannerConnection. The static helpers map those codes to
 * labels and icons. As a TaskHandle it reports a fixed message resource and cannot be cancelled.
 */
package com.melsavio.filemanager.misc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.receivers.BroadcastHelper;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class FileScanner implements TaskHandle {

    /**
     * Directory names relative to a storage root, some of them nested; the list is mutable and
     * shared through the static field.
     */
    public static final List<String> defaultDirs = new ArrayList<>(Arrays.asList("Documents", "Download",
            "bluetooth", "Documents/sample files", "tencent/tassistant/apk"
            , "baidu/AppSearch/downloads", "AppStoreWidget/downloadProxy"
            , "wandoujia/app", "Android/data/com.xiaomi.market/files/Download/apk"
            , "coolpad/coolmart/apk", "yingyonghui/yyhdownload"));
    /**
     * Paths returned for category 6 when a scan starts; scanDirectory skips app files whose path
     * is in this set.
     */
    HashSet<String> ignoredPaths;
    Context context = FileManagerApplication.getAppContext();
    /**
     * Files waiting for the media scanner, grouped by category code; each flush empties the lists.
     */
    Map<Integer, List<FileSystemObject>> filesByCategory = new HashMap<>();
    static FileScanner instance = null;
    /**
     * Set by startScan and cleared by the worker thread, both when it finishes the walk and when
     * permission is missing.
     */
    boolean scanning;

    private FileScanner() {
    }

    public static FileScanner getInstance() {
        if (instance == null) instance = new FileScanner();
        return instance;
    }

    /**
     * Labels for codes 1, 2, 3, 5, 6 and 7; any other code, including 0 and 4, falls back to the
     * unknown string. categoryCode never produces 7.
     */
    public static String categoryName(int category) {
        String name;
        switch (category) {
            case 1:
                name = ResourceUtils.getString(R.string.category_image);
                break;
            case 2:
                name = ResourceUtils.getString(R.string.category_audio);
                break;
            case 3:
                name = ResourceUtils.getString(R.string.category_video);
                break;
            case 5:
                name = ResourceUtils.getString(R.string.category_document);
                break;
            case 6:
                name = ResourceUtils.getString(R.string.category_apk);
                break;
            case 7:
                name = ResourceUtils.getString(R.string.phone_category_pic_vid);
                break;

            default:
                name = ResourceUtils.getString(R.string.unknown);
                break;
        }
        return name;
    }

    /**
     * Covers the same codes as categoryName except 7, which, like any unmatched code, gets the
     * generic file icon.
     */
    public static int categoryIconRes(int category) {
        int resID;
        switch (category) {
            case 1:
                resID = ResourceUtils.getDrawableId(FileTypes.getIconName("category_photo"));
                break;
            case 2:
                resID = ResourceUtils.getDrawableId(FileTypes.getIconName("category_music"));
                break;
            case 3:
                resID = ResourceUtils.getDrawableId(FileTypes.getIconName("category_video"));
                break;
            case 5:
                resID = ResourceUtils.getDrawableId(FileTypes.getIconName("category_file"));
                break;
            case 6:
                resID = ResourceUtils.getDrawableId(FileTypes.getIconName("category_apk"));
                break;
            default:
                resID = ResourceUtils.getDrawableId(FileTypes.getIconName("file"));
                break;
        }
        return resID;
    }

    /**
     * Both video kinds share code 3 and the three text-like kinds share 5; unlisted kinds map to
     * 0. Example: EBOOK gives 5, which categoryName labels as a document.
     */
    public static int categoryCode(FileTypes.FileKind type) {
        int code;
        switch (type) {
            case IMAGE:
                code = 1;
                break;
            case AUDIO:
                code = 2;
                break;
            case VIDEO:
            case EXTRAVIDEO:
                code = 3;
                break;
            case COMMONTEXT:
            case EBOOK:
            case OFFICEFILE:
                code = 5;
                break;
            case APP:
                code = 6;
                break;
            default:
                code = 0;
        }
        return code;
    }

    public static boolean isApp(FileSystemObject fso) {
        return FileTypes.FileKind.APP == fso.getSortType();
    }

    /**
     * For each non-empty category, copies the staged paths into an array and submits them to
     * MediaScannerConnection in one call. It then clears the list so that a later flush does not
     * resubmit them. The listener runs per scanned path and broadcasts a refresh each time.
     */
    private void flushToMediaScanner(boolean waitAmplified) {
        if (filesByCategory == null) return;
        for (int key : filesByCategory.keySet()) {
            if (filesByCategory.get(key).size() == 0) continue;
            String[] files = new String[filesByCategory.get(key).size()];
            int i = 0;
            for (FileSystemObject fso : filesByCategory.get(key)) {
                files[i] = fso.getPath();
                i++;
            }
            MediaScannerConnection.scanFile(FileManagerApplication.getAppContext(), files, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    BroadcastHelper.scanRefresh(true, 1);
                }
            });
            filesByCategory.get(key).clear();
        }
    }

    public void startScan() {
        // firstLaunch is cleared even when a scan is already running and this call returns early.
        StoragePaths.firstLaunch = false;
        if (scanning) return;
        scanning = true;

        new Thread() {
            @Override
            public void run() {
                // make sure we have the permission;
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Clearing the flag lets a later call retry once permission is granted.
                    scanning = false;
                    return;
                }
                // Broadcasts a not-done then a done refresh around IconUtils.refresh, before the
                // walk begins.
                BroadcastHelper.scanRefresh(false, 1);
                IconUtils.refresh();
                BroadcastHelper.scanRefresh(true, 1);
                // Must be set before scanDirectory, which looks up every app file it meets in this
                // set.
                ignoredPaths = IconUtils.queryCategoryFiles(6, false);
                scanDirectory(new ProxyLocalFile(new File(StoragePaths.ExternalRoot)));
                scanning = false;
            }
        }.start();
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean cancel(boolean b) {
        return false;
    }

    @Override
    public int getProgress() {
        return R.string.in_scaning;
    }

    /**
     * Breadth-first walk that reuses displayMode as a depth counter: the root is 1 and each child
     * directory is its parent plus one. Directories deeper than 10 are dropped when polled. Files
     * inside depth-10 directories are still examined, but their subdirectories are never listed.
     * The recycle subtree, hidden entries and directories that fail to list are skipped.
     */
    void scanDirectory(FileSystemObject root) {
        Queue<FileSystemObject> dirs = new LinkedList<>();
        FileSystemObject dir;
        List<FileSystemObject> lists;
        root.displayMode = 1;
        dirs.add(root);
        while (!dirs.isEmpty()) {
            dir = dirs.poll();
            if (dir == null || dir.displayMode > 10 || dir.getPath().startsWith(StoragePaths.RecycleDir) || !dir.isDirectory())
                continue;
            try {
                lists = dir.listChildren(true);
            } catch (Exception e) {
                continue;
            }
            for (FileSystemObject fso : lists) {
                if (fso.isHidden()) continue;
                if (fso.isDirectory()) {
                    fso.displayMode = dir.displayMode + 1;
                    dirs.add(fso);
                } else {
                    // Only app files are staged, and each is flushed at once, so every new file
                    // triggers its own scanFile call.
                    if (isApp(fso)) {
                        if (!ignoredPaths.contains(fso.getPath())) {
                            addToCategory(fso);
                            flushToMediaScanner(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a category's list on first use; entries are not deduplicated, so adding the same one
     * twice stages it twice.
     */
    public void addToCategory(FileSystemObject fso) {
        if (filesByCategory == null) return;
        int category = categoryCode(fso.getSortType());
        if (filesByCategory.get(category) == null) {
            filesByCategory.put(category, new ArrayList<FileSystemObject>());
        }
        filesByCategory.get(category).add(fso);
    }
}
