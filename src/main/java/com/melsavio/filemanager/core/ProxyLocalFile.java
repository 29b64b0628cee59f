package com.melsavio.filemanager.core;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.dialogs.OperationDialog;
import com.melsavio.filemanager.dialogs.PasteErrorDialog;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.model.PathInfo;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.tasks.TaskListener;
import com.melsavio.filepreview.decode.PreviewException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A file or folder of the local file system.
 */
public class ProxyLocalFile extends FileSystemObject {

    protected File localFile;
    protected String absolutePath;
    protected boolean removable;

    public ProxyLocalFile(File file) {
        setFile(file);
    }

    /**
     * A storage location: its name, icon and lock come from the path info when it has them.
     */
    public ProxyLocalFile(File file, PathInfo info) {
        this(file);
        if (!TextUtils.isEmpty(info.name)) {
            name = info.name;
        }
        if (!TextUtils.isEmpty(info.iconName)) {
            int icon = ResourceUtils.getDrawableId(FileTypes.getIconName(info.iconName));
            if (icon != 0) {
                iconRes = icon;
            }
        }
        locked = info.locked;
        removable = info.removable;
    }

    /**
     * Reads the file's state from disk.
     */
    protected void setFile(File f) {
        localFile = f;
        path = f.getAbsolutePath();
        absolutePath = path;
        url = path;
        File parent = f.getParentFile();
        parentPath = parent == null ? "" : parent.getAbsolutePath();
        name = parent == null ? path : f.getName();
        exists = f.exists();
        directory = f.isDirectory();
        size = directory ? 0 : f.length();
        modifiedTime = f.lastModified();
        hidden = f.isHidden() || name.startsWith(".");
        canRead = f.canRead();
        canWrite = exists ? f.canWrite() : parent != null && parent.canWrite();
        // A card written through a document tree: the operation asks for the tree when it fails.
        canWrite = canWrite || PathUtils.requiresDocumentTree(path);
        loaded = exists;
        canAddToDesktop = !path.startsWith(StoragePaths.DesktopDir);
        sortType = directory ? FileTypes.FileKind.FOLDER : FileTypes.getFileKind(name);
        displayTitle = ResourceUtils.getStringByName(sortType.toString());
        updateIcon();
    }

    public File getFile() {
        return localFile;
    }

    public String getLocalPath() {
        return path;
    }

    public boolean hasAccess() {
        return canRead;
    }

    /**
     * Writing becomes possible through a document tree granted for this path.
     */
    public void refreshSafAccess() {
        canWrite = localFile.canWrite() || SafFile.isUnderTree(path);
    }

    /**
     * Tells the media index that the file moved.
     */
    protected void onPathChanged(String oldPath, String newPath) {
        Context context = FileManagerApplication.getAppContext();
        if (context != null) {
            MediaScannerConnection.scanFile(context, new String[]{oldPath, newPath}, null, null);
        }
    }

    @Override
    public int getHomeType() {
        return directory ? (removable ? 2 : 1) : 0;
    }

    @Override
    public InputStream openInputStream() throws Exception {
        return new FileInputStream(localFile);
    }

    @Override
    public OutputStream openOutputStream() throws Exception {
        return new FileOutputStream(localFile);
    }

    /**
     * Creates the file, empty.
     */
    @Override
    public void load() throws Exception {
        if (localFile.exists() || !localFile.createNewFile()) {
            throw new PreviewException(ResourceUtils.getString(localFile.exists()
                    ? R.string.error_file_already_exist : R.string.error_create_fail));
        }
        setFile(localFile);
    }

    /**
     * Creates the folder; its parent must exist.
     */
    @Override
    public void createFolder() throws Exception {
        if (!localFile.mkdir() && !localFile.isDirectory()) {
            throw new PreviewException(ResourceUtils.getString(R.string.error_mkdir_fail));
        }
        setFile(localFile);
    }

    /**
     * Creates the folder with any missing parents.
     */
    @Override
    public void delete() throws Exception {
        if (!localFile.mkdirs() && !localFile.isDirectory()) {
            throw new PreviewException(ResourceUtils.getString(R.string.error_mkdir_fail));
        }
        setFile(localFile);
    }

    @Override
    public void rename(String newName) throws Exception {
        if (TextUtils.isEmpty(newName)) {
            throw new PreviewException(ResourceUtils.getString(R.string.error_cannot_rename_empty_name));
        }
        File newFile = new File(localFile.getParentFile(), newName);
        if (newFile.exists()) {
            throw new PreviewException(ResourceUtils.getString(R.string.error_file_already_exist));
        }
        if (!localFile.renameTo(newFile)) {
            throw new PreviewException(ResourceUtils.getString(R.string.error_rename_fail));
        }
        String oldPath = path;
        setFile(newFile);
        onPathChanged(oldPath, path);
    }

    /**
     * Deletes the file, or the folder with everything in it; a cancelled task stops at the next
     * entry. Each deleted file's size is reported as progress.
     */
    @Override
    public void preCopy(TaskHandle t, TaskListener progressListener) throws Exception {
        if (t != null && t.isCancelled()) {
            return;
        }
        if (localFile.isDirectory() && !isSymbolicLink(localFile)) {
            for (FileSystemObject child : listChildren(true)) {
                child.preCopy(t, progressListener);
            }
            if (t != null && t.isCancelled()) {
                return;
            }
        }
        long length = localFile.isDirectory() ? 0 : localFile.length();
        if (!localFile.delete() && localFile.exists()) {
            throw new PreviewException(ResourceUtils.getString(R.string.error_delete_fail));
        }
        if (progressListener != null) {
            progressListener.addBytes(length);
        }
        exists = false;
    }

    /**
     * The entries of the folder, in a list the caller may extend. Entries under a granted
     * document tree are SafFiles.
     */
    @Override
    public List<FileSystemObject> listChildren(boolean includeHidden) throws Exception {
        File[] files = localFile.listFiles();
        if (files == null) {
            throw new PreviewException(ResourceUtils.getString(R.string.error_cannot_list));
        }
        List<FileSystemObject> children = new ArrayList<>();
        for (File file : files) {
            if (!includeHidden && (file.isHidden() || file.getName().startsWith("."))) {
                continue;
            }
            children.add(SafFile.isUnderTree(file.getPath()) ? new SafFile(file) : new ProxyLocalFile(file));
        }
        return children;
    }

    /**
     * Moves this file or folder to the target: a rename where the file system allows it, else a
     * copy that removes the source.
     */
    @Override
    public void copyTo(FileSystemObject target, OperationDialog.OperationListener opListener, TaskHandle h,
                       TaskListener progressListener, PasteErrorDialog.OptionListener optionListener) throws Exception {
        if (h != null && h.isCancelled()) {
            return;
        }
        if (target instanceof ProxyLocalFile && !target.exists()) {
            long total = totalSize(localFile);
            File dest = ((ProxyLocalFile) target).getFile();
            if (localFile.renameTo(dest)) {
                if (progressListener != null) {
                    progressListener.addBytes(total);
                }
                String oldPath = path;
                setFile(dest);
                onPathChanged(oldPath, path);
                return;
            }
        }
        copyRecursive(target, opListener, h, progressListener, true, optionListener);
    }

    /**
     * Copies this file or folder to the target; with deleteOnExit the source is removed after
     * each copied entry.
     */
    @Override
    public void moveTo(FileSystemObject target, OperationDialog.OperationListener opListener, TaskHandle h,
                       TaskListener progressListener, boolean deleteOnExit,
                       PasteErrorDialog.OptionListener optionListener) throws Exception {
        copyRecursive(target, opListener, h, progressListener, deleteOnExit, optionListener);
    }

    /**
     * A link (a desktop shortcut) is deleted by itself, never the folder it points to.
     */
    private static boolean isSymbolicLink(File file) {
        try {
            File parent = file.getParentFile();
            File inCanonicalParent = parent == null ? file : new File(parent.getCanonicalFile(), file.getName());
            return !inCanonicalParent.getCanonicalFile().equals(inCanonicalParent.getAbsoluteFile());
        } catch (Exception e) {
            return false;
        }
    }

    private static long totalSize(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.isDirectory() ? 0 : file.length();
        }
        long total = 0;
        for (File f : files) {
            total += totalSize(f);
        }
        return total;
    }

    @Override
    public int getViewTypeId() {
        return 0;
    }

    @Override
    public int getMinItems() {
        return 0;
    }

    @Override
    public int getSpanCount() {
        return -1;
    }

    /**
     * The Phoenix One home shows local folders in its directory area (view type 2).
     */
    @Override
    public int getMaxItems() {
        return 2;
    }

    @Override
    public View createViewHolder(Context c, ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
    }
}
