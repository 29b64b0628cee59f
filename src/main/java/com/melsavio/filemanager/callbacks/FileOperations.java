/*
 * Selection and file operations: clear, copy and paste the selection, delete or transfer paths
 * given as strings, rename one file, and set or toggle a file's checked state.
 */
package com.melsavio.filemanager.callbacks;

import com.melsavio.filemanager.core.FileSystemObject;

public interface FileOperations {
    void clearAll();
    boolean isMultiSelect();
    void openMenu();
    void copySelection();
    void pasteSelection();
    void deleteFiles(String[] files);
    void transferFiles(String[] files, String dest, int mode);
    void renameFile(FileSystemObject file, String newName);
    void setChecked(FileSystemObject file, boolean checked);
    void toggleChecked(FileSystemObject file);
}
