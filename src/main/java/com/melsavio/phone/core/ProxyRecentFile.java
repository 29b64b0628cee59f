package com.melsavio.phone.core;

import android.support.v7.widget.RecyclerView;

import com.melsavio.filemanager.callbacks.ActionModeHandler;
import com.melsavio.filemanager.core.EmptyFileSystemObject;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.phone.holder.FileViewHolder;

/**
 * A recently used file on the home page; it opens the file it stands for.
 */
public class ProxyRecentFile extends EmptyFileSystemObject {

    public ProxyRecentFile(FileSystemObject file) {
        name = file.getName();
        path = file.getPath();
        url = file.getUrl();
        size = file.getSize();
        modifiedTime = file.getModifiedTime();
        iconRes = file.getIconRes();
        exists = true;
        target = file;
    }

    /**
     * Binds like a file row, with check buttons while the edit bar is up.
     */
    public void bindRecentViewHolder(RecyclerView.ViewHolder holder, ActionModeHandler settings) {
        if (holder instanceof FileViewHolder) {
            ((FileViewHolder) holder).bind(holder.itemView.getContext(), this,
                    settings != null && settings.hasSelection(), checked);
        }
    }
}
