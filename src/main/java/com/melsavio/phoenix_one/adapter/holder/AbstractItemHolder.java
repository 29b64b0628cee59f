/*
 * Defines the base row holder whose subclasses fill their views from one FileSystemObject; an
 * adapter calls bindData with the item and its list position.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsavio.filemanager.core.FileSystemObject;

public abstract class AbstractItemHolder extends RecyclerView.ViewHolder {
    public AbstractItemHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(final FileSystemObject fileSystemObject, int position);
}
