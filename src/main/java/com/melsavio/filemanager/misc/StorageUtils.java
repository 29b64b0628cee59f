package com.melsavio.filemanager.misc;

import android.content.Context;
import android.os.Environment;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.model.PathInfo;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes the device has mounted.
 */
public class StorageUtils {

    /**
     * The roots of the mounted volumes, the primary one first, each without a trailing separator.
     * The other volumes are found from the app's external files folders
     * (root/Android/data/package/files).
     */
    public static List<String> getVolumeRoots() {
        List<String> roots = new ArrayList<>();
        roots.add(PathUtils.removeTrailingSeparator(StoragePaths.ExternalRoot));
        Context context = FileManagerApplication.getAppContext();
        File[] dirs = context == null ? null : context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                if (index > 0) {
                    String root = path.substring(0, index);
                    if (!roots.contains(root) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                        roots.add(root);
                    }
                }
            }
        }
        return roots;
    }

    /**
     * The mounted volumes besides the primary one (SD cards, USB drives), as removable entries
     * whose identifier is the root path.
     */
    public static List<PathInfo> getExternalVolumes() {
        List<PathInfo> volumes = new ArrayList<>();
        List<String> roots = getVolumeRoots();
        for (int i = 1; i < roots.size(); i++) {
            String root = roots.get(i);
            PathInfo info = new PathInfo(PathUtils.getFileName(root), root, "harddisk", null, null, false);
            info.removable = true;
            volumes.add(info);
        }
        return volumes;
    }
}
