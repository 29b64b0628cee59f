package com.melsavio.phoenix_one.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The single placeholder row PhoneAdapter shows while the list is empty.
 */
public class EmptyHolder extends RecyclerView.ViewHolder {
    public EmptyHolder(View itemView) {
        super(itemView);
    }
}
