/*
 * Query view of selection and mode state: selected count, edit, normal and locked states, launch
 * mode and previous node. Two members change state: enterCopyMode and setPendingPosition.
 */
package com.melsavio.filemanager.callbacks;

import com.melsavio.filemanager.core.FileSystemObject;

public interface SelectionState {
    boolean isSelectionMode();
    int getSelectedCount();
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
