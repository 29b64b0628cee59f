/*
 * Supplies the view-mode menu for the current folder and applies the user's choice. getMenu
 * fetches the view_type menu and marks the item matching the mode saved in ViewModePrefs for
 * host.getCurrentNode().getUrl(). That item gets the listchoosed icon and the others get the
 * transparent one, so the mark follows the folder being shown. The a callback maps the chosen id
 * back to the matching switch method on the listener.
 */
package com.melsavio.filemanager.menus;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.melsavio.filemanager.callbacks.DirectoryView;
import com.melsavio.filemanager.callbacks.MenuHost;
import com.melsavio.filemanager.callbacks.SelectionState;
import com.melsavio.filemanager.settings.ViewModePrefs;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.views.ToolBarView;
import com.f.a.e_2;
import com.f.a.f_2;

public class ViewTypeMenuProvider implements MenuHost, com.f.a.a_2 {
    private Context context;
    private SelectionState settings;
    private DirectoryView host;
    private ToolBarView.ViewModeListener listener;

    public ViewTypeMenuProvider(Context context, SelectionState settings,
                                DirectoryView host, ToolBarView.ViewModeListener listener) {
        this.settings = settings;
        this.context = context;
        this.host = host;
        this.listener = listener;
    }

    @Override
    public void a(View v, e_2 item) {
        // Ids other than the three view items fall through without any call.
        switch (item.c()) {
            case R.id.grid_view:
                // Both flags are passed as true for each of the three modes.
                listener.switchToGridView(true, true);
                break;
            case R.id.detail_view:
                listener.switchToDetailView(true, true);
                break;
            case R.id.simple_list_view:
                listener.switchToSimpleListView(true, true);
                break;
        }
    }

    @Override
    public Menu getMenu() {
        f_2.a_2.a(context, R.menu.view_type);
        Menu menu = f_2.a_2.a(context, R.menu.view_type);
        for (int i = 0; i < menu.size(); i++) {
            updateViewIcon(menu.getItem(i));
        }
        return menu;
    }

    /**
     * The saved mode name is read again for each item and compared with the enum's toString(). At
     * most one of the three items is marked, and none are if the stored name matches no mode.
     */
    private void updateViewIcon(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.grid_view:
                if (ViewModePrefs.getInstance(context).getViewModeName(host.getCurrentNode().getUrl())
                        .equals(ToolBarView.ViewMode.GRID.toString())) {
                    item.setIcon(R.drawable.listchoosed);
                } else {
                    item.setIcon(R.drawable.listchossedtransparent);
                }
                break;
            case R.id.detail_view:
                // The detail item corresponds to ViewMode.LIST, not to a mode with a detail name.
                if (ViewModePrefs.getInstance(context).getViewModeName(host.getCurrentNode().getUrl())
                        .equals(ToolBarView.ViewMode.LIST.toString())) {

                    item.setIcon(R.drawable.listchoosed);
                } else {
                    item.setIcon(R.drawable.listchossedtransparent);
                }
                break;
            case R.id.simple_list_view:
                if (ViewModePrefs.getInstance(context).getViewModeName(host.getCurrentNode().getUrl())
                        .equals(ToolBarView.ViewMode.SIMPLE_LIST.toString())) {
                    item.setIcon(R.drawable.listchoosed);
                } else {
                    item.setIcon(R.drawable.listchossedtransparent);
                }
                break;
        }
    }
}
