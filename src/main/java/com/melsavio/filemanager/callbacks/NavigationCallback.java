/*
 * Notified when a folder's nodes arrive with their path and parent, when the title changes, and
 * when loading starts or stops.
 */
package com.melsavio.filemanager.callbacks;

import com.melsavio.filemanager.core.FileSystemObject;

import java.util.List;

public interface NavigationCallback {
    void onNavigate(FileSystemObject fileSystemObject, String path, List<FileSystemObject> files, FileSystemObject parent);

    void onTitleChanged(String title);

    void onLoadingChanged(boolean isLoading);
}
