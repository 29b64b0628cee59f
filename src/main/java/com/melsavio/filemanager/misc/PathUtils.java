package com.melsavio.filemanager.misc;

import android.content.Context;
import android.graphics.Point;
import android.os.StatFs;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyFolder;
import com.melsavio.filemanager.model.SideEntry;
import com.melsavio.filemanager.model.StorageInfo;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.views.Crumb;
import com.melsavio.filepreview.PreviewManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Paths and names of files, local ("/a/b") and SMB ("smb://host/share/a"), with the sizes, dates
 * and summaries shown for them.
 */
public class PathUtils {

    public static final String SYSTEM_DISK_PATH = "/";
    private static final String SMB_SCHEME = "smb://";

    // ---- names and separators

    public static boolean isSmbPath(String path) {
        return path != null && path.toLowerCase(Locale.US).startsWith(SMB_SCHEME);
    }

    /**
     * Collapses repeated separators (keeping the "//" of "smb://") and drops a trailing one, but
     * "/" stays "/" and "smb://" stays "smb://".
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        String scheme = "";
        String rest = path;
        if (isSmbPath(path)) {
            scheme = path.substring(0, SMB_SCHEME.length());
            rest = path.substring(SMB_SCHEME.length());
        }
        rest = rest.replaceAll("/{2,}", "/");
        if (rest.length() > 1 || (!scheme.isEmpty() && rest.length() == 1)) {
            rest = removeTrailingSeparator(rest);
        }
        return scheme + rest;
    }

    public static String appendSeparator(String path) {
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    public static String removeTrailingSeparator(String path) {
        int end = path.length();
        while (end > 0 && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(0, end);
    }

    public static String trimLeadingSeparator(String path) {
        int start = 0;
        while (start < path.length() && path.charAt(start) == '/') {
            start++;
        }
        return path.substring(start);
    }

    public static String trimSeparators(String path) {
        return trimLeadingSeparator(removeTrailingSeparator(path));
    }

    /**
     * The last segment of a path: "c.txt" for "/a/b/c.txt" and "share" for "smb://host/share/".
     */
    public static String getFileName(String path) {
        String p = removeTrailingSeparator(path);
        int index = p.lastIndexOf('/');
        return index < 0 ? p : p.substring(index + 1);
    }

    /**
     * The folder holding a path, without a trailing separator ("/" for a top-level entry, and
     * "smb://host" for "smb://host/share").
     */
    public static String getParentPath(String path) {
        String p = normalizePath(path);
        int index = p.lastIndexOf('/');
        if (index < 0) {
            return "";
        }
        if (index == 0) {
            return "/";
        }
        String parent = p.substring(0, index);
        return parent.equalsIgnoreCase("smb:/") ? SMB_SCHEME : parent;
    }

    /**
     * The extension of a file name without the dot, "" when there is none; a leading dot only
     * marks a hidden file.
     */
    public static String getExtension(String name) {
        String fileName = getFileName(name);
        int dot = fileName.lastIndexOf('.');
        return dot <= 0 ? "" : fileName.substring(dot + 1);
    }

    public static boolean isHiddenName(String name) {
        return name != null && name.startsWith(".") && name.length() > 1;
    }

    /**
     * A name that none of the taken paths or names ends with: "a.txt", then "a (1).txt", ...
     */
    public static String makeUniqueName(String name, Collection<String> taken) {
        List<String> names = new ArrayList<>();
        if (taken != null) {
            for (String t : taken) {
                names.add(getFileName(t));
            }
        }
        if (!names.contains(name)) {
            return name;
        }
        String ext = getExtension(name);
        String base = ext.isEmpty() ? name : name.substring(0, name.length() - ext.length() - 1);
        String suffix = ext.isEmpty() ? "" : "." + ext;
        for (int i = 1; ; i++) {
            String candidate = base + " (" + i + ")" + suffix;
            if (!names.contains(candidate)) {
                return candidate;
            }
        }
    }

    /**
     * The path itself when nothing exists there, else the first free "name (n).ext" beside it.
     */
    public static String generateUniquePath(String path) {
        if (!new File(path).exists()) {
            return path;
        }
        File parent = new File(path).getParentFile();
        String[] siblings = parent == null ? null : parent.list();
        List<String> taken = new ArrayList<>();
        if (siblings != null) {
            for (String s : siblings) {
                taken.add(s);
            }
        }
        return new File(parent, makeUniqueName(getFileName(path), taken)).getPath();
    }

    /**
     * The first number in a file name ("splash_12.json" gives 12), 0 when there is none.
     */
    public static int parseVersion(String name) {
        Matcher m = Pattern.compile("\\d+").matcher(name == null ? "" : name);
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---- files and volumes

    public static boolean writeFile(String path, String content) {
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        } finally {
            DeviceUtils.closeQuietly(out);
        }
    }

    public static String getAppStoragePath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    public static boolean isOpenableFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean hasRecycledFiles() {
        String[] names = new File(StoragePaths.RecycleDir).list();
        return names != null && names.length > 0;
    }

    public static long getDiskSize(String path) {
        StatFs stat = new StatFs(path);
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /**
     * The root of the mounted volume holding a path, with a trailing separator unless the path is
     * the root written without one (so that the path minus the root is what lies below it); null
     * when the path is on none.
     */
    public static String getVolumeRoot(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String best = null;
        for (String root : StorageUtils.getVolumeRoots()) {
            String r = appendSeparator(root);
            if ((appendSeparator(path).startsWith(r)) && (best == null || r.length() > best.length())) {
                best = r;
            }
        }
        return best == null || path.length() >= best.length() ? best : removeTrailingSeparator(best);
    }

    /**
     * The root of the removable volume (a card) holding a path, as getVolumeRoot gives it; null
     * when the path is on the primary storage or on no volume.
     */
    public static String getCardRoot(String path) {
        String root = getVolumeRoot(path);
        return root == null || appendSeparator(root).equals(appendSeparator(StoragePaths.ExternalRoot)) ? null : root;
    }

    public static boolean isStorageRoot(String path) {
        String root = getVolumeRoot(path);
        return root != null && removeTrailingSeparator(root).equals(normalizePath(path));
    }

    public static boolean isOnSameStorage(String path1, String path2) {
        String root = getVolumeRoot(appendSeparator(path1));
        return root != null && root.equals(getVolumeRoot(appendSeparator(path2)));
    }

    /**
     * Paths on a removable volume that the app cannot write directly need a document tree grant.
     */
    public static boolean requiresDocumentTree(String path) {
        String root = getCardRoot(path);
        return root != null && !new File(root).canWrite();
    }

    public static StorageInfo getStorageInfo(List<FileSystemObject> ignored, FileSystemObject file) {
        StatFs stat = new StatFs(file.getPath());
        return new StorageInfo(stat.getBlockCountLong() * stat.getBlockSizeLong(),
                stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
    }

    // ---- file objects

    public static boolean isRemote(FileSystemObject file) {
        return file.checked || isSmbPath(file.getPath());
    }

    /**
     * Remote files are opened from a local copy.
     */
    public static boolean needsCache(FileSystemObject file) {
        return isRemote(file) && !file.isDirectory();
    }

    public static boolean isImage(FileSystemObject file) {
        return !file.isDirectory() && FileTypes.getFileKind(file.getName()) == FileTypes.FileKind.IMAGE;
    }

    public static boolean isPreviewable(FileSystemObject file) {
        return !file.isDirectory() && PreviewManager.isPreviewable(file.getPath());
    }

    /**
     * Files outside the shared storage have no recycle bin, so deleting them is final.
     */
    public static boolean needsDeleteConfirm(FileSystemObject file) {
        return !appendSeparator(file.getPath()).startsWith(appendSeparator(StoragePaths.ExternalRoot));
    }

    /**
     * Items of a movable folder (the desktop) are arranged by moving them, not selected.
     */
    public static boolean requiresMove(FileSystemObject folder) {
        return folder != null && folder.isMovable();
    }

    // ---- display

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * A path as the user types it: relative to the current root ("/Download" for
     * root/Download) when it lies under it.
     */
    public static String toDisplayPath(String root, String path, String rootLabel) {
        if (!TextUtils.isEmpty(root) && !"/".equals(root) && path.startsWith(root)) {
            String rest = path.substring(root.length());
            return (rootLabel == null ? "" : rootLabel) + (rest.startsWith("/") ? rest : "/" + rest);
        }
        return path;
    }

    /**
     * The inverse of toDisplayPath: a path that is not under the root is taken relative to it.
     */
    public static String toRealPath(String root, String path) {
        // A root that is no folder (My computer is "#") leaves the path as it is.
        if (isSmbPath(path) || TextUtils.isEmpty(root) || !root.startsWith("/") || "/".equals(root) || path.startsWith(root)) {
            return path;
        }
        return removeTrailingSeparator(root) + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * "n folders, m files" for a listing.
     */
    public static String getSummary(List<FileSystemObject> nodes, FileSystemObject target) {
        int folders = 0;
        int files = 0;
        if (nodes != null) {
            for (FileSystemObject node : nodes) {
                if (node instanceof ProxyFolder) {
                    // the placeholder of an empty list
                    continue;
                }
                if (node.isDirectory()) {
                    folders++;
                } else {
                    files++;
                }
            }
        }
        return FileManagerApplication.getAppContext().getString(R.string.list_summary, folders, files);
    }

    /**
     * The free and total space of the shared storage.
     */
    public static String getHomeSummary(Context context) {
        StatFs stat = new StatFs(StoragePaths.ExternalRoot);
        long total = stat.getBlockCountLong() * stat.getBlockSizeLong();
        long free = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        return context.getString(R.string.home_summary, formatSize(free), formatSize(total));
    }

    /**
     * The group (x) and row (y) of the sidebar entry whose path holds the given path most
     * closely; both stay -1 when none does.
     */
    public static void findPosition(List<List<SideEntry>> entries, String path, Point position) {
        int best = -1;
        for (int x = 0; entries != null && x < entries.size(); x++) {
            List<SideEntry> group = entries.get(x);
            for (int y = 0; group != null && y < group.size(); y++) {
                String entryPath = group.get(y).path;
                if (!TextUtils.isEmpty(entryPath) && entryPath.length() > best
                        && (path.equals(entryPath) || appendSeparator(path).startsWith(appendSeparator(entryPath)))) {
                    best = entryPath.length();
                    position.set(x, y);
                }
            }
        }
    }

    /**
     * The crumbs of a node under a sidebar entry: the entry first, then one crumb per segment of
     * the node's path below the entry's path. A node on a volume but outside the entry (opened by
     * path) gets the crumbs of its volume instead.
     */
    public static List<Crumb.CrumbItem> buildCrumbs(String basePath, String baseTitle, FileSystemObject node,
                                                   Object smbManager, Object position) {
        if (node != null && getVolumeRoot(node.getPath()) != null && normalizePath(basePath) != null
                && !appendSeparator(normalizePath(node.getPath())).startsWith(appendSeparator(normalizePath(basePath)))) {
            return getCrumbs(node, null);
        }
        List<Crumb.CrumbItem> list = new ArrayList<>();
        list.add(new Crumb.CrumbItem(baseTitle, basePath));
        if (node != null) {
            list.addAll(segmentCrumbs(basePath, node.getPath(), node.getName()));
        }
        return list;
    }

    /**
     * The crumbs of the current folder from the root of its volume (or from "/").
     */
    public static List<Crumb.CrumbItem> getCrumbs(FileSystemObject folder, FileSystemObject current) {
        FileSystemObject node = current != null ? current : folder;
        List<Crumb.CrumbItem> list = new ArrayList<>();
        if (node == null) {
            return list;
        }
        String root = getVolumeRoot(node.getPath());
        if (root == null) {
            list.add(new Crumb.CrumbItem(node.getName(), node.getPath()));
            return list;
        }
        root = removeTrailingSeparator(root);
        String label = root.equals(removeTrailingSeparator(StoragePaths.ExternalRoot))
                ? FileManagerApplication.getAppContext().getString(R.string.main_storage) : getFileName(root);
        list.add(new Crumb.CrumbItem(label, root));
        list.addAll(segmentCrumbs(root, node.getPath(), node.getName()));
        return list;
    }

    private static List<Crumb.CrumbItem> segmentCrumbs(String basePath, String path, String name) {
        List<Crumb.CrumbItem> list = new ArrayList<>();
        String base = normalizePath(basePath);
        String p = normalizePath(path);
        if (p == null || base == null || p.equals(base)) {
            return list;
        }
        if (!appendSeparator(p).startsWith(appendSeparator(base))) {
            list.add(new Crumb.CrumbItem(name, path));
            return list;
        }
        String item = removeTrailingSeparator(base);
        for (String segment : trimSeparators(p.substring(base.length())).split("/")) {
            item += "/" + segment;
            list.add(new Crumb.CrumbItem(segment, item));
        }
        return list;
    }
}
