/*
 * Shows a file operation's progress in an OperationDialog built for the given activity. File pairs
 * are posted to the UI thread for display, and the worker gets the user's choice back through the
 * dialog.
 */
package com.melsavio.filemanager.misc;

import android.app.Activity;

import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.dialogs.OperationDialog;

public class ActivityDialogCallback implements OperationDialog.OperationListener {
    Activity activity;
    OperationDialog dialog;

    public ActivityDialogCallback(Activity activity, String title) {
        this.activity = activity;
        this.dialog = new OperationDialog(activity, title);
    }

    @Override
    public void showFiles(final FileSystemObject o1, final FileSystemObject o2) {
        // Dialog views may only be touched on the UI thread, so display is posted instead of being
        // done on the caller's thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.showFiles(o1, o2);
            }
        });
    }

    @Override
    public int getChoice(final boolean move, TaskHandle taskHandle) {
        int ret = dialog.getChoice(move);
        // A choice of 3 cancels the caller's task before the value is returned.
        if (ret == 3)
            taskHandle.cancel(true);
        // Unless the dialog reports the choice as remembered for this move/copy mode, it is
        // cleared for that mode.
        if (!dialog.isChoiceRemembered(move))
            dialog.clearChoice(move);
        return ret;
    }
}
