/*
 * Shared base for operations that handle a list of files one at a time under a cancellation
 * handle. The constructor copies the caller's list into this task's own list, and run passes each
 * entry in order to the subclass's processFile; finish, cancel and prepare are empty hooks for
 * subclasses to override.
 */
package com.melsavio.filemanager.fileops;

import android.content.Context;

import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.tasks.AbstractFileTask;
import com.melsavio.filemanager.tasks.TaskListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFileTask implements AbstractFileTask.Operation {
    Context context;
    List<FileSystemObject> files = new ArrayList<FileSystemObject>();
    TaskHandle cancelToken;
    TaskListener progressCallback;

    public BaseFileTask(Context context, List<FileSystemObject> files, TaskHandle cancelToken,
                        TaskListener progressCallback) {
        this.files.clear();
        this.files.addAll(files);
        this.cancelToken = cancelToken;
        this.context = context;
        this.progressCallback = progressCallback;
    }

    @Override
    public void run() throws Throwable {
        for (FileSystemObject file : files) {
            // Cancellation is checked only between files, so a file already inside processFile
            // runs until that call returns.
            if (this.cancelToken.isCancelled())
                return;
            processFile(file);
        }
    }

    public abstract void processFile(FileSystemObject file) throws Throwable;

    @Override
    public void finish() {

    }

    @Override
    public void cancel() {
    }

    @Override
    public void prepare() {
    }
}
