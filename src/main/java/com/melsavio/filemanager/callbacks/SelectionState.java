package com.melsavio.filemanager.callbacks;

import com.melsavio.filemanager.core.FileSystemObject;

/**
 * Read-only view of the browser's modes (select, copy, move, pick) that the pages consult before
 * changing their selection.
 */
public interface SelectionState {
    boolean isInEditMode();
    boolean isSelectingOrMoving();
    void enterCopyMode();
    boolean isSelectionLocked(boolean fixed);
    boolean shouldResetSelection();
    void setPendingPosition(int pendingPosition);
    boolean isNormalMode();
    int getLaunchMode();
    boolean isSmallPortrait();
    FileSystemObject getPreviousNode();
}
