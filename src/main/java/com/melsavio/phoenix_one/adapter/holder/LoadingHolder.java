package com.melsavio.phoenix_one.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The single placeholder row PhoneAdapter shows while the list is loading.
 */
public class LoadingHolder extends RecyclerView.ViewHolder {
    public LoadingHolder(View itemView) {
        super(itemView);
    }
}
