/*
 * Shows the file-home screen as a mixed list of section titles, directory entries, category tiles
 * and storage entries, each with its own holder. The value of each item's getMaxItems() is used as
 * its view type and picks the layout in createHolder. bindHolder lets the base install focus
 * handling, then binds the item and tags the view with it. setItems computes a DiffUtil diff
 * against the current list before replacing it.
 */
package com.melsavio.phoenix_one.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phoenix_one.adapter.holder.AbstractItemHolder;
import com.melsavio.phoenix_one.adapter.holder.FileHomeCategoryHolder;
import com.melsavio.phoenix_one.adapter.holder.FileHomeDirCategoryHolder;
import com.melsavio.phoenix_one.adapter.holder.FileHomeDirHolder;
import com.melsavio.phoenix_one.adapter.holder.FileHomeStorageHolder;

import java.util.List;

public class HomeAdapter extends FocusAwareAdapter {

    List<FileSystemObject> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AbstractItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HomeAdapter(Context context) {
        super(context);
    }

    /**
     * Both diff callbacks use equals(), so an item counts as changed only when it is no longer
     * equal. An equal item with new inner state is not rebound.
     */
    public void setItems(final List<FileSystemObject> newItems) {
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return items == null ? 0 : items.size();
            }

            @Override
            public int getNewListSize() {
                return newItems == null ? 0 : newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return items.get(oldItemPosition).equals(newItems.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return items.get(oldItemPosition).equals(newItems.get(newItemPosition));
            }
        }).dispatchUpdatesTo(this);
        // The field is assigned after dispatch because the diff callback reads the old list from
        // it. A null newItems makes the item count zero.
        this.items = newItems;
    }

    public AbstractItemHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Types 1 and 2 share the directory holder. For example, an item whose getMaxItems()
        // returns 3 gets a category tile. Any type outside 0 to 4 throws.
        switch (viewType) {
            case 0:
                return new FileHomeDirCategoryHolder(
                        inflater.inflate(R.layout.file_home_area_title_layout,
                                parent, false));
            case 1:
            case 2:
                return new FileHomeDirHolder(inflater.inflate(R.layout.file_home_dir_item, parent, false));
            case 3:
                return new FileHomeCategoryHolder(
                        inflater.inflate(R.layout.file_home_category_item,
                                parent, false));
            case 4:
                return new FileHomeStorageHolder(
                        inflater.inflate(R.layout.file_home_storage_layout, parent, false));

        }
        throw new IllegalArgumentException("invalid model type found" + viewType);
    }

    public void bindHolder(AbstractItemHolder holder, int position) {
        // The base bind runs first, so the focus listener and the bind hook are in place before
        // the holder binds its data.
        super.onBindViewHolder(holder, position);
        holder.bindData(items.get(position),position);
        holder.itemView.setTag(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null || items.isEmpty() ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from getMaxItems(), so every item's value has to be one
        // that createHolder handles, from 0 to 4.
        return items.get(position).getMaxItems();
    }

}
