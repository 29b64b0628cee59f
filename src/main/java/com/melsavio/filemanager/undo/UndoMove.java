/*
 * Undoes a move by moving the items back. Each item's path under the destination is rebuilt, and a
 * move-type multi-paste task sends them to the first item's root path.
 */
package com.melsavio.filemanager.undo;

import android.content.Context;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.model.Clipboard;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.intent.IntentLauncher;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.phoenixos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件移动撤销
 */
public class UndoMove implements UndoManager.Undoable {
    private List<FileSystemObject> files = new ArrayList<>();
    private FileSystemObject destination;

    public UndoMove(List<FileSystemObject> moved, FileSystemObject dest) {
        // The list is copied, so later changes to the caller's list do not change what undo moves
        // back; a null list leaves it empty and undo then returns at once.
        if (moved != null) {
            files.addAll(moved);
        }
        destination = dest;
    }

    @Override
    public void undo(Context context) {
        if (files == null || destination == null || files.size() < 1) {
            return;
        }

        String[] paths = new String[files.size()];
        int index = 0;
        for (FileSystemObject file : files) {
            // Built from the destination's URL, with a trailing separator for directories: folder
            // pics under D becomes D/pics/ and file a.txt becomes D/a.txt.
            paths[index++] = PathUtils.normalizePath(destination.getUrl())
                    + File.separator
                    + file.getName()
                    + (file.isDirectory() ? File.separator : "");
        }

        // Everything is moved back to the first item's root path (its old folder), so all moved items
        // are taken to share one source directory. The context must be a MainActivity.
        IntentLauncher.startMultiPasteTask((MainActivity) context, paths,
                files.get(0).getRootPath(), Clipboard.ClipOperation.OP_MOVE.ordinal(), true);
    }

    @Override
    public int getTitleRes() {
        return R.string.undo_move;
    }
}
