/*
 * Contract for a selection action mode: start, finish, change the selection, cut, paste and report
 * a busy state.
 */
package com.melsavio.filemanager.callbacks;

public interface ActionModeHandler {

    void startAction();

    void finishAction();

    void clearSelection();

    boolean hasSelection();

    void selectAll();

    void invertSelection();

    boolean isAllSelected();

    boolean canPaste();

    void paste();

    void cut();

    boolean isBusy();
}
