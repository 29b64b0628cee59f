/*
 * Binds a network neighbourhood entry in the phone list. The shared item helper fills the icon and
 * name, the expanded flag sets height and visibility, and a tap navigates the browser controller
 * to the entry.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.callbacks.ActionModeHandler;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.phone.browser.BrowserController;
import com.melsavio.phone.browser.FileOperationHelper;
import com.melsavio.phone.ui.ItemViewHelper;

/**
 * A server or recent folder of the network neighbourhood; a tap opens it. Rows of a folded group
 * take no room.
 */
public class SmbFileHolder extends FileViewHolder {

    private BrowserController browser;

    public SmbFileHolder(View view, Context context, BrowserController browser) {
        super(view);
        this.browser = browser;
    }

    public void bind(Context context, final FileSystemObject file, ActionModeHandler settings,
                     BrowserController browser, FileOperationHelper helper, boolean expanded) {
        // A null browser at bind time keeps the one from the constructor or an earlier bind.
        if (browser != null) {
            this.browser = browser;
        }
        ItemViewHelper.bindItemView(context, file, icon, name, false, false);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // A row without params gets new full-width ones, so a folded height of 0 takes effect even
        // before the row is attached.
        if (params == null) {
            params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.height = expanded ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        itemView.setLayoutParams(params);
        itemView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so the browser in use is the latest one handed
                // in, not the one captured by this listener.
                if (SmbFileHolder.this.browser != null) {
                    SmbFileHolder.this.browser.navigateTo(file, true);
                }
            }
        });
    }
}
