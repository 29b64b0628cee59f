/*
 * Builds the overflow menu for the browser's current folder and decides, item by item, whether
 * each entry is shown and enabled. getMenu takes the menu from f_2.a_2.a for
 * R.menu.phoenix_one_more_menu and gives every item the same icon. Visibility depends only on the
 * type and path of BrowserController's current folder. Enabled state also uses the selection state
 * of the ActionModeHandler given to setListener and of the primary panel from a PanelProvider
 * context. setListener must be called before getMenu whenever the menu holds select_all, because
 * that check reads fileBrowser.
 */
package com.melsavio.phoenix_one.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.melsavio.filemanager.callbacks.ActionModeHandler;
import com.melsavio.filemanager.callbacks.MenuHost;
import com.melsavio.filemanager.callbacks.PanelProvider;
import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.browser.BrowserController;
import com.melsavio.phone.browser.FileOperationHelper;
import com.melsavio.phone.core.NetNeighborItem;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.f.a.f_2;

public class FileMenuController implements MenuHost {
    /**
     * Set only through setListener and read only for select_all, so it may stay null until then.
     */
    private ActionModeHandler fileBrowser;
    private BrowserController actionHandler;
    private Context context;
    /**
     * Stays null unless the context passed to the constructor is a PanelProvider.
     */
    private FileOperationHelper activityHost;

    public FileMenuController(BrowserController actionHandler, Context context) {
        this.actionHandler = actionHandler;
        this.context = context;
        // With any other kind of context, activityHost remains null, and select_all and property
        // are then always disabled.
        if (this.context instanceof PanelProvider) {
            activityHost = ((PanelProvider) context).getPrimaryPanel();
        }

    }

    public void setListener(ActionModeHandler fileBrowser) {
        this.fileBrowser = fileBrowser;
    }

    @Override
    public Menu getMenu() {
        final Menu menu = f_2.a_2.a(context, R.menu.phoenix_one_more_menu);
        // Each item is rechecked on every call, so the returned menu reflects the folder and
        // selection at that moment.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem menuItem = menu.getItem(i);
            menuItem.getActionView();

            menuItem.getIcon();
            menuItem.setIcon(R.drawable.listchossedtransparent);
            menuItem.setEnabled(isItemEnabled(menuItem));
            menuItem.setVisible(isItemVisible(menuItem));
        }
        return menu;
    }


    /**
     * Items not listed in the switch stay visible. Current folder must be non-null, since getPath
     * and getCategoryId are called on it.
     */
    private boolean isItemVisible(MenuItem item) {
        boolean visible = true;
        final FileSystemObject path = actionHandler.getCurrentFolder();

        switch (item.getItemId()) {
            // Hidden for category folders, network-neighbour items and the recycle directory; a
            // plain folder elsewhere keeps the item.
            case R.id.new_file:
                if ((path instanceof CategoryFolder) || (path instanceof NetNeighborItem)
                        || path.getPath().equals(StoragePaths.RecycleDir)) {
                    visible = false;
                }
                break;
            case R.id.new_folder:
                // The recycle-directory test has the opposite sense here: a category or network
                // item whose path is the recycle directory keeps the item visible.
                if (((path instanceof CategoryFolder) || (path instanceof NetNeighborItem))
                        && !path.getPath().equals(StoragePaths.RecycleDir)) {
                    visible = false;
                }
                break;
            // A DateFileItem hides sort only when isFixedOrder() is true; other DateFileItems keep
            // it.
            case R.id.sort:
                if ((path instanceof ProxyCategoryFolder) || (path instanceof CategoryFolder) ||
                        (path instanceof DateFileItem && ((DateFileItem) path).isFixedOrder()) ||
                        (path instanceof NetNeighborItem)) {
                    visible = false;
                }
                break;
            case R.id.select_all:
                // Only category folders with category id 1 hide select_all; other category ids
                // keep it visible.
                if ((path instanceof ProxyCategoryFolder) || (path instanceof CategoryFolder &&
                        path.getCategoryId() == 1) || (path instanceof NetNeighborItem)) {
                    visible = false;
                }
                break;
        }
        return visible;
    }

    /**
     * Items not named in the switch are always enabled.
     */
    private boolean isItemEnabled(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.new_file:
            case R.id.new_folder:
                // Both create entries are enabled exactly when the current folder is writable.
                return canPaste();
            case R.id.select_all:
                // All four conditions must hold: not everything already selected, a panel exists
                // and is not busy, and the folder is not a network-neighbour item.
                return !fileBrowser.isAllSelected() && activityHost != null && !activityHost.isBusy()
                        && !(actionHandler.getCurrentFolder() instanceof NetNeighborItem);
            case R.id.property:
                // Disabled only when the panel is in selection mode with nothing selected; outside
                // selection mode it stays enabled.
                return activityHost != null && !(activityHost.isInSelectionMode() && activityHost.isSelectionEmpty());
        }
        return true;
    }

    public boolean canPaste() {
        FileSystemObject folder = actionHandler.getCurrentFolder();
        // A missing current folder counts as not writable, so the result is false rather than an
        // error.
        return folder != null && folder.canWrite();
    }
}
