package com.melsavio.filemanager.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.dialogs.OperationDialog;
import com.melsavio.filemanager.dialogs.PasteErrorDialog;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.model.PathInfo;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.shared.LinkStore;
import com.melsavio.filemanager.tasks.TaskListener;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SystemRootFolder extends FileSystemObject {

    public SystemRootFolder() {
        this.exists = true;
        this.directory = true;
        this.canRead = true;
        this.canWrite = false;
        this.canExecute = false;
        this.canOpen = false;
        this.canCompress = false;
        this.name = ResourceUtils.getString(R.string.android_system);
        this.path = "system://";
        this.url = this.path;
        this.parentPath = "#";
        this.sortType = FileTypes.FileKind.FOLDER;
        // Looks up a string resource named by sortType's toString value, here the FOLDER kind.
        this.displayTitle = ResourceUtils.getStringByName(this.sortType.toString());
        this.iconRes = ResourceUtils.getDrawableId(FileTypes.getIconName("harddisk"));
        this.marked = true;
        setCrumbs(null);
    }

    @Override
    public List<FileSystemObject> listChildren(boolean useRoot) throws Exception {
        List<FileSystemObject> children = new ArrayList<>();
        // The real root always comes first and is added without an existence check.
        ProxyLocalFile fileSystemRoot = new ProxyLocalFile(new File("/"));
        fileSystemRoot.setCrumbs(this.crumbs);
        children.add(fileSystemRoot);

        // A null result from LinkStore leaves "/" as the only child.
        List<PathInfo> roots = LinkStore.loadRoots(FileManagerApplication.getAppContext());
        if (roots != null) {
            for (PathInfo root : roots) {
                // Hidden roots are skipped before any File is built; visible ones are kept only if
                // their directory exists.
                if (root.hidden)
                    continue;
                // The PathInfo is passed along so the child carries that root's stored details.
                ProxyLocalFile rootDir = new ProxyLocalFile(new File(root.identifier), root);
                if (rootDir.exists()) {
                    rootDir.setCrumbs(this.crumbs);
                    children.add(rootDir);
                }
            }
        }
        return children;
    }

    @Override
    public InputStream openInputStream() throws Exception {
        // Returns null rather than throwing, unlike CategoryFolder; callers must handle a null
        // stream.
        return null;
    }

    @Override
    public OutputStream openOutputStream() throws Exception {
        return null;
    }

    @Override
    public void load() throws Exception {
        //nothing
    }

    @Override
    public void delete() throws Exception {
        //nothing
    }

    @Override
    public void createFolder() throws Exception {
        //nothing
    }

    @Override
    public void preCopy(TaskHandle taskHandle, TaskListener taskListener) throws Exception {
        //nothing
    }

    @Override
    public void rename(String toName) throws Exception {
        //nothing
    }

    @Override
    public void copyTo(FileSystemObject f, OperationDialog.OperationListener listener,
                       TaskHandle taskHandle, TaskListener taskListener, PasteErrorDialog.OptionListener optionListener) throws Exception {
        //nothing
    }

    @Override
    public void moveTo(FileSystemObject f, OperationDialog.OperationListener listener,
                       TaskHandle taskHandle, TaskListener taskListener, boolean rename, PasteErrorDialog.OptionListener optionListener) throws Exception {
        //nothing
    }

    /**
     * Span count, minimum items and view type are all 0 and createViewHolder returns null, so this
     * object supplies no tile view of its own.
     */
    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public View createViewHolder(Context context, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {

    }

    @Override
    public int getMinItems() {
        return 0;
    }

    @Override
    public int getMaxItems() {
        // The maximum item count is -1, unlike the zero returned by getMinItems.
        return -1;
    }

    @Override
    public int getViewTypeId() {
        return 0;
    }
}
