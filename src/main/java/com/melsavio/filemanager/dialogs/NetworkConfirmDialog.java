/*
 * Wraps a MessageDialog. Its OK callback starts the task and shows the progress dialog, and its
 * dismiss listener removes the task from the TaskManager unless OK was pressed.
 */
package com.melsavio.filemanager.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import com.melsavio.filemanager.activities.TaskProgressDialog;
import com.melsavio.filemanager.callbacks.CompletionCallback;
import com.melsavio.filemanager.tasks.AbstractFileTask;
import com.melsavio.filemanager.tasks.TaskManager;

/**
 * Asks before a network task runs over mobile data: OK starts the task and shows its progress,
 * closing otherwise drops the task.
 */
public class NetworkConfirmDialog {
    private final MessageDialog dialog;
    /**
     * Set only by the OK callback. MessageDialog runs that callback before dismissing, so
     * onDismiss already sees true after OK.
     */
    private boolean started;

    public NetworkConfirmDialog(final Activity activity, final AbstractFileTask task, int messageRes,
                                final TaskProgressDialog progressDialog) {
        dialog = new MessageDialog(activity, activity.getString(messageRes), new CompletionCallback() {
            @Override
            public void onComplete() {
                started = true;
                task.start();
                progressDialog.showDialog();
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Cancel, back, or any close other than OK leaves started false, and the task is
                // removed without ever being started.
                if (!started) {
                    TaskManager.getInstance(activity).remove(task);
                }
            }
        });
    }

    public void show() {
        dialog.showDialog();
    }
}
