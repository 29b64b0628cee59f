package com.melsavio.filemanager.menu;

/**
 * Callback of the dialogs a menu opens.
 */
public interface MenuHandler {

    /**
     * Told when the action a menu started is under way, so the menu or preview can close.
     */
    interface MenuCallback {
        void onDismiss();
    }
}
