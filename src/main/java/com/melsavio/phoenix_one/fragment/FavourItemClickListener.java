/*
 * Opens a favourite when its row is clicked, by navigating to the FileSystemObject stored as the
 * row view's tag.
 */
package com.melsavio.phoenix_one.fragment;

import android.view.View;

import com.melsavio.filemanager.core.FileSystemObject;

final class FavourItemClickListener implements View.OnClickListener {
    private final FavourItemCallback owner;

    private FavourItemClickListener(FavourItemCallback owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(FavourItemCallback owner){
        return new FavourItemClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        // The row's tag must hold a FileSystemObject, or the cast fails. reloadFavourites builds
        // these objects from the stored paths.
        FileSystemObject fileNode = (FileSystemObject) v.getTag();
        owner.fragment.navigator.navigateTo(fileNode, true);
    }
}
