/*
 * Feeds a RecyclerView listing SMB entries: ProxyLabel group headers, DateFileItem rows and a
 * ProxyFolder placeholder shown as the empty view, each with its own view type. The two header
 * groups, label types 1 and 2, each have an expanded flag. The header toggles its flag, and every
 * row of the group is bound with it, picked by the row's isRecent. A row opens its file through
 * the DirectoryView listener once it has gained focus, and refreshing clears SmbRecentManager and
 * reopens a fresh NetNeighborItem.
 */
package com.melsavio.filemanager.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.callbacks.DirectoryView;
import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyFolder;
import com.melsavio.filemanager.fragments.FragmentSmbRoot;
import com.melsavio.filemanager.model.IdViewPair;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.adapter.listener.ItemClickListener;
import com.melsavio.phone.cache.SmbRecentManager;
import com.melsavio.phone.core.NetNeighborItem;
import com.melsavio.phone.core.ProxyLabel;
import com.melsavio.phone.holder.ClassicalSmbFileHolder;
import com.melsavio.phone.holder.EmptyViewHolder;
import com.melsavio.phone.holder.SmbLabelHolder;
import com.melsavio.phone.callback.ClickActionListener;
import com.melsavio.phone.callback.OnLabelToggleListener;

import java.util.List;

public class SmbFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnFocusChangeListener, OnLabelToggleListener, ClickActionListener{
    private List<FileSystemObject> items;
    /**
     * Both groups start expanded; onLabelToggle flips one and rebinds the whole list.
     */
    private boolean labelOneExpanded = true, labelTwoExpanded = true;
    private Context context;
    DirectoryView listener;
    private FragmentSmbRoot fragment;
    private ItemClickListener itemClickListener;

    public SmbFileAdapter(Context context, DirectoryView listener, FragmentSmbRoot fragment) {
        this.context = context;
        this.listener = listener;
        this.fragment = fragment;
    }

    public void setItems(List<FileSystemObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<FileSystemObject> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 100:
                viewHolder = new SmbLabelHolder(LayoutInflater.from(context).inflate(R.layout.phone_smb_group_layout, parent, false));
                break;
            case 102:
                viewHolder = new ClassicalSmbFileHolder(LayoutInflater.from(context).inflate(R.layout.classical_smb_root_item, parent, false), context);
                ((ClassicalSmbFileHolder) viewHolder).setFragment(fragment);
                // Does nothing unless itemClickListener is already set when the holder is created.
                bindClickListener(viewHolder, viewType);
                break;
            case 103:
                viewHolder = new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.content_empty_view, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof SmbLabelHolder){
            if(items.get(position) instanceof ProxyLabel){
                ProxyLabel item = (ProxyLabel) items.get(position);
                // The type 1 header gets this adapter in both listener slots, the type 2 header
                // gets null in the last one, and headers of any other type are left unbound.
                switch (item.labelType){
                    case 1:
                        ((SmbLabelHolder)holder).bind(context, item, labelOneExpanded, this, this);
                        break;
                    case 2:
                        ((SmbLabelHolder)holder).bind(context, item, labelTwoExpanded, this, null);
                        break;
                }
            }
        }
        else{
            FileSystemObject item = items.get(position);

            holder.itemView.setTag(item);
            holder.itemView.setOnFocusChangeListener(this);
            // Each row takes the expanded flag of its group, chosen by isRecent. ProxyFolder
            // items are only tagged and given the focus listener.
            if(item instanceof DateFileItem){
                if(((DateFileItem)item).isRecent)
                    ((ClassicalSmbFileHolder)holder).bind(context, item, listener, labelOneExpanded);
                else
                    ((ClassicalSmbFileHolder)holder).bind(context, item, listener, labelTwoExpanded);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A ProxyLabel gives 100, a DateFileItem 102, a ProxyFolder 103; anything else gives -1,
        // for which onCreateViewHolder returns null.
        return items.get(position) instanceof ProxyLabel ? 100 :
                (items.get(position) instanceof DateFileItem ? 102 :
                        (items.get(position) instanceof ProxyFolder) ? 103 : -1);
    }

    private void bindClickListener(final RecyclerView.ViewHolder holder, final int type){
        if(itemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so it reflects the row's current
                    // place after items move.
                    itemClickListener.onItemClick(v, holder.getLayoutPosition(), type);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onRefresh() {
        SmbRecentManager.getInstance(context).clear();
        listener.openFile(new NetNeighborItem(), false);
    }

    @Override
    public void onLabelToggle(ProxyLabel label) {
        if(label.labelType == 2){
            labelTwoExpanded = !labelTwoExpanded;
        }
        else if(label.labelType == 1){
            labelOneExpanded = !labelOneExpanded;
        }
        // Rebinds all rows so each DateFileItem picks up its group's new flag.
        notifyDataSetChanged();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus does anything: the fragment's previously selected view is deselected
        // and a click listener opening this row's item is set, replacing any set by
        // bindClickListener. Until a row has had focus, clicks on it get no opening action from
        // this method.
        final FileSystemObject item = (FileSystemObject) v.getTag();
        if(hasFocus){
            IdViewPair pair = fragment.getSelectedPair();
            if(pair != null && pair.view != null)
                pair.view.setSelected(false);
            v.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    listener.openFile(item, true);
                }
            });
        }
    }
}
