package com.melsavio.filemanager.callbacks;

import android.view.KeyEvent;
import android.view.View;

import java.util.List;

/**
 * What a node list tells its page: clicks, keys and shortcuts, rubber-band selection, dragging
 * and the state queries the list needs while drawing.
 */
public interface FileListView {
    /**
     * A plain click on an item; a second click on the only selected item starts renaming.
     */
    void selectItem(int index);
    /**
     * A double click: selects and opens the item. A negative index clears the focus.
     */
    void removeAt(int index);
    /**
     * A control click: toggles the item in the selection.
     */
    void moveTo(int index);
    /**
     * Moves the focus to the item without changing the selection.
     */
    void openAt(int index);
    /**
     * Shows the context menu at x, y (relative to the list, or below the anchor when given).
     */
    void onItemClicked(int x, int y, int position, View anchor);
    void onEnterPressed();
    void onKeyEvent(KeyEvent event);
    void selectAll();
    void cutSelected();
    void deleteSelected(boolean includePinned);
    void recycleSelected();
    void renameSelected();
    void resetRenameDelay();
    void refreshNodes();
    void reloadStorage();
    void showProperties();
    void preview();
    void undo();
    /**
     * Range selection reports the rectangle in list coordinates plus the positions inside it.
     */
    void onSelectionRect(int left, int top, int right, int bottom, List<Integer> positions);
    void onRubberBandStart();
    void onRubberBandEnd();
    void clearSelectionRect();
    void saveSelection();
    int getAnchorPosition();
    boolean isPositionSelected(int position);
    boolean isDirectoryAt(int position);
    boolean isItemDraggable(int position);
    void startNodeDrag(int position, boolean copy, int x, int y, View view);
    void showCopyPointer();
    void hideCopyPointer();
    void showDropPointer();
    void hideDropPointer();
    void onOperationStarted();
    void onOperationFinished();
    boolean isOperationRunning();
    void setRefreshEnabled(boolean enabled);
    boolean isEmpty();
    void notifyDataChanged();
}
