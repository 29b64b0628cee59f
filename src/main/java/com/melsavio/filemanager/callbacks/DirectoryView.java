package com.melsavio.filemanager.callbacks;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.views.Crumb;

import java.util.List;

/**
 * Directory browsing contract covering load state, upward navigation, path display and selection
 * queries.
 */
public interface DirectoryView {

    void onLoad();

    void onUnload();

    boolean isLoaded();

    void clearList();

    boolean isSorted();

    boolean canGoUp();

    void goUp();

    boolean hasHistory();

    boolean isReadOnly();

    void refreshList();

    void scrollToTop();

    /**
     * Takes the raw path together with its breadcrumb items.
     */
    void setPath(String path, List<Crumb.CrumbItem> pathCrumb);

    void openFile(FileSystemObject fileSystemObject, boolean forceChoose);

    FileSystemObject getCurrentFile();

    boolean isRoot();

    boolean isLocal();

    boolean isNetwork();

    void selectPosition(int position);

    void selectFile(FileSystemObject file);

    /**
     * showHidden both takes a flag and returns a boolean.
     */
    boolean showHidden(boolean showHidden);

    boolean isVisible();

    FileSystemObject getSelectedFile();

    int getSelectedCount();
}
