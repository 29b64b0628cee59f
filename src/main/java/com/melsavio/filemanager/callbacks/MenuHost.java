/*
 * Exposes an Android Menu to callers through getMenu.
 */
package com.melsavio.filemanager.callbacks;

import android.view.Menu;

public interface MenuHost {
    Menu getMenu();
}
