package com.melsavio.filemanager.tasks;

import android.content.Context;

/**
 * The delete task. deleteMode 0 deletes for good, 1 moves to the recycle bin, 2 empties the bin.
 */
public class DeleteTask extends BaseTask {

    public int deleteMode;

    public DeleteTask(Context context, ProgressListener listener, int typeRes, String sourcePath,
                      int itemCount, int deleteMode) {
        super(context, listener, typeRes, sourcePath, null, itemCount);
        this.deleteMode = deleteMode;
    }
}
