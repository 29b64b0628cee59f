package com.melsavio.phone.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The row shown in place of an empty folder.
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
