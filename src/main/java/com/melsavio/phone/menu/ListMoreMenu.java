/*
 * Builds the browser's "more" toolbar menu, setting each item's icon, enabled state and visible
 * state. These come from the folder the BrowserController currently shows and from the selection
 * panel. View-mode items in group phone_toolbar_more_3 get the checked icon when they match the
 * folder's saved view mode, and every other item gets the transparent icon. setListener must be
 * called before getMenu, since the select-all check calls the listener without a null check.
 */
package com.melsavio.phone.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.melsavio.filemanager.callbacks.ActionModeHandler;
import com.melsavio.filemanager.callbacks.MenuHost;
import com.melsavio.filemanager.callbacks.PanelProvider;
import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.browser.BrowserController;
import com.melsavio.phone.browser.FileOperationHelper;
import com.melsavio.phone.core.NetNeighborItem;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.layout.LayoutModeManager;

public class ListMoreMenu implements MenuHost {
    private BrowserController browser;
    private Context context;
    private FileOperationHelper selection;
    private ActionModeHandler listener;

    public ListMoreMenu(BrowserController con, Context context) {
        this.browser = con;
        this.context = context;
        // selection stays null unless the context is a PanelProvider, and in that case select_all
        // is disabled by the null check.
        if (this.context instanceof PanelProvider) {
            selection = ((PanelProvider) this.context).getPrimaryPanel();
        }
    }

    public void setListener(ActionModeHandler listener) {
        this.listener = listener;
    }

    @Override
    public Menu getMenu() {
        Menu menu = com.f.a.f_2.a_2.a(context, R.menu.phone_toolbar_more_meun);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            menuItem.getActionView();
            menuItem.getIcon();
            if (menuItem.getGroupId() == R.id.phone_toolbar_more_3) {
                updateIcon(menuItem);
            } else {
                menuItem.setIcon(R.drawable.listchossedtransparent);
            }
            // States are recomputed on each getMenu call, so they reflect the folder shown when
            // the menu is opened.
            menuItem.setEnabled(this.isItemEnabled(menuItem));
            menuItem.setVisible(this.isItemVisible(menuItem));
        }
        return menu;
    }

    private boolean isItemEnabled(MenuItem item) {
        boolean enable = true;
        switch (item.getItemId()) {
            case R.id.select_all:
                // Enabled only when not everything is already selected and the panel has items.
                enable = !listener.isAllSelected() && selection != null && !selection.isEmpty();
                break;
        }
        return enable;
    }

    private boolean isItemVisible(MenuItem item) {
        boolean enable = true;
        FileSystemObject fileSystemObject = browser.getCurrentFolder();
        switch (item.getItemId()) {
            case R.id.grid_view:
            case R.id.list_view:
            case R.id.double_line_view:
            case R.id.detail_view:
                // View-mode choices hide in ProxyCategoryFolder folders, in CategoryFolder folders
                // with category id 1, and in NetNeighborItem.
                if (fileSystemObject instanceof ProxyCategoryFolder
                        || (fileSystemObject instanceof CategoryFolder && fileSystemObject.getCategoryId() == 1)
                        || fileSystemObject instanceof NetNeighborItem) {
                    enable = false;
                }
                break;
            case R.id.search:
                enable = !(fileSystemObject instanceof NetNeighborItem);
                break;
            case R.id.select_all:
                // Same as the view-mode rule, but it also hides in any DateFileItem folder.
                if (fileSystemObject instanceof DateFileItem
                        || fileSystemObject instanceof ProxyCategoryFolder
                        || (fileSystemObject instanceof CategoryFolder && fileSystemObject.getCategoryId() == 1)
                        || fileSystemObject instanceof NetNeighborItem) {
                    enable = false;
                }
                break;
            case R.id.sort:
                // Sort hides for a DateFileItem only when it reports a fixed order.
                if (fileSystemObject instanceof ProxyCategoryFolder
                        || (fileSystemObject instanceof DateFileItem && ((DateFileItem) fileSystemObject).isFixedOrder())
                        || fileSystemObject instanceof NetNeighborItem) {
                    enable = false;
                }
                break;
            case R.id.new_folder:
            case R.id.property:
                // New folder and properties hide in any CategoryFolder, not only id 1, as well as
                // in DateFileItem and NetNeighborItem.
                if (fileSystemObject instanceof DateFileItem
                        || fileSystemObject instanceof CategoryFolder
                        || fileSystemObject instanceof NetNeighborItem) {
                    enable = false;
                }
                break;
            // Add is visible only in a NetNeighborItem. Trace for that folder: view modes, search,
            // select_all, sort, new_folder and property hide, add shows, and ids not listed stay
            // visible.
            case R.id.add:
                enable = fileSystemObject instanceof NetNeighborItem;
                break;
        }
        return enable;
    }

    // view modes: 1 detail, 2 grid, 3 list, 4 double line
    private void updateIcon(MenuItem menuItem) {
        // Each view-mode item compares the mode saved for the folder URL with its own number. For
        // example, saved mode 3 checks only list_view. This requires a non-null current folder.
        switch (menuItem.getItemId()) {
            case R.id.grid_view:
                if (LayoutModeManager.getInstance(context).getViewMode(browser.getCurrentFolder().getUrl()) == 2) {
                    menuItem.setIcon(R.drawable.listchoosed);
                } else {
                    menuItem.setIcon(R.drawable.listchossedtransparent);
                }
                break;
            case R.id.list_view:
                if (LayoutModeManager.getInstance(context).getViewMode(browser.getCurrentFolder().getUrl()) == 3) {
                    menuItem.setIcon(R.drawable.listchoosed);
                } else {
                    menuItem.setIcon(R.drawable.listchossedtransparent);
                }
                break;
            case R.id.double_line_view:
                if (LayoutModeManager.getInstance(context).getViewMode(browser.getCurrentFolder().getUrl()) == 4) {
                    menuItem.setIcon(R.drawable.listchoosed);
                } else {
                    menuItem.setIcon(R.drawable.listchossedtransparent);
                }
                break;
            case R.id.detail_view:
                if (LayoutModeManager.getInstance(context).getViewMode(browser.getCurrentFolder().getUrl()) == 1) {
                    menuItem.setIcon(R.drawable.listchoosed);
                } else {
                    menuItem.setIcon(R.drawable.listchossedtransparent);
                }
                break;
        }
    }
}
