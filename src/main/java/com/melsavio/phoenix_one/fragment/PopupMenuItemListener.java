/*
 * Handles a choice from a favourite's popup menu. The remove entry deletes the favourites rows for
 * the node's path and reloads the list. The alias entry opens an AliasDialog whose PathCallback
 * renames the favourite.
 */
package com.melsavio.phoenix_one.fragment;

import android.view.View;

import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phoenix_one.dialog.AliasDialog;
import com.melsavio.phoenix_one.db.FileManagerProvider.FavourSmbColumns;

final class PopupMenuItemListener implements com.f.a.a_2 {
    private final FavourItemCallback owner;
    private final View anchor;

    private PopupMenuItemListener(FavourItemCallback owner, View anchor) {
        this.owner = owner;
        this.anchor = anchor;
    }

    public static com.f.a.a_2 create(FavourItemCallback owner, View v){
        return new PopupMenuItemListener(owner, v);
    }

    @Override
    public void a(View view, com.f.a.e_2 popupMenuItem) {
        // The node is read from the long-pressed row captured at creation, not from the view
        // passed to this callback.
        FileSystemObject fileNode = (FileSystemObject) anchor.getTag();
        // popupMenuItem.c() is compared with the two menu ids; any other value falls through and
        // does nothing.
        switch (popupMenuItem.c()) {
            case R.id.remove_collection:
                // Deleting by path removes every row with that path, and the reload then drops the
                // entry from the list.
                owner.fragment.getContext().getContentResolver().delete(FavourSmbColumns.CONTENT_URI, "path = ?", new String[]{fileNode.getPath()});
                owner.fragment.reloadFavourites();

                break;
            case R.id.set_alias_name:
                // The cast requires the favourite node to be a DateFileItem.
                new AliasDialog(owner.fragment.getActivity(), (DateFileItem) fileNode, PathCallback.create(owner, fileNode)).show();
                break;
        }
    }
}
