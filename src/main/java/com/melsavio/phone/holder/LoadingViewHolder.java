package com.melsavio.phone.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The row shown while a folder loads.
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder {
    public LoadingViewHolder(View itemView) {
        super(itemView);
    }
}
