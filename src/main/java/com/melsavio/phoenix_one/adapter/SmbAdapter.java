/*
 * Shows the network-share list as a mix of group labels, dated entries and root entries, each
 * mapped by its class to a view type and holder. setItems diffs the new list against the current
 * one before replacing it. bindHolder tags the view, runs the base bind, and binds data only for
 * labels and dated entries. As label and clear listener, the adapter flips an expansion flag when
 * a label is toggled and clears SmbRecentManager's data when recents are cleared.
 */
package com.melsavio.phoenix_one.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsavio.filemanager.callbacks.ActionModeHandler;
import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.browser.BrowserController;
import com.melsavio.phone.browser.FileOperationHelper;
import com.melsavio.phone.cache.SmbRecentManager;
import com.melsavio.phone.core.ProxyLabel;
import com.melsavio.phone.callback.ClickActionListener;
import com.melsavio.phone.callback.OnLabelToggleListener;
import com.melsavio.phoenix_one.adapter.holder.BaseContentHolder;
import com.melsavio.phoenix_one.adapter.holder.SmbDeleteItemAltHolder;
import com.melsavio.phoenix_one.adapter.holder.SmbDeleteItemHolder;
import com.melsavio.phoenix_one.adapter.holder.SmbItemHolder;
import com.melsavio.phoenix_one.item.SmbRootFile;

import java.util.List;

public class SmbAdapter extends FocusAwareAdapter implements OnLabelToggleListener, ClickActionListener {

    private List<FileSystemObject> items;
    private boolean groupOneExpanded = true;
    private boolean groupTwoExpanded = true;

    private ActionModeHandler settings;
    private FileOperationHelper source;
    private BrowserController selection;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseContentHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SmbAdapter(Context context, ActionModeHandler settings, FileOperationHelper source, BrowserController selection) {
        super(context);
        this.settings = settings;
        this.source = source;
        this.selection = selection;
    }

    public BaseContentHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 100:
                return new SmbItemHolder(
                        LayoutInflater.from(context).inflate(R.layout.phoenix_one_smb_group_layout,
                                parent, false));
            case 102:
                return new SmbDeleteItemAltHolder(
                        LayoutInflater.from(context).inflate(R.layout.content_smb_list_item,
                                parent, false));
            case 103:
                return new SmbDeleteItemHolder(
                        LayoutInflater.from(context).inflate(R.layout.phoenix_one_smb_root_divider,
                                parent, false));
            default:
                break;
        }
        // Any type other than 100, 102 or 103, including the -1 given to other classes, produces a
        // null holder.
        return null;
    }

    /**
     * The diff matches the home list's: equals() decides both identity and content. The old list
     * is read from the field, which is replaced only after dispatch.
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
        this.items = newItems;
    }

    public void bindHolder(BaseContentHolder holder, int position) {
        holder.itemView.setTag(items.get(position));
        super.onBindViewHolder(holder, position);
        // This clears the FocusListener that the base bind just installed, so these rows get no
        // focus-cursor updates. The bind hook has already run.
        holder.itemView.setOnFocusChangeListener(null);
        // Root entries (type 103) get nothing beyond the tag. A label holder given an item that is
        // not a ProxyLabel stays unbound.
        if (holder instanceof SmbItemHolder) {
            if (items.get(position) instanceof ProxyLabel){
                holder.bindPosition(context, items.get(position), position);
            }
        } else if (holder instanceof SmbDeleteItemAltHolder) {
            FileSystemObject object = items.get(position);
            if (object instanceof DateFileItem) {
                // Dated entries receive the full selection context: the action-mode settings, the
                // browser controller and the file helper, along with their position.
                holder.bindDetail(context, object, settings, selection, source, position);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The order of the class checks decides the type: ProxyLabel gives 100, DateFileItem 102,
        // SmbRootFile 103, and anything else -1.
        return items.get(position) instanceof ProxyLabel ? 100 : items.get(position) instanceof DateFileItem ? 102 : items.get(position) instanceof SmbRootFile ? 103 : -1;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onLabelToggled(ProxyLabel label) {
        // Group type 2 flips groupOneExpanded and type 1 flips groupTwoExpanded. Any other type
        // changes no flag but still redraws the whole list.
        if (label.groupType == 2) {
            groupOneExpanded = !groupOneExpanded;
        } else if (label.groupType == 1) {
            groupTwoExpanded = !groupTwoExpanded;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClearRecent() {
        // After the stored entries are cleared, selection mode is turned off through the browser
        // controller.
        SmbRecentManager.getInstance(context).clear();
        selection.setSelectable(false);
    }
}
