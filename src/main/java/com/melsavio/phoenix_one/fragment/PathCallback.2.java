package com.melsavio.phoenix_one.fragment;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.phoenix_one.dialog.AliasDialog;
import com.melsavio.phoenix_one.dialog.AliasDialog.AliasListener;

/**
 * Adapts AliasDialog's listener to FavourItemCallback, carrying the owner and file node so the
 * chosen path is handed back together with them.
 */
final class PathCallback implements AliasDialog.AliasListener {
    private final FavourItemCallback owner;
    private final FileSystemObject fileNode;

    private PathCallback(FavourItemCallback owner, FileSystemObject fileNode) {
        this.owner = owner;
        this.fileNode = fileNode;
    }

    public static AliasListener create(FavourItemCallback owner, FileSystemObject fileNode) {
        return new PathCallback(owner, fileNode);
    }

    @Override
    public void onPathChosen(String path) {
        FavourItemCallback.handlePathChosen(owner, fileNode, path);
    }
}
