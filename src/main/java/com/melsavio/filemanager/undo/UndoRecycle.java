/*
 * Undoes a deletion by passing the stored paths to a path-array task started from the MainActivity
 * that undo receives.
 */
package com.melsavio.filemanager.undo;

import android.content.Context;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.intent.IntentLauncher;
import com.melsavio.filemanager.phoenixos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件删除撤销
 */
public class UndoRecycle implements UndoManager.Undoable {

    List<String> paths = new ArrayList<>();

    public UndoRecycle(List<String> path) {
        this.paths.clear();
        // The paths are copied into this object's own list, so later edits to the caller's list
        // leave it unchanged.
        paths.addAll(path);
    }

    @Override
    public void undo(Context context) {
        IntentLauncher.startPathArrayTask((MainActivity) context
                , paths.toArray(new String[paths.size()]));
    }

    @Override
    public int getTitleRes() {
        return R.string.undo_recycle;
    }
}
