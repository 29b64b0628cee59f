/*
 * Adapter that shows a list of FileSystemObjects, with each object supplying its own view type and
 * binding and ItemViewFactory creating the holders. Click handlers are attached only when holders
 * are created, so setClickListener must be called before the list is first laid out to affect
 * every row. setItems swaps the list reference without notifying, so the caller must notify the
 * adapter afterwards. The list must be non-null, since count, type and binding all read it
 * directly.
 */
package com.melsavio.phone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.phone.adapter.listener.ItemClickListener;
import com.melsavio.phone.adapter.listener.ItemLongClickListener;
import com.melsavio.phone.core.ItemViewFactory;

import java.util.List;

public class GridFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<FileSystemObject> items;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    private Context context;


    public GridFileAdapter(List<FileSystemObject> items, Context context) {
        this.items = items;
        this.context = context;
    }


    public void setItems(List<FileSystemObject> items) {
        this.items = items;
    }

    public List<FileSystemObject> getItems(){
        return items;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = ItemViewFactory.createViewHolder(LayoutInflater.from(context), parent, viewType,context);
        // The view type is what is passed on as the third argument the listeners receive.
        attachListeners(holder, viewType);
        return holder;
    }

    /**
     * The clicked position is read at click time through getLayoutPosition, so it stays correct
     * after rows move; the fixed value captured here does not change.
     */
    private void attachListeners(final RecyclerView.ViewHolder holder, final int position) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(view, holder.getLayoutPosition(), position);
                }
            });
        }
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The listener's result is returned, so it decides whether the long press is
                    // consumed.
                    return itemLongClickListener.onItemLongClick(v, holder.getLayoutPosition(), position);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewTypeId();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Binding is left to the item itself, which must fit the holder made for its own view
        // type.
        items.get(position).bindViewHolder(holder);

    }

    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }
}
