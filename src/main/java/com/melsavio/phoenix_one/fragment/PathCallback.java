/*
 * Renames an existing favourite. When the alias dialog opened from the item popup is confirmed, it
 * writes the new alias to the favourites row for this node's path and reloads the list.
 */
package com.melsavio.phoenix_one.fragment;

import android.content.ContentValues;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.phoenix_one.dialog.AliasDialog;
import com.melsavio.phoenix_one.db.FileManagerProvider.FavourSmbColumns;

/**
 * Adapts AliasDialog's listener to FavourItemCallback, carrying the owner and file node so the
 * chosen alias is stored for that favourite's path.
 */
final class PathCallback implements AliasDialog.AliasListener {
    private final FavourItemCallback owner;
    private final FileSystemObject fileNode;

    private PathCallback(FavourItemCallback owner, FileSystemObject fileNode) {
        this.owner = owner;
        this.fileNode = fileNode;
    }

    public static AliasDialog.AliasListener create(FavourItemCallback owner, FileSystemObject fileNode){
        return new PathCallback(owner, fileNode);
    }

    @Override
    public void onAliasChanged(String name) {
        ContentValues values = new ContentValues();
        values.put("alias_name", name);
        // Only the alias column changes, on every row whose path matches. The timestamp is kept,
        // so the item holds its place in the newest-first order. If no row matches, nothing
        // changes.
        owner.fragment.getContext().getContentResolver().update(FavourSmbColumns.CONTENT_URI, values, "path = ?", new String[]{fileNode.getPath()});
        owner.fragment.reloadFavourites();
    }
}
