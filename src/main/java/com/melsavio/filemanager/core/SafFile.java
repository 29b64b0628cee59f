/*
 * Local file node that sends writes, folder creation, renames and loads through the Storage Access
 * Framework when its path lies inside a document tree the user has granted. Otherwise it falls
 * back to the plain file operations of ProxyLocalFile. Granted trees live in the shared static
 * entries list, which is filled at class load from the persisted URI permissions and extended by
 * addTreeUri. Each tree id is also mapped in StoragePaths.pendingSideIcons to the local root path
 * saved in preferences under that id. findDocumentFile turns a local path into a DocumentFile by
 * walking the tree one segment at a time, and the overrides treat its null result as the signal to
 * fall back.
 */
package com.melsavio.filemanager.core;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.tasks.TaskListener;
import com.melsavio.filepreview.decode.PreviewException;
import com.reflect.util.ReflectUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SafFile extends ProxyLocalFile {

    /**
     * One granted tree. rootId and path are the parts of the tree document id before and after the
     * first colon, and uri is the tree URI itself.
     */
    public static class TreeEntry {
        public String rootId;
        public String path;
        public Uri uri;
    }

    /**
     * Shared by all instances and by the static helpers; only clearTreeUris empties it.
     */
    static List<TreeEntry> entries = new ArrayList<>();

    private static ContentResolver resolver = FileManagerApplication.getAppContext().getContentResolver();

    private static String documentsAuthority = "android.provider.DocumentsContract";

    /**
     * DocumentsContract is reached through reflection, and getTreeDocumentId depends on the static
     * block having set this.
     */
    private static Class<?> documentsContractClass;

    static {
        try {
            documentsContractClass = Class.forName(documentsAuthority);
            List uriPermissions = (List) ReflectUtils.invokeMethod(resolver, "getPersistedUriPermissions", new Object[0]);
            if (uriPermissions != null && uriPermissions.size() != 0) {
                for (Object itor : uriPermissions) {
                    Uri uri = (Uri) ReflectUtils.invokeMethod(itor, "getUri", new Object[0]);
                    if (uri != null) {
                        TreeEntry entry = new TreeEntry();
                        entry.uri = uri;
                        String treeId = getTreeDocumentId(uri);
                        if (!TextUtils.isEmpty(treeId)) {
                            int index = treeId.indexOf(":");
                            // index > 0 requires a non-empty root part: a tree id
                            // "ABCD-1234:dir/sub" gives rootId "ABCD-1234" and path "dir/sub". An
                            // id without such a colon still adds an entry, with rootId and path
                            // left null.
                            if (index > 0) {
                                entry.rootId = treeId.substring(0, index);
                                entry.path = treeId.substring(index + 1);
                                // The tree's local root path, stored under the tree id when it was
                                // granted, is what findDocumentFile reads back.
                                StoragePaths.pendingSideIcons.put(treeId, PreferenceUtils.getString(FileManagerApplication.getAppContext(), treeId, null));
                            }

                        }
                        entries.add(entry);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public static boolean isUnderTree(String path) {
        String sdcardPath = PathUtils.getCardRoot(path);
        // With no granted trees, or a path that is not on a card root, the path is reported as not
        // covered.
        if (StoragePaths.pendingSideIcons == null || StoragePaths.pendingSideIcons.size() == 0
                || TextUtils.isEmpty(sdcardPath)) {
            return false;
        }
        // subPath is the part of the path below the card root, in the same form as an entry's tree
        // path, so the two can be compared directly.
        String subPath = PathUtils.normalizePath(path.substring(sdcardPath.length()));
        for (TreeEntry entry : entries) {
            // An entry with an empty or null path covers the whole volume. Otherwise the path must
            // be the tree's folder or lie in it ("dir" covers "dir/a", not "dir2").
            if (TextUtils.isEmpty(entry.path)
                    || PathUtils.appendSeparator(subPath).startsWith(PathUtils.appendSeparator(entry.path))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUnderPersistedRoot(String path) {
        if (isUnderTree(path)) {
            String sdcardPath = PathUtils.getCardRoot(path);
            // Only the last segment of the card root is compared, so a card mounted at
            // ".../ABCD-1234" matches an entry whose rootId is "ABCD-1234". The match uses
            // startsWith, not equality.
            sdcardPath = PathUtils.getFileName(sdcardPath);
            for (TreeEntry entry : entries) {
                if (entry.rootId != null && sdcardPath.startsWith(entry.rootId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing for a URI that has no tree document id, or whose id has no root part before the
     * colon. The new entry is not checked against existing ones, so adding the same tree twice
     * leaves two entries.
     */
    public static void addTreeUri(Uri uri) {
        String treeId = getTreeDocumentId(uri);
        if (!TextUtils.isEmpty(treeId)) {
            int index = treeId.indexOf(":");
            if (index > 0) {
                TreeEntry entry = new TreeEntry();
                entry.uri = uri;
                entry.rootId = treeId.substring(0, index);
                entry.path = treeId.substring(index + 1);
                entries.add(entry);
                StoragePaths.pendingSideIcons.put(treeId, PreferenceUtils.getString(FileManagerApplication.getAppContext(), treeId, null));
                // Persists read and write access, so the grant is found again by the static block
                // the next time the class loads.
                ReflectUtils.invoke(resolver, "takePersistableUriPermission", new Class[]{Uri.class, int.class},
                        new Object[]{uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION});
            }
        }
    }

    /**
     * Releases every persisted grant the app holds, not only the tree ones. It also forgets the
     * root path stored under the key.
     */
    public static void clearTreeUris(String key) {
        entries.clear();
        PreferenceUtils.putString(FileManagerApplication.getAppContext(), key, null);
        // Both in-memory stores are emptied first, so isUnderTree and findDocumentFile report
        // nothing as covered even before the grants are released.
        StoragePaths.pendingSideIcons.clear();
        List uriPermissions = (List) ReflectUtils.invokeMethod(resolver, "getPersistedUriPermissions", new Object[0]);
        if (uriPermissions != null && uriPermissions.size() != 0) {
            for (Object itor : uriPermissions) {
                Uri uri = (Uri) ReflectUtils.invokeMethod(itor, "getUri", new Object[0]);
                if (uri != null) {
                    ReflectUtils.invoke(resolver, "releasePersistableUriPermission", new Class[]{Uri.class, int.class},
                            new Object[]{uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION});
                }
            }
        }
    }

    /**
     * Returns null when the URI is not a tree URI or the reflective call fails. Callers check the
     * result with TextUtils.isEmpty and then skip the URI.
     */
    public static String getTreeDocumentId(Uri documentUri) {
        try {
            Method method = documentsContractClass.getMethod("getTreeDocumentId", Uri.class);
            return (String) method.invoke(null, documentUri);
        } catch (Exception e) {
            return null;
        }
    }

    public SafFile(File file) {
        super(file);
    }

    /**
     * Copies the name, type, size and time of the document into this node and marks it as
     * existing. Directories get the folder kind directly instead of a kind guessed from the name.
     */
    private void applyDocumentFile(DocumentFile documentFile) {
        exists = true;
        name = documentFile.getName();
        directory = documentFile.isDirectory();
        size = documentFile.length();
        modifiedTime = documentFile.lastModified();
        sortType = directory ? FileTypes.FileKind.FOLDER : FileTypes.getFileKind(name);
        displayTitle = ResourceUtils.getStringByName(sortType.toString());
        updateIcon();
    }

    private DocumentFile findDocumentFile(boolean createIfNotExsit, boolean folder) throws Exception {
        String sdcardPath = PathUtils.getCardRoot(path);
        if (StoragePaths.pendingSideIcons == null || StoragePaths.pendingSideIcons.size() == 0
                || TextUtils.isEmpty(sdcardPath)) {
            return null;
        }
        String subPath = PathUtils.normalizePath(path.substring(sdcardPath.length()));
        for (TreeEntry entry : entries) {
            // Here coverage is decided by the local root path saved under the tree id
            // (rootId:path), not by the card-relative match that isUnderTree uses.
            String rootPath = PreferenceUtils.getString(FileManagerApplication.getAppContext(), entry.rootId + ":" + entry.path, null);
            if (!TextUtils.isEmpty(rootPath)
                    && PathUtils.appendSeparator(path).startsWith(PathUtils.appendSeparator(rootPath))) {
                DocumentFile documentFile = DocumentFile.fromTreeUri(FileManagerApplication.getAppContext(), entry.uri);
                // Strips the tree's own folder from subPath. With subPath "dir/sub/a.txt" and
                // entry.path "dir", documentPath is "sub/a.txt", walked as "sub" then "a.txt". An
                // empty result means the path is the tree root itself.
                String documentPath = entry.path.length() > 0 ? PathUtils.trimLeadingSeparator(subPath.substring(entry.path.length())) : subPath;
                if (TextUtils.isEmpty(documentPath)) {
                    return documentFile;
                }
                String[] pathSegments = documentPath.split(File.separator);
                DocumentFile found = null;
                for (int i = 0; i < pathSegments.length; i++) {
                    DocumentFile child = documentFile.findFile(pathSegments[i]);
                    // When creating, a missing last segment becomes a file unless folder is set,
                    // and any missing earlier segment becomes a directory. Files are created with
                    // an empty MIME type.
                    if (child == null && createIfNotExsit) {
                        if (i == pathSegments.length - 1 && !folder) {
                            child = documentFile.createFile("", pathSegments[i]);
                        } else {
                            child = documentFile.createDirectory(pathSegments[i]);
                        }
                    }
                    documentFile = child;
                    // A segment that is missing and not created, or whose creation failed, ends
                    // the walk with null, which the callers treat as a path outside the tree.
                    if (documentFile == null) {
                        return documentFile;
                    }
                    found = documentFile;
                }
                return found;
            }
        }
        return null;
    }

    @Override
    public OutputStream openOutputStream() throws Exception {
        // Creates the document and any missing parent folders first, so the stream opens on the
        // document's URI.
        DocumentFile documentFile = findDocumentFile(true, false);
        // Outside
        if (documentFile == null) {
            return super.openOutputStream();
        }

        ContentResolver contentResolver = FileManagerApplication.getAppContext().getContentResolver();
        return contentResolver.openOutputStream(documentFile.getUri());
    }

    @Override
    public void createFolder() throws Exception {
        DocumentFile documentFile = findDocumentFile(true, true);
        // Outside
        if (documentFile == null) {
            super.createFolder();
            return;
        }
        applyDocumentFile(documentFile);
    }

    @Override
    public List<FileSystemObject> listChildren(boolean includeHiddenFiles) throws Exception {
        final List<FileSystemObject> list = new ArrayList<>();
        // Listing uses the plain file API even inside a granted tree. Each child is wrapped as a
        // SafFile, so its own operations still check the trees.
        File files[] = null;
        if (includeHiddenFiles) {
            files = localFile.listFiles();
        } else {
            files = localFile.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return !pathname.isHidden();
                }
            });
        }
        // listFiles returns null when the folder cannot be read or is not a directory. This is
        // reported as an exception rather than as an empty list.
        if (files == null) {
            throw new Exception("Permission Deny");
        }
        for (File file : files) {
            list.add(new SafFile(file));
        }
        return list;
    }

    @Override
    public void delete() throws Exception {
        DocumentFile documentFile = findDocumentFile(true, true);
        // Outside
        if (documentFile == null) {
            super.delete();
            return;
        }
        applyDocumentFile(documentFile);
    }

    @Override
    public void load() throws Exception {
        DocumentFile documentFile = findDocumentFile(true, false);
        // Outside
        if (documentFile == null) {
            super.load();
            return;
        }
        applyDocumentFile(documentFile);
    }

    @Override
    public void rename(String newName) throws Exception {
        // The name clash is checked on the local file system before the document lookup, so the
        // check applies both inside and outside a tree.
        File newFile = new File(localFile.getParentFile(), newName);
        if (newFile.exists()) {
            throw new PreviewException(ResourceUtils.getString(R.string.error_file_already_exist));
        }

        DocumentFile documentFile = findDocumentFile(false, false);
        // Outside
        if (documentFile == null) {
            super.rename(newName);
            return;
        }

        String oldPath = path;
        String newPath = path;
        // On success the local path is rebuilt from parentPath and the new name. Listeners are
        // told of the move only when the path actually changed.
        if (documentFile.renameTo(newName)) {
            this.path = parentPath + File.separator + newName;
            newPath = path;
            localFile = new File(path);
            applyDocumentFile(documentFile);
        } else {
            throw new PreviewException(ResourceUtils.getString(R.string.error_rename_fail));
        }

        if (!newPath.equals(oldPath)) {
            onPathChanged(oldPath, newPath);
        }
    }

    @Override
    public void preCopy(TaskHandle handle, final TaskListener listener) throws Exception {
        // findDocumentFile is called without creation here, so a missing document falls back to
        // the plain preCopy. Inside a tree, an existing document is deleted before the copy.
        DocumentFile documentFile = findDocumentFile(false, false);
        // Outside
        if (documentFile == null) {
            super.preCopy(handle, listener);
            return;
        }
        documentFile.delete();
    }

    @Override
    public int getMinItems() {
        return ResourceUtils.getInteger(R.integer.dirs_item_numbers);
    }
}
