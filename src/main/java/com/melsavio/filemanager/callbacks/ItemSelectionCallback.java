/*
 * Notified when a list position is focused, selected or deselected, or when the selection is
 * cleared.
 */
package com.melsavio.filemanager.callbacks;

public interface ItemSelectionCallback {
    void onItemFocused(int position);

    void onItemSelected(int position);

    void onItemDeselected(int position);

    void onSelectionCleared();
}
