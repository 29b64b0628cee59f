package com.melsavio.filemanager.callbacks;

/**
 * Read-only view of selection: whether selection mode is on, and how many items are selected.
 */
public interface SelectionState {
    boolean isSelectionMode();
    int getSelectedCount();
}
