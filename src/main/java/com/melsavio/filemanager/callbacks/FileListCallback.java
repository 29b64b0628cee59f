/*
 * Callback that receives a loaded list of FileSystemObject items in one call.
 */
package com.melsavio.filemanager.callbacks;

import com.melsavio.filemanager.core.FileSystemObject;

import java.util.List;

public interface FileListCallback {
    void onFilesLoaded(List<FileSystemObject> files);
}
