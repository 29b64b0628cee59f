/*
 * Undoes a copy by offering to delete the copies: undo rebuilds the path of each copy under the
 * destination and opens a delete confirmation dialog for those paths.
 */
package com.melsavio.filemanager.undo;

import android.app.Activity;
import android.content.Context;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.dialogs.DeleteConfirmDialog;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.phoenixos.R;

import java.io.File;
import java.util.List;

/**
 * 复制撤销
 */
public class UndoCopy implements UndoManager.Undoable {
    private List<FileSystemObject> files;
    private FileSystemObject destination;

    public UndoCopy(List<FileSystemObject> copied, FileSystemObject dest) {
        files = copied;
        destination = dest;
    }

    @Override
    public void undo(Context context) {
        String[] paths = new String[files.size()];
        int index = 0;
        for (FileSystemObject file : files) {
            // With no destination, each entry is the file's own path.
            if (destination == null) {
                paths[index++] = file.getPath();
                continue;
            }

            String path;
            if (file.isDirectory()) {
                // Directories get a trailing '/'. For a normalized destination D, a folder named
                // pics gives D/pics/ and a file a.txt gives D/a.txt.
                path = PathUtils.normalizePath(destination.getPath()) + File.separator + file.getName() + "/";
                paths[index++] = path;
            } else {
                path = PathUtils.normalizePath(destination.getPath()) + File.separator + file.getName();
                paths[index++] = path;
            }
        }
        // context must be an Activity for this cast; the dialog gets both the rebuilt paths and
        // the original list for its message.
        DeleteConfirmDialog dialog = new DeleteConfirmDialog((Activity) context, paths);
        dialog.showDeleteMessage(context, files);
        dialog.show();
    }

    @Override
    public int getTitleRes() {
        return R.string.undo_copy;
    }
}
