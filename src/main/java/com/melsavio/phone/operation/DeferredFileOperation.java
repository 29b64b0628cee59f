/*
 * Records a pending creation of a folder or empty file named name inside dir and carries it out
 * when undo is called. A FileChangedEvent is posted on success so listeners can refresh, and any
 * exception is shown to the user as an alert instead of being thrown.
 */
package com.melsavio.phone.operation;

import android.content.Context;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.phone.bus.EventBus;
import com.melsavio.phone.event.model.FileChangedEvent;

/**
 * A new folder or file that could not be made before the user granted access to its storage.
 * MainActivity runs it (undo) once access is granted.
 */
public class DeferredFileOperation implements UndoManager.Undoable {

    private final FileSystemObject dir;
    private final String name;
    private final boolean isFolder;

    public DeferredFileOperation(FileSystemObject dir, String name, boolean isFolder) {
        this.dir = dir;
        this.name = name;
        this.isFolder = isFolder;
    }

    @Override
    public void undo(Context context) {
        try {
            FileSystemObject file = FileSystemObject.childOf(dir, name);
            if (isFolder) {
                file.createFolder();
            } else {
                // An empty file is made by opening an output stream to the new child and closing
                // it at once, without writing a byte.
                file.openOutputStream().close();
            }
            // This is reached only after the create succeeded; a failure jumps to the alert and
            // posts no event.
            EventBus.getInstance().post(new FileChangedEvent(true));
        } catch (Exception e) {
            LogUtils.showAlert(context, e);
        }
    }

    @Override
    public int getTitleRes() {
        return isFolder ? R.string.new_folder : R.string.new_file;
    }
}
