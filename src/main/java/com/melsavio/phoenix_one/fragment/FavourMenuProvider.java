/*
 * Supplies the menu for a favourite's popup. It obtains a Menu for phoenix_one_smb_item_menu from
 * com.f.a.f_2.a_2.a and forces every item enabled and visible before handing the menu out.
 */
package com.melsavio.phoenix_one.fragment;

import android.view.Menu;
import android.view.MenuItem;

import com.melsavio.filemanager.callbacks.MenuHost;
import com.melsavio.filemanager.phoenixos.R;

final class FavourMenuProvider implements MenuHost {
    private final FavourItemCallback owner;

    private FavourMenuProvider(FavourItemCallback owner) {
        this.owner = owner;
    }

    public static MenuHost create(FavourItemCallback owner){
        return new FavourMenuProvider(owner);
    }

    @Override
    public Menu getMenu() {
        Menu m = com.f.a.f_2.a_2.a(owner.fragment.getContext(), R.menu.phoenix_one_smb_item_menu);
        // Every item is enabled and made visible regardless of how the resource declares it, so
        // those attributes cannot hide an entry.
        for (int i = 0; i < m.size(); ++i) {
            MenuItem item = m.getItem(i);
            item.getActionView();
            item.getIcon();
            item.setEnabled(true);
            item.setVisible(true);
        }
        return m;
    }
}
