/*
 * Runs an archive operation, selected by the operation code, over a list of files into one target.
 * run asks ArchiveFactory for the handler and passes it the files, target, target path, mode,
 * cancel handle and progress callback. prepare starts a SizeCalculator over the files. cancel
 * deletes the target's underlying file when the target is a ProxyLocalFile, and finish asks the
 * media scanner to scan the target path.
 */
package com.melsavio.filemanager.fileops;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import com.melsavio.filemanager.archive.Archive;
import com.melsavio.filemanager.archive.ArchiveFactory;
import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.AbstractFileTask;
import com.melsavio.filemanager.tasks.TaskListener;
import com.melsavio.filemanager.threads.SizeCalculator;
import com.melsavio.filepreview.decode.PreviewException;

import java.util.ArrayList;
import java.util.List;

public class FileOperationTask implements AbstractFileTask.Operation {
    List<FileSystemObject> files = new ArrayList<FileSystemObject>();
    TaskHandle cancelToken;
    Context context;
    TaskListener progressCallback;
    private int operation;
    private String targetPath;
    private int mode;
    private FileSystemObject target;


    public FileOperationTask(Context context, TaskHandle cancelToken, TaskListener progressCallback,
                             List<FileSystemObject> files, FileSystemObject target, String targetPath, int operation, int mode) {
        // The entries are copied into this task's own list, so later changes to the caller's list
        // do not reach the task.
        this.files.clear();
        this.files.addAll(files);
        this.cancelToken = cancelToken;
        this.context = context;
        this.progressCallback = progressCallback;
        this.targetPath = targetPath;
        this.operation = operation;
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() throws Throwable {
        // A null result means the operation has no archive handler; the task then fails with that
        // message.
        Archive je = ArchiveFactory.getArchive(operation);
        if (je == null) {
            throw new PreviewException(context.getString(R.string.error_option_not_surport));
        }
        je.extract(files, target, targetPath, mode, cancelToken, progressCallback);
    }

    @Override
    public void prepare() {
        new SizeCalculator(files, progressCallback).start();
    }

    @Override
    public void cancel() {
        try {
            if (target instanceof ProxyLocalFile) {
                ((ProxyLocalFile) target).getFile().delete();
            }
        } catch (Exception e) {
            // Errors while deleting the target are logged and not rethrown.
            LogUtils.logException(e);
        }
    }

    @Override
    public void finish() {
        // Passing null MIME types and a null listener lets the scanner infer types from the path
        // and gives no completion callback.
        MediaScannerConnection.scanFile(context,
                new String[]{target.getPath()}, null, null);
    }

}
