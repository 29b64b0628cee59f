/*
 * Creates a folder or an empty file under parent in the background, picking a free name from the
 * first execute argument and the names of the parent's current children. The result is either the
 * new node or the exception. onPostExecute shows an alert for an exception; otherwise it tells the
 * media service about the new path and checks the node through FileOperations.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.melsavio.filemanager.callbacks.FileOperations;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.errors.AlertInfo;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.phoenixos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a new folder (or a new empty file) in parent off the main thread, executed with the
 * wanted name; a taken name gets a number ("New folder (1)"). The new node is then checked in the
 * list, which starts renaming it.
 */
public class FileTransferTask extends AsyncTask<String, Void, Object> {

    private final Context context;
    private final FileOperations operations;
    private final boolean isFolder;
    private final FileSystemObject parent;

    public FileTransferTask(Context context, FileOperations operations, boolean isFolder, FileSystemObject parent) {
        this.context = context;
        this.operations = operations;
        this.isFolder = isFolder;
        this.parent = parent;
    }

    @Override
    protected Object doInBackground(String... names) {
        try {
            List<String> taken = new ArrayList<>();
            // Hidden children are listed too, so a hidden entry's name also counts as taken; a
            // null listing leaves no name taken.
            List<FileSystemObject> children = parent.listChildren(true);
            if (children != null) {
                for (FileSystemObject child : children) {
                    taken.add(child.getName());
                }
            }
            FileSystemObject node = FileSystemObject.childOf(parent, PathUtils.makeUniqueName(names[0], taken));
            // createFolder makes the folder and load the empty file (FileSystemObject's names).
            if (isFolder) {
                node.createFolder();
            } else {
                node.load();
            }
            // The node handed back is rebuilt from its path rather than being the object just used
            // for creating it.
            return FileSystemObject.createFromPath(node.getPath());
        } catch (Exception e) {
            // Failures are returned, not thrown, so that onPostExecute can show them on the main
            // thread; executing with no name fails here as well.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Exception) {
            LogUtils.showAlert(context, AlertInfo.create((Exception) result,
                    context.getString(R.string.error_create_fail), 3));
            return;
        }
        FileSystemObject node = (FileSystemObject) result;
        Intent intent = new Intent(context, BackgroundMediaDBService.class);
        intent.setAction(isFolder ? "action.create.new.directory" : "action.create.new.files");
        intent.putExtra("paths", new String[]{node.getPath()});
        try {
            // A failure to start the service is only logged: the item already exists and is still
            // checked below.
            context.startService(intent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        if (operations != null) {
            operations.toggleChecked(node);
        }
    }
}
