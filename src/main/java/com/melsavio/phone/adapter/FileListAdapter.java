/*
 * RecyclerView adapter that mirrors the file list of a FileOperationHelper and draws selection and
 * focus from the same helper. When the list is empty it shows exactly one placeholder row, the
 * loading view while selectionState.loading is true and the empty view otherwise. Non-empty rows
 * take their view type and holders from the PLayoutManager. setRecyclerView or attachRecyclerView
 * must come before setLayoutManager, which installs the manager on that view and reloads the
 * items.
 */
package com.melsavio.phone.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callbacks.ActionModeHandler;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.browser.FileOperationHelper;
import com.melsavio.phone.callback.LayoutProvider;
import com.melsavio.phone.holder.EmptyViewHolder;
import com.melsavio.phone.holder.FileViewHolder;
import com.melsavio.phone.holder.LoadingViewHolder;
import com.melsavio.phone.layoutmanager.PLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String tag = "PhoneAdapter";

    /**
     * Public and synchronized, so callers can read it from other threads; clearItems replaces its
     * contents in place instead of swapping the list.
     */
    public List<FileSystemObject> items = Collections.synchronizedList(new ArrayList<FileSystemObject>());

    private PLayoutManager layoutManager;

    protected Context context;

    private FileOperationHelper selectionState;

    private ActionModeHandler selection;

    private RecyclerView recyclerView;

    public FileListAdapter(Context context, FileOperationHelper selectionState, ActionModeHandler actionModeHandler) {
        this.context = context;
        this.selectionState = selectionState;
        this.selection = actionModeHandler;
    }

    /**
     * Despite the name, this refills the list from selectionState.getFiles(); without a helper the
     * list is left as it is, and the view is still told to redraw.
     */
    public void clearItems() {
        if (selectionState != null) {
            items.clear();
            items.addAll(selectionState.getFiles());
        }
        notifyDataSetChanged();
    }

    public void setLayoutManager(PLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // recyclerView must already be set, or this dereferences null.
        recyclerView.setLayoutManager(layoutManager);
        clearItems();
    }

    public LayoutProvider getLayoutManagerRef() {
        return layoutManager;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        setRecyclerView(recyclerView);
    }

    public void setLayoutManagerRef(PLayoutManager layoutManager) {
        setLayoutManager(layoutManager);
    }

    @Override
    public int getItemCount() {
        // An empty list reports one row so the placeholder has a slot; for example 0 files gives a
        // count of 1 and 5 files gives 5.
        return isEmpty() ? 1 : items.size();
    }

    // -2 shows the loading placeholder, -1 the empty placeholder
    @Override
    public int getItemViewType(int position) {
        // When the list is empty the count is always 1, so the test reduces to isEmpty(). Example:
        // no files with loading true gives -2; a non-empty list uses layoutManager's type, so
        // layoutManager must be set first.
        return getItemCount() == 1 && isEmpty() ? (selectionState.loading ? -2 : -1) : layoutManager.getLayoutViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case -1:
                // The empty placeholder uses the tv layout only when the context is a MainActivity
                // whose fragmentSwitcher reports mode 4; any other case gets content_empty_view.
                holder = context instanceof MainActivity && ((MainActivity) context).fragmentSwitcher.getCurrentMode() == 4 ?
                        new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.tv_content_empty_view, parent, false)) :
                        new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.content_empty_view, parent, false));
            break;
            case -2:
                holder = new LoadingViewHolder(LayoutInflater.from(context).inflate(R.layout.content_loading_view, parent, false));
                break;
            default:
                // All real rows use one holder kind made by the layout manager.
                holder = layoutManager.createViewHolder(parent);
                break;
        }
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The span lookup is installed only if a GridLayoutManager is already on the view when the
        // adapter attaches; a later manager gets no lookup from here.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (getItemViewType(position)) {
                        case -1:
                        case -2:
                            // Placeholders span the whole grid width, so a 4-column grid gives the
                            // empty view 4 spans and each file 1.
                            return gridManager.getSpanCount();
                        default:
                            return 1;
                    }
                }
            });
        }
    }

    private boolean isEmpty() {
        return items == null || items.size() == 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder holders need no binding, so only file rows are bound.
        if (holder instanceof FileViewHolder) {
            ((FileViewHolder) holder).bind(context, items.get(position), selection.hasSelection(), selectionState.getSelectedPositions().contains(position));
            // The default background is reset on every bind because recycled holders may still
            // carry the conflict background from an earlier row.
            holder.itemView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.tv_content_selector));
            if (selectionState.isSelectedAt(position) || selectionState.isFocusedAt(position)) {
                // Selected and focused at once gets the conflict background; either state alone
                // keeps the default background but still marks the view selected.
                if (selectionState.isSelectedAt(position) && selectionState.isFocusedAt(position)){
                    holder.itemView.setBackgroundResource(R.drawable.tv_content_conflict_selector);
                }
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
        }
    }
}
