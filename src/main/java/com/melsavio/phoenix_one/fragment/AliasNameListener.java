/*
 * Stores a new favourite once the user confirms an alias. It inserts a row holding the current
 * node's path, the alias and the current time into the favourites provider, then reloads the list
 * so the entry appears.
 */
package com.melsavio.phoenix_one.fragment;

import android.content.ContentValues;

import com.melsavio.phoenix_one.dialog.AliasDialog;
import com.melsavio.phoenix_one.db.FileManagerProvider.FavourSmbColumns;

final class AliasNameListener implements AliasDialog.AliasListener {
    private final PhoenixOneFragment fragment;

    private AliasNameListener(PhoenixOneFragment fragment) {
        this.fragment = fragment;
    }

    public static AliasDialog.AliasListener create(PhoenixOneFragment fragment){
        return new AliasNameListener(fragment);
    }

    @Override
    public void onAliasChanged(String name) {
        long currentTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("path", fragment.navigator.getCurrentNode().getPath());
        values.put("alias_name", name);
        // The timestamp sets the order: reloadFavourites sorts newest first, so a freshly added
        // favourite lands at the top of the list.
        values.put("timestamp", currentTime);
        fragment.getContext().getContentResolver().insert(FavourSmbColumns.CONTENT_URI, values);
        fragment.reloadFavourites();
    }
}
