package com.melsavio.phone.browser;

import android.support.v7.widget.RecyclerView;

import com.melsavio.filemanager.core.FileSystemObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The list of the folder on show and its selection: the checked positions, the selected
 * position (the item the keys or the mouse point at) and, in multi-select mode, the cursor.
 * MainActivity fills it after each load; the content lists read it.
 */
public class FileOperationHelper {

    private final List<FileSystemObject> files = Collections.synchronizedList(new ArrayList<FileSystemObject>());
    private final Set<Integer> checked = new TreeSet<>();
    private int selectedPosition = -1;
    private int cursorPosition = -1;
    private int pageIndex = -1;
    private FileSystemObject folder;
    private String pendingName;
    private RecyclerView recyclerView;

    /**
     * True between showLoading and the next list; the lists then show a loading row.
     */
    public boolean loading;

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Redraws the attached list.
     */
    public void refresh() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Empties the list while a folder loads, so the lists show their loading row.
     */
    public void showLoading() {
        files.clear();
        clearSelection();
        loading = true;
    }

    /**
     * Shows a loaded folder. The order comes from the comparator when there is one. When the new
     * folder holds the previous one (going back up), its index becomes the page index, so the
     * page can put the focus back on it.
     */
    public void showFiles(List<FileSystemObject> list, FileSystemObject newFolder, Comparator<FileSystemObject> order) {
        List<FileSystemObject> sorted = list == null ? new ArrayList<FileSystemObject>() : new ArrayList<>(list);
        if (order != null) {
            Collections.sort(sorted, order);
        }
        pageIndex = folder == null ? -1 : sorted.indexOf(folder);
        folder = newFolder;
        setFiles(sorted);
        for (int i = 0; pendingName != null && i < sorted.size(); i++) {
            if (pendingName.equals(sorted.get(i).getName())) {
                selectedPosition = i;
            }
        }
        pendingName = null;
    }

    public void setFiles(List<FileSystemObject> list) {
        loading = false;
        clear();
        if (list != null) {
            files.addAll(list);
        }
    }

    public void addFiles(List<FileSystemObject> list) {
        loading = false;
        if (list != null) {
            files.addAll(list);
        }
    }

    public void addNodes(List<FileSystemObject> list) {
        addFiles(list);
    }

    public void addFile(FileSystemObject file) {
        loading = false;
        if (file != null && !files.contains(file)) {
            files.add(file);
        }
    }

    public void removeFile(FileSystemObject file) {
        int index = files.indexOf(file);
        if (index >= 0) {
            files.remove(index);
            clearSelection();
        }
    }

    /**
     * Empties the list and every position in it.
     */
    public void clear() {
        files.clear();
        clearSelection();
    }

    /**
     * Drops the checks and the selected position.
     */
    public void clearSelection() {
        checked.clear();
        selectedPosition = -1;
        cursorPosition = -1;
    }

    public void reset() {
        clearSelection();
        pageIndex = -1;
    }

    public List<FileSystemObject> getFiles() {
        return new ArrayList<>(files);
    }

    public List<FileSystemObject> getFileList() {
        return getFiles();
    }

    public int getItemCount() {
        return files.size();
    }

    public boolean isEmpty() {
        return files.isEmpty();
    }

    public boolean isValidPosition(int position) {
        return position >= 0 && position < files.size();
    }

    public boolean isLoaded() {
        return !loading;
    }

    public boolean isBusy() {
        return loading;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void resetPage() {
        pageIndex = -1;
        clearSelection();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = isValidPosition(position) ? position : -1;
    }

    public FileSystemObject getSelectedItem() {
        return isValidPosition(selectedPosition) ? files.get(selectedPosition) : null;
    }

    public int getCursorPosition() {
        return cursorPosition;
    }

    public void setCursorPosition(int position) {
        cursorPosition = isValidPosition(position) ? position : -1;
    }

    public void clearCursor() {
        cursorPosition = -1;
    }

    /**
     * Checks or unchecks the item at the position.
     */
    public void toggleChecked(int position) {
        if (!isValidPosition(position)) {
            return;
        }
        if (!checked.remove(position)) {
            checked.add(position);
        }
    }

    public void selectAll() {
        for (int i = 0; i < files.size(); i++) {
            checked.add(i);
        }
    }

    public boolean isSelected(int position) {
        return checked.contains(position);
    }

    /**
     * The item the keys point at: the cursor in multi-select mode, else the selected position.
     */
    public boolean isMarked(int position) {
        return position != -1 && position == (cursorPosition != -1 ? cursorPosition : selectedPosition);
    }

    public Set<Integer> getSelectedPositions() {
        return checked;
    }

    public int getSelectedCount() {
        return getSelectedNodes().size();
    }

    public boolean isInSelectionMode() {
        return !checked.isEmpty();
    }

    public boolean isSelectionEmpty() {
        return getSelectedNodes().isEmpty();
    }

    /**
     * The checked items; with none checked, the selected item alone.
     */
    public List<FileSystemObject> getSelectedNodes() {
        List<FileSystemObject> nodes = new ArrayList<>();
        for (int position : checked) {
            if (isValidPosition(position)) {
                nodes.add(files.get(position));
            }
        }
        if (nodes.isEmpty() && getSelectedItem() != null) {
            nodes.add(getSelectedItem());
        }
        return nodes;
    }

    public FileSystemObject getSelectedFile() {
        List<FileSystemObject> nodes = getSelectedNodes();
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    /**
     * The item one action works on: the selected item, else the first checked one.
     */
    public FileSystemObject getFocusedNode() {
        if (getSelectedItem() != null) {
            return getSelectedItem();
        }
        return getSelectedFile();
    }

    public Collection<String> getSelectedPaths() {
        List<String> paths = new ArrayList<>();
        for (FileSystemObject node : getSelectedNodes()) {
            paths.add(node.getPath());
        }
        return paths;
    }

    /**
     * The renamed item is selected again once the folder is reloaded.
     */
    public void onRenamed(String newName) {
        pendingName = newName;
    }

    // The same model under the names the phone content pane, its adapter and menus use.

    public int getFocusPosition() {
        return getSelectedPosition();
    }

    public void setFocusPosition(int position) {
        setSelectedPosition(position);
    }

    public int getSecondaryPosition() {
        return getCursorPosition();
    }

    public void setSecondaryPosition(int position) {
        setCursorPosition(position);
    }

    public FileSystemObject getFocusedItem() {
        return getSelectedItem();
    }

    public void deleteAt(int position) {
        toggleChecked(position);
    }

    public void clearFocusPosition() {
        clearSelection();
    }

    public void clearSecondaryPosition() {
        clearCursor();
    }

    public boolean isSelectedAt(int position) {
        return isSelected(position);
    }

    public boolean isFocusedAt(int position) {
        return isMarked(position);
    }

    public List<FileSystemObject> getNodes() {
        return getFiles();
    }

    public List<FileSystemObject> getSelectedFiles() {
        return getSelectedNodes();
    }

    public int getSelectionCount() {
        return getSelectedCount();
    }

    /**
     * The checked positions; with none checked, the selected position alone.
     */
    public Set<Integer> getSelectedIndices() {
        if (checked.isEmpty() && isValidPosition(selectedPosition)) {
            Set<Integer> indices = new TreeSet<>();
            indices.add(selectedPosition);
            return indices;
        }
        return checked;
    }
}
