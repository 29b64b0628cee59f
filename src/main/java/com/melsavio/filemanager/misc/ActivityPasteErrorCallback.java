package com.melsavio.filemanager.misc;

import android.app.Activity;

import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.dialogs.PasteErrorDialog;

/**
 * Asks a worker thread's paste errors in a PasteErrorDialog on the activity's UI thread. The
 * dialog is made there on the first error.
 */
public class ActivityPasteErrorCallback implements PasteErrorDialog.OptionListener {
    Activity activity;
    String title;
    volatile PasteErrorDialog dialog;

    public ActivityPasteErrorCallback(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void onPasteError(final FileSystemObject source, final FileSystemObject dest) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = new PasteErrorDialog(activity, title);
                }
                dialog.show(source, dest);
            }
        });
    }

    /**
     * 2 (no answer yet) until the dialog exists. Cancel (3) cancels the task; an answer that is
     * not "skip all" is cleared, so the next error asks again.
     */
    @Override
    public int getOption(boolean isDirectory, TaskHandle taskHandle) {
        PasteErrorDialog d = dialog;
        if (d == null) {
            return 2;
        }
        int ret = d.getAnswer(isDirectory);
        if (ret == 3)
            taskHandle.cancel(true);
        if (!d.isSkipAll(isDirectory))
            d.resetAnswer(isDirectory);
        return ret;
    }
}
