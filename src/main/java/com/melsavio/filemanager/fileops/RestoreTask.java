/*
 * Restores recycled files to the paths recorded for them in RecycleManager. prepare starts a
 * SizeCalculator over the files. For each file, the base loop then looks up its origin path by
 * name and builds the destination as the origin's name under a ProxyLocalFile of its parent
 * folder. It adds that destination to the caller-supplied restoredFiles list, copies the file
 * there and removes the recorded origin.
 */
package com.melsavio.filemanager.fileops;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.dialogs.OperationDialog;
import com.melsavio.filemanager.dialogs.PasteErrorDialog;
import com.melsavio.filemanager.recycle.RecycleManager;
import com.melsavio.filemanager.misc.ActivityDialogCallback;
import com.melsavio.filemanager.misc.ActivityPasteErrorCallback;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.TaskListener;
import com.melsavio.filemanager.threads.SizeCalculator;
import com.melsavio.filepreview.decode.PreviewException;

import java.io.File;
import java.util.List;

public class RestoreTask extends BaseFileTask {
    /**
     * The caller owns this list and it is filled in place, with one entry for each file whose
     * origin was found.
     */
    protected List<FileSystemObject> restoredFiles;
    protected OperationDialog.OperationListener progressDialog;
    protected PasteErrorDialog.OptionListener promptDialog;

    public RestoreTask(Context context, List<FileSystemObject> fileSystemObjects, List<FileSystemObject> restoredFiles,
                       TaskHandle cancelToken,  int message, TaskListener progressCallback) {
        super(context, fileSystemObjects, cancelToken, progressCallback);
        this.restoredFiles = restoredFiles;
        progressDialog = new ActivityDialogCallback((Activity) context, context.getString(message));
        promptDialog = new ActivityPasteErrorCallback((Activity) context, context.getString(message));
    }

    @Override
    public void processFile(FileSystemObject file) throws Throwable {
        // The origin is looked up by the recycled file's getName.
        String origin = RecycleManager.getInstance(context).getOriginPath(file.getName());
        if (TextUtils.isEmpty(origin)) {
            // A file with no recorded origin stops the whole task here, so later files in the list
            // are not restored.
            throw new PreviewException(ResourceUtils.getString(R.string.error_cannot_recover_origin_path_dismiss));
        }
        File file1 = new File(origin);
        FileSystemObject destination1;
        destination1 = FileSystemObject.childOf(new ProxyLocalFile(file1.getParentFile()),file1.getName()
        );
        restoredFiles.add(destination1);
        file.copyTo(destination1, progressDialog, cancelToken, progressCallback, promptDialog);
        // The origin entry is removed only after copyTo returns, so a copy that throws leaves the
        // entry recorded.
        RecycleManager.getInstance(context).removeOriginPath(file.getName());
    }

    @Override
    public void prepare() {
        new SizeCalculator(files, progressCallback).start();
    }
}
