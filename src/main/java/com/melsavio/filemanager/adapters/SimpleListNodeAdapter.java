/*
 * Extends NodeAdapter only by naming the simple one-line item layout; the constructor passes the
 * context, item callback, list view and directory navigator straight to the base class.
 */
package com.melsavio.filemanager.adapters;

import android.content.Context;
import android.widget.AbsListView;

import com.melsavio.filemanager.callbacks.DirectoryView;
import com.melsavio.filemanager.phoenixos.R;

/**
 * Nodes as one-line rows: a small icon and the name.
 */
public class SimpleListNodeAdapter extends NodeAdapter {

    public SimpleListNodeAdapter(Context context, ItemCallback callback, AbsListView listView, DirectoryView navigator) {
        super(context, callback, listView, navigator);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_node_simple;
    }
}
