package com.melsavio.filemanager.fragments;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.SortPrefs;
import com.melsavio.filemanager.model.NavEntry;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.tasks.TaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the classical browser's content pager: what ClassicalFragment asks of whichever page
 * is on show.
 */
public abstract class ContentFragment extends BaseFileFragment {
    private List<FileSystemObject> pendingNodes;
    private ArrayList<String> pendingSelect;

    /**
     * Shows nodes (sorted by the page). clearSelection drops the old selection, keepPosition
     * keeps the scroll position, and the paths in select come up selected.
     */
    public void setNodes(List<FileSystemObject> nodes, boolean clearSelection, boolean keepPosition,
                         ArrayList<String> select) {
        if (bottomBar != null) {
            bottomBar.nodes = nodes;
        }
        if (adapter == null) {
            pendingNodes = nodes;
            pendingSelect = select;
        }
        updateNodes(nodes, clearSelection, keepPosition, select);
    }

    /**
     * Nodes that came before the page had its view are shown once it has.
     */
    protected void showPendingNodes() {
        if (pendingNodes != null && adapter != null) {
            updateNodes(pendingNodes, true, false, pendingSelect);
            pendingNodes = null;
            pendingSelect = null;
        }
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

    // ------------------------------------------------------------------ the names callers use

    public void setHost(FragmentHost host) {
        setBottomBar(host);
    }

    /**
     * The status bar shows the progress of the page's tasks when it can.
     */
    public void setTaskCallback(TaskCallback callback) {
        setTaskHandler(callback instanceof TaskListener ? (TaskListener) callback : null);
    }

    public void setToolbarController(ToolbarController controller) {
        setToolbarHost(controller);
    }

    public void appendNodes(List<FileSystemObject> nodes) {
        addNodes(nodes);
    }

    public List<FileSystemObject> getSelectedFiles() {
        return getSelectedNodes();
    }

    public FileSystemObject getSelectedNode() throws Exception {
        return getFirstSelectedNode();
    }

    /**
     * The list takes the keys back once the search results close.
     */
    public void onSearchClosed() {
        requestFocusDelayed();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return dispatchKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return dispatchKeyUp(keyCode, event);
    }

    /**
     * The folder picked for the archive being made.
     */
    public void onNodeEdited(String path) {
        setCompressName(path);
    }

    /**
     * The folder picked to extract into.
     */
    public void onNodeDeleted(String path) {
        setDecompressName(path);
    }

    public NavEntry takePendingEntry() {
        return getPendingOperation();
    }

    public void resumeEntry(NavEntry entry) {
        onOperation(entry);
    }

    public void showPopupMenu(int x, int y, int position, View anchor) {
        onItemClicked(x, y, position, anchor);
    }

    public void resetMenu() {
        resetSelection();
    }

    public void cancelEditing() {
        resetAdapterState();
    }

    public ViewGroup getContentContainer() {
        return getContainer();
    }

    public void notifyDataSetChanged() {
        notifyDataChanged();
    }
}
