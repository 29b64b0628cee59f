package com.melsavio.filemanager.callbacks;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.views.Crumb;

import java.util.List;

/**
 * Directory browsing contract covering the current folder, navigation, crumb clicks and the
 * select and move modes of the browser.
 */
public interface DirectoryView {
    FileSystemObject getCurrentNode();
    /**
     * Opens a node; keepSelection true records the step in the history.
     */
    void openNode(FileSystemObject fileSystemObject, boolean keepSelection);
    /**
     * Loads the node again without a history step.
     */
    void navigateTo(FileSystemObject fileSystemObject);
    /**
     * Takes the raw path together with its breadcrumb items.
     */
    void onCrumbClick(String path, List<Crumb.CrumbItem> pathCrumb);
    void goUp();
    boolean isVisible();
    boolean isSelecting();
    void enterSelectMode();
    void exitSelectMode();
    void enterMoveMode();
    boolean isMoving();
    void exitAllModes();
    boolean isMultiPickMode();
    boolean isInCollection();
    void refreshSmb();
    void notifyDataChanged();
}
