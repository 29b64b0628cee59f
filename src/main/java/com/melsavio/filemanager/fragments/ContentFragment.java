package com.melsavio.filemanager.fragments;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.SortPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the classical browser's content pager: what ClassicalFragment asks of whichever page
 * is on show.
 */
public abstract class ContentFragment extends BaseFileFragment {

    /**
     * Shows nodes (sorted by the page). clearSelection drops the old selection, keepPosition
     * keeps the scroll position, and the paths in select come up selected.
     */
    public void setNodes(List<FileSystemObject> nodes, boolean clearSelection, boolean keepPosition,
                         ArrayList<String> select) {
        if (bottomBar != null) {
            bottomBar.nodes = nodes;
        }
        updateNodes(nodes, clearSelection, keepPosition, select);
    }

    /**
     * True while a name is being edited.
     */
    public boolean isEditing() {
        return adapter != null && adapter.isEditing();
    }

    public SortPrefs.SortColumn getSortType() {
        return adapter == null ? SortPrefs.getDefaultSortColumn() : adapter.getSortColumn();
    }

    public SortPrefs.SortOrder getSortOrder() {
        return adapter == null ? SortPrefs.getDefaultSortOrder() : adapter.getSortOrder();
    }

    public void scrollToTop() {
        if (adapter != null) {
            adapter.scrollToPosition(0);
        }
    }
}
