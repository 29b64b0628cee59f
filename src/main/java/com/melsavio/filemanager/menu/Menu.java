package com.melsavio.filemanager.menu;

import com.melsavio.filemanager.model.NavEntry;

/**
 * Listener types of the phone panels' menus.
 */
public interface Menu {

    /**
     * Receives the option the user picked, as a built-in NavEntry carrying the item id.
     */
    interface OptionMenuListener {
        void onOptionSelected(NavEntry entry);
    }

    /**
     * A menu that closes once its action is done.
     */
    interface MenuCallback extends MenuHandler.MenuCallback {
    }
}
