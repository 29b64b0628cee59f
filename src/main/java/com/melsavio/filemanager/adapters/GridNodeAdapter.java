/*
 * Shows a page's nodes as tiles from the grid item layout; selection, sorting and input all come
 * from NodeAdapter unchanged.
 */
package com.melsavio.filemanager.adapters;

import android.content.Context;
import android.widget.AbsListView;

import com.melsavio.filemanager.callbacks.DirectoryView;
import com.melsavio.filemanager.phoenixos.R;

/**
 * Nodes as tiles: a large icon over the name.
 */
public class GridNodeAdapter extends NodeAdapter {

    public GridNodeAdapter(Context context, ItemCallback callback, AbsListView listView, DirectoryView navigator) {
        // Through NodeAdapter, the adapter registers itself as the given list's adapter and input
        // listener.
        super(context, callback, listView, navigator);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_node_grid;
    }
}
