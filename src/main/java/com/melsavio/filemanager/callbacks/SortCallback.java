/*
 * Receives a list or a single file together with a disk string (and a position when sorting), plus
 * a dismiss notice.
 */
package com.melsavio.filemanager.callbacks;

import com.melsavio.filemanager.core.FileSystemObject;

import java.util.List;

public interface SortCallback {
    void onOpenWith(List<FileSystemObject> list, String disk);
    void onSortList(List<FileSystemObject> list, String disk, int pos);
    void onSortFile(FileSystemObject fileSystemObject, String disk, int pos);
    void onDismiss();
}
