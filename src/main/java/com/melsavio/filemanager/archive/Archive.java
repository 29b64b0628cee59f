package com.melsavio.filemanager.archive;

import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.tasks.TaskListener;

import java.util.List;

/**
 * One archive format. Both jobs check the handle for cancellation and report the bytes they
 * handle to the listener.
 */
public interface Archive {

    /**
     * Unpacks the archive source into the folder target; an empty password means none.
     */
    void extract(FileSystemObject source, FileSystemObject target, String password, TaskHandle handle,
                 TaskListener listener) throws Exception;

    /**
     * Packs files into the new archive target; mode is the compression: 0 normal, 1 store only,
     * 2 maximum.
     */
    void extract(List<FileSystemObject> files, FileSystemObject target, String password, int mode,
                 TaskHandle handle, TaskListener listener) throws Exception;

    boolean isEncrypted(FileSystemObject file) throws Exception;
}
