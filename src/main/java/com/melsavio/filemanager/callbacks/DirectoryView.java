package com.melsavio.filemanager.callbacks;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.views.Crumb;

import java.util.List;

/**
 * Directory browsing contract covering load state, upward navigation, path display and selection
 * queries.
 */
public interface DirectoryView {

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

    boolean isVisible();

    FileSystemObject getSelectedFile();

    int getSelectedCount();

    FileSystemObject getCurrentNode();

    /**
     * Opens a node; keepSelection true records the step in the history.
     */
    void openNode(FileSystemObject fileSystemObject, boolean keepSelection);

    void navigateTo(FileSystemObject fileSystemObject, boolean keepSelection);

    /**
     * Loads the node again without a history step.
     */
    void navigateTo(FileSystemObject fileSystemObject);

    void reload(FileSystemObject fileSystemObject);

    void onCrumbClick(String path, List<Crumb.CrumbItem> pathCrumb);

    boolean isSelecting();

    boolean isSelectMode();

    void enterSelectMode();

    void exitSelectMode();

    void enterMoveMode();

    boolean isMoving();

    /**
     * Mode 2 is the move mode: files do not open while it is on.
     */
    void setMode(int mode);

    /**
     * The launch mode (2 while picking a file for another app).
     */
    int getMode();

    void exitAllModes();

    void resetMode();

    boolean isMultiPickMode();

    boolean isPickMode();

    boolean isSearchResult();

    boolean isInCollection();

    boolean isCollectionView();

    void refreshSmb();

    void rescanNeighbors();

    void notifyDataChanged();

    /**
     * The nodes of a folder arrived (the same as NavigationCallback.onNavigate).
     */
    void onNodesLoaded(FileSystemObject folder, String cleanedPath, List<FileSystemObject> nodes,
                       FileSystemObject parent);

    /**
     * Opens the node at a path the way a click on it would.
     */
    void openPath(String path);
}
