package com.melsavio.phone.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.holder.FileViewHolder;

/**
 * Rows of the home page lists by the view type their items give: 1 a category tile, anything
 * else a file tile.
 */
public class ItemViewFactory {

    public static RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType, Context context) {
        if (viewType == 1) {
            return new ProxyCategoryFolder.ProxyViewHolder(inflater.inflate(R.layout.phone_home_category_item, parent, false));
        }
        return new FileViewHolder(inflater.inflate(R.layout.phoenix_one_content_grid_item, parent, false));
    }
}
