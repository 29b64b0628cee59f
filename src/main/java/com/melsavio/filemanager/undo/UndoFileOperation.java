/*
 * Reverses an operation on a single object by moving or copying it to a stored root path through
 * FileTaskHelper, using the FileOperations callback given at construction.
 */
package com.melsavio.filemanager.undo;

import android.content.Context;

import com.melsavio.filemanager.callbacks.FileOperations;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.intent.FileTaskHelper;

public class UndoFileOperation implements UndoManager.Undoable {
    private FileSystemObject file;
    /**
     * When true, undo calls moveTo; when false, it calls copyTo.
     */
    private boolean isMove;
    private String path;
    private FileOperations fileSystem;

    public UndoFileOperation(FileSystemObject fso, String rootPath, boolean isMove, FileOperations fileSystem) {
        this.file = fso;
        this.isMove = isMove;
        path = rootPath;
        this.fileSystem = fileSystem;
    }

    @Override
    public void undo(Context context) {
        if (isMove) {
            FileTaskHelper.moveTo(context, fileSystem, path, file);
        } else {
            FileTaskHelper.copyTo(context, fileSystem, path, file);
        }
    }

    @Override
    public int getTitleRes() {
        // Returns 0 instead of a string resource, so UndoManager.getLastTitleRes yields 0 when
        // this is the newest entry.
        return 0;
    }
}
