/*
 * Bind hook for the favourites list. Each time the adapter binds a row, it attaches fresh click
 * and long-click listeners that reach the fragment through this object's fragment field.
 */
package com.melsavio.phoenix_one.fragment;

import android.support.v7.widget.RecyclerView;

import com.melsavio.phoenix_one.adapter.FocusAwareAdapter;

class FavourItemCallback implements FocusAwareAdapter.OnBindListener {
    final PhoenixOneFragment fragment;

    FavourItemCallback(PhoenixOneFragment fragment) {
        this.fragment=fragment;
    }


    @Override
    public void onBind(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(FavourItemClickListener.create(this));
        holder.itemView.setOnLongClickListener(FavourItemLongClickListener.create(this));
    }
}
