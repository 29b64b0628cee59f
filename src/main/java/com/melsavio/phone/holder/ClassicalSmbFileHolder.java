/*
 * Binds one network neighbourhood entry in the classical list. The shared item helper fills the
 * icon and name, the expanded flag folds or restores the row, and a tap hands the entry to the
 * directory view listener given at bind time.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.callbacks.DirectoryView;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.fragments.FragmentSmbRoot;
import com.melsavio.phone.ui.ItemViewHelper;

/**
 * A server or recent folder in the classical network neighbourhood list; a tap opens it in the
 * classical view. Rows of a folded group take no room.
 */
public class ClassicalSmbFileHolder extends FileViewHolder {

    private FragmentSmbRoot fragment;

    public ClassicalSmbFileHolder(View view, Context context) {
        super(view);
    }

    public void setFragment(FragmentSmbRoot fragment) {
        this.fragment = fragment;
    }

    public void bind(Context context, final FileSystemObject file, final DirectoryView listener, boolean expanded) {
        ItemViewHelper.bindItemView(context, file, icon, name, false, false);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // A row with no layout params yet keeps its height, and only its visibility changes.
        if (params != null) {
            params.height = expanded ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            itemView.setLayoutParams(params);
        }
        itemView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        // Each bind sets a new listener, so a recycled row opens the file it was last bound to.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.openNode(file, false);
                }
            }
        });
    }
}
