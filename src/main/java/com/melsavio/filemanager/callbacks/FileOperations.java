package com.melsavio.filemanager.callbacks;

import com.melsavio.filemanager.core.FileSystemObject;

/**
 * Bulk file commands; delete and transfer take file paths as String arrays rather than
 * FileSystemObject.
 */
public interface FileOperations {
    void clearSelection();
    boolean isInSelectionMode();
    void copySelected();
    void pasteClipboard();
    void deleteFiles(String[] files);
    void onFilesDropped(String[] files, String dest, int mode);
    void renameFile(FileSystemObject file, String newName);
    void setChecked(FileSystemObject file, boolean checked);
    void toggleChecked(FileSystemObject file);
}
