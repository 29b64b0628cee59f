package com.melsavio.filemanager.menu;

import com.melsavio.filemanager.model.NavEntry;

/**
 * Listener type of the classical browser's option bar, drop-down lists and context menus.
 */
public interface OptionMenu {

    /**
     * Runs the operation of a menu entry (a built-in NavEntry whose id is the menu item id).
     */
    interface OptionMenuListener {
        void onOperation(NavEntry op);
    }
}
