/*
 * Shows a list of network entries in a single layout, each as an icon and a title filled in by
 * ItemViewHelper. setItems diffs the new list against the current one before swapping it in.
 * Binding tags each view with its item, runs the FocusAwareAdapter bind, then drops the focus
 * listener that bind installed.
 */
package com.melsavio.phoenix_one.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.ui.ItemViewHelper;

import java.util.ArrayList;
import java.util.List;

public class SmbRightAreaAdapter extends FocusAwareAdapter {

    /**
     * The list starts empty rather than null, so counting works before the first setItems. A later
     * setItems(null) makes the count zero.
     */
    List<FileSystemObject> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SmbRightAreaHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SmbRightAreaAdapter(Context context) {
        super(context);
    }

    /**
     * The diff reads the old list from the field, so the field is replaced only after dispatch.
     * An item changed when equals() tells it apart or its name (the alias) differs.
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
                // For example, two equal entries whose names differ count as the same item with
                // changed content. DiffUtil then issues a change, and the row is rebound with the
                // new title.
                return items.get(oldItemPosition).equals(newItems.get(newItemPosition))
                        && TextUtils.equals(items.get(oldItemPosition).getName(), newItems.get(newItemPosition).getName());
            }
        }).dispatchUpdatesTo(this);
        this.items = newItems;
    }

    public SmbRightAreaHolder createHolder(ViewGroup parent, int viewType) {
        return new SmbRightAreaHolder(LayoutInflater.from(context).inflate(R.layout.one_smb_right_area_item, parent, false));
    }

    public void bindHolder(SmbRightAreaHolder holder, int position) {
        holder.itemView.setTag(items.get(position));
        super.onBindViewHolder(holder, position);
        // The base bind installs a FocusListener first, so clearing it has to come after
        // super.onBindViewHolder.
        holder.itemView.setOnFocusChangeListener(null);
        ItemViewHelper.bind(context, items.get(position), holder.icon, holder.title, false, false);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    class SmbRightAreaHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        public SmbRightAreaHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.one_smb_right_area_icon);
            title = (TextView) itemView.findViewById(R.id.one_smb_right_area_title);
        }
    }
}
