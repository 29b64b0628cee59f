/*
 * Contract for a file list view that its host drives through lifecycle calls (onStart, onResume,
 * onPause, onStop) and through input such as item clicks, key events, Enter and rubber-band
 * rectangles. Selection queries and changes work by list position. Clipboard, delete, recycle and
 * rename calls sit beside them, along with reload, refresh and undo. Drag and drop runs through
 * canDrag, startNodeDrag and onFilesDropped, and the copy and drop pointer calls show feedback.
 * onOperationStarted and onOperationFinished bracket a running operation, which isOperationRunning
 * reports.
 */
package com.melsavio.filemanager.callbacks;

import android.view.KeyEvent;
import android.view.View;

import java.util.List;

public interface FileListView {
    boolean isMultiSelect();

    void openMenu();

    void reload();

    void selectItem(int index);

    void onItemClicked(int action, int id, int idx, View v);

    void onRangeSelected(int action, int start, int end, int from, List<Integer> to);

    void removeAt(int index);

    void moveTo(int index);

    void openAt(int index);

    boolean canDrag(int index);

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onRefresh();

    int getCount();

    void onKeyEvent(KeyEvent event);

    void setEnabled(boolean enabled);

    void onEnterPressed();

    void selectAll();

    void copySelected();

    void cutSelected();

    void pasteClipboard();

    void deleteSelected(boolean includePinned);

    void recycleSelected();

    void renameSelected();

    /**
     * A double click cancels the rename that a second click on the selected item schedules.
     */
    void resetRenameDelay();

    void refreshNodes();

    void reloadStorage();

    void showProperties();

    void preview();

    void undo();

    /**
     * The rectangle is passed as four edges together with the list positions it covers.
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

    void onFilesDropped(String[] paths, String target, int mode);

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
