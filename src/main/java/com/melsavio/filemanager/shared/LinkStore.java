/*
 * Keeps the storage volumes in one preference string set and serves them to the home page and the
 * root listing. Every read goes through loadStored and parse. scanLinks, removeLinks and
 * markUnavailable each load the whole list, edit it and write all of it back through format and
 * store. getLinks and loadRoots only read, and differ in how unavailable volumes are treated.
 */
package com.melsavio.filemanager.shared;

import android.content.Context;
import android.text.TextUtils;

import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.misc.StorageUtils;
import com.melsavio.filemanager.model.PathInfo;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The storage locations the home page links to: the shared storage, and each volume that was
 * mounted (kept in the preferences as "path\tname\tflags"; flags r removable, l locked, u
 * unavailable).
 */
public class LinkStore {
    private static final String KEY_LINKS = "KEY:STORAGE:LINKS";

    private static PathInfo parse(String entry) {
        // The -1 limit keeps trailing empty fields, so an entry with no flags such as
        // "/mnt/usb\tusb\t" still splits into three parts.
        String[] parts = entry.split("\t", -1);
        // An entry with any other field count, such as one whose name holds a tab, or with no
        // path, is skipped by loadStored.
        if (parts.length != 3 || TextUtils.isEmpty(parts[0])) {
            return null;
        }
        // Flags are matched by letter anywhere in the third field, so "rl" gives a removable,
        // enabled volume; the 'l' flag is passed as the constructor's last argument.
        PathInfo info = new PathInfo(parts[1], parts[0], "harddisk", null, null, false, parts[2].contains("l"));
        info.removable = parts[2].contains("r");
        info.enabled = !parts[2].contains("u");
        return info;
    }

    private static String format(PathInfo info) {
        // Flags are written in the order r, l, u and only when they apply, so a removable volume
        // that is unavailable stores "ru".
        return info.identifier + "\t" + info.name + "\t" + (info.removable ? "r" : "")
                + (info.locked ? "l" : "") + (info.enabled ? "" : "u");
    }

    private static List<PathInfo> loadStored(Context context) {
        List<PathInfo> links = new ArrayList<>();
        for (String entry : PreferenceUtils.getStringSet(context, KEY_LINKS)) {
            PathInfo info = parse(entry);
            if (info != null) {
                links.add(info);
            }
        }
        return links;
    }

    private static void store(Context context, List<PathInfo> links) {
        Set<String> entries = new java.util.HashSet<>();
        for (PathInfo info : links) {
            entries.add(format(info));
        }
        PreferenceUtils.putStringSet(context, KEY_LINKS, entries);
    }

    /**
     * The shared storage first, then the stored volumes that are available.
     */
    public static List<PathInfo> getLinks(Context context) {
        List<PathInfo> links = new ArrayList<>();
        // The shared storage is built fresh on every call and never stored, so it cannot be
        // removed or marked unavailable.
        links.add(new PathInfo(context.getString(R.string.main_storage),
                PathUtils.removeTrailingSeparator(StoragePaths.ExternalRoot), "harddisk", null, null, false));
        for (PathInfo info : loadStored(context)) {
            if (info.enabled) {
                links.add(info);
            }
        }
        return links;
    }

    /**
     * The places below "/" worth opening from the system root: the mounted volumes and the stored
     * links.
     */
    public static List<PathInfo> loadRoots(Context context) {
        List<PathInfo> roots = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (String root : StorageUtils.getVolumeRoots()) {
            seen.add(root);
            roots.add(new PathInfo(PathUtils.getFileName(root), root, "harddisk", null, null, false));
        }
        for (PathInfo info : loadStored(context)) {
            // Stored links already listed as a mounted volume are skipped by exact path; the rest
            // stay listed, and an unavailable one is hidden instead of dropped.
            if (!seen.contains(info.identifier)) {
                info.hidden = !info.enabled;
                roots.add(info);
            }
        }
        return roots;
    }

    /**
     * Records a volume that was mounted at the path.
     */
    public static void scanLinks(Context context, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isDirectory()) {
            return;
        }
        String root = PathUtils.normalizePath(path);
        List<PathInfo> links = loadStored(context);
        for (PathInfo info : links) {
            // A known volume that mounts again is only re-enabled; its name and flags stay as
            // first recorded.
            if (info.identifier.equals(root)) {
                info.enabled = true;
                store(context, links);
                return;
            }
        }
        PathInfo info = new PathInfo(PathUtils.getFileName(root), root, "harddisk", null, null, false);
        info.removable = true;
        // A new volume is always recorded as removable, and as locked when it cannot be written.
        info.locked = !new File(root).canWrite();
        links.add(info);
        store(context, links);
    }

    /**
     * Forgets the volumes at or below the path (it was removed).
     */
    public static void removeLinks(Context context, String path) {
        // Both paths get a trailing separator so that only whole components match: "/mnt/usb/" is
        // a prefix of "/mnt/usb/part/" but not of "/mnt/usb2/".
        String root = PathUtils.appendSeparator(PathUtils.normalizePath(path));
        List<PathInfo> links = loadStored(context);
        List<PathInfo> kept = new ArrayList<>();
        for (PathInfo info : links) {
            if (!PathUtils.appendSeparator(info.identifier).startsWith(root)) {
                kept.add(info);
            }
        }
        store(context, kept);
    }

    /**
     * Keeps the volume at the path but hides it (it has no readable file system).
     */
    public static void markUnavailable(Context context, String path) {
        String root = PathUtils.normalizePath(path);
        List<PathInfo> links = loadStored(context);
        for (PathInfo info : links) {
            if (info.identifier.equals(root)) {
                info.enabled = false;
            }
        }
        store(context, links);
    }
}
