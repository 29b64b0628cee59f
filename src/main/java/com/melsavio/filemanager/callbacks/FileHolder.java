/*
 * Holds one FileSystemObject that can be read or replaced, and reports whether it is ready or
 * empty.
 */
package com.melsavio.filemanager.callbacks;

import com.melsavio.filemanager.core.FileSystemObject;

public interface FileHolder {
    FileSystemObject getFile();
    void setFile(FileSystemObject file, boolean flag);
    boolean isReady();
    boolean isEmpty();
}
