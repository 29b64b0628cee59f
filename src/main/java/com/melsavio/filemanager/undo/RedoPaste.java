/*
 * Replays a paste by sending the stored files to destination again through a multi-paste task with
 * the same operation type code. undo does nothing when the list is null or empty or when no
 * destination is set.
 */
package com.melsavio.filemanager.undo;

import android.content.Context;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.intent.IntentLauncher;
import com.melsavio.filemanager.phoenixos.R;

import java.util.List;

/**
 * 重做剪贴
 */
public class RedoPaste implements UndoManager.Undoable {
    private List<FileSystemObject> files;
    private FileSystemObject destination;
    /**
     * Passed unchanged to startMultiPasteTask, so it must use the codes that method expects.
     */
    private int operationType;

    public RedoPaste(List<FileSystemObject> files, FileSystemObject destination, int operationType) {
        this.files = files;
        this.destination = destination;
        this.operationType = operationType;
    }

    @Override
    public void undo(Context context) {
        if (files == null || destination == null || files.size() < 1) {
            return;
        }

        String[] paths = new String[files.size()];
        int index = 0;
        for (FileSystemObject file : files) {
            paths[index++] = file.getPath();
        }

        // context must be a MainActivity, or the cast throws ClassCastException.
        IntentLauncher.startMultiPasteTask((MainActivity) context, paths,
                destination.getPath(), operationType, true);
    }

    @Override
    public int getTitleRes() {
        return R.string.redo_paste;
    }
}
