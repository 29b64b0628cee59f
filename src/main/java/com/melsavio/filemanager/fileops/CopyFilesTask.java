/*
 * Sends each of a list of files to one destination through moveTo, with progress and
 * paste-conflict callbacks tied to an activity. prepare starts a SizeCalculator over the list with
 * the progress callback, and the base loop then hands each file to processFile, which passes the
 * shared dialogs, cancel handle and progress callback on to moveTo.
 */
package com.melsavio.filemanager.fileops;

import android.app.Activity;

import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.dialogs.OperationDialog;
import com.melsavio.filemanager.dialogs.PasteErrorDialog;
import com.melsavio.filemanager.misc.ActivityDialogCallback;
import com.melsavio.filemanager.misc.ActivityPasteErrorCallback;
import com.melsavio.filemanager.tasks.TaskListener;
import com.melsavio.filemanager.threads.SizeCalculator;

import java.util.List;

public class CopyFilesTask extends BaseFileTask {
    protected OperationDialog.OperationListener progressDialog;
    protected PasteErrorDialog.OptionListener promptDialog;
    protected FileSystemObject destination;

    public CopyFilesTask(Activity activity, TaskHandle cancelToken, TaskListener progressCallback,
                         List<FileSystemObject> files,  FileSystemObject destination,int message) {
        super(activity, files, cancelToken, progressCallback);
        // Both callbacks get the same title, the string resource passed as message; context is
        // already set by the super call, so it can be read here.
        progressDialog =  new ActivityDialogCallback(activity, context.getString(message));
        promptDialog = new ActivityPasteErrorCallback(activity, context.getString(message));
        this.destination = destination;
    }

    @Override
    public void processFile(FileSystemObject file) throws Throwable {
        file.moveTo(destination, progressDialog, cancelToken, progressCallback, false, promptDialog);
    }

    @Override
    public void prepare() {
        new SizeCalculator(files, progressCallback).start();
    }

}
