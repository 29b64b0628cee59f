/*
 * Lists the current directory's files from a FileOperationHelper. When the list is empty it shows
 * a single placeholder row instead: a loading view while the helper reports loading, otherwise an
 * empty view. A PhoenixOneLayoutManager supplies the view type and the holders for real items, so
 * setRecyclerView has to be called before setLayoutManager, which installs the manager and
 * reloads. reload copies the helper's files into the list and posts the refresh to a Handler.
 * Binding draws the selection and mark states on each item.
 */
package com.melsavio.phoenix_one.adapter;

import android.content.Context;
import android.os.Handler;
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
import com.melsavio.phoenix_one.adapter.holder.BaseContentHolder;
import com.melsavio.phoenix_one.adapter.holder.EmptyHolder;
import com.melsavio.phoenix_one.adapter.holder.LoadingHolder;
import com.melsavio.phoenix_one.widget.PhoenixOneLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String tag = "PhoneAdapter";
    /**
     * The list is wrapped as a synchronized list, so each single call on it is synchronized.
     */
    public List<FileSystemObject> items = Collections.synchronizedList(new ArrayList<>());
    protected Context context;
    private PhoenixOneLayoutManager layoutManager;
    private FileOperationHelper source;
    private ActionModeHandler settings;
    private RecyclerView recyclerView;

    public PhoneAdapter(Context context, FileOperationHelper source, ActionModeHandler settings) {
        this.context = context;
        this.source = source;
        this.settings = settings;
    }

    /**
     * The list is refilled in place rather than replaced, so code holding the public items
     * reference sees the new contents. Without a source, the current items stay.
     */
    public void reload(){
        if (source != null) {
            items.clear();
            items.addAll(source.getFiles());
        }
        // new Handler() binds to the calling thread's Looper, so reload must run on a thread that
        // has one. notifyDataSetChanged then runs later on that thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void setLayoutManager(PhoenixOneLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // recyclerView is used here, so it must already be set through setRecyclerView, or this
        // call throws.
        recyclerView.setLayoutManager(layoutManager);
        reload();
    }

    public LayoutProvider getLayoutManager() {
        return layoutManager;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item, the placeholder row. For example, zero files give
        // a count of 1 and five files give a count of 5.
        return isEmpty() ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // -2: loading placeholder, -1: empty placeholder
        return getItemCount() == 1 && isEmpty() ? (source.loading ? -2 : -1) : layoutManager.getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            // When the hosting MainActivity's fragment switcher is in mode 4, a different empty
            // layout is used. Any other context or mode uses the default layout.
            if(context instanceof MainActivity && ((MainActivity) context).fragmentSwitcher.getMode() == 4) {
                return new EmptyHolder(LayoutInflater.from(context).inflate(R.layout.tv_content_empty_view, parent, false));
            } else {
                return new EmptyHolder(LayoutInflater.from(context).inflate(R.layout.content_empty_view, parent, false));
            }
        } else if (viewType == -2) {
            return new LoadingHolder(LayoutInflater.from(context).inflate(R.layout.content_loading_view, parent, false));
        }
        // Every type other than a placeholder is built by the layout manager, the same object that
        // chose the type.
        return layoutManager.createViewHolder(parent);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only a GridLayoutManager already set on the RecyclerView when it attaches gets this span
        // lookup. A manager installed later through setLayoutManager does not get it.
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager){
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    final int viewType = getItemViewType(position);
                    // A placeholder spans the full row so the loading or empty view is not
                    // squeezed into one grid cell. Every file takes one span.
                    if(viewType == -1 || viewType == -2){
                        return gridLayoutManager.getSpanCount();
                    }else {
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
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Placeholder holders are not BaseContentHolder, so they skip all binding.
        if (holder instanceof BaseContentHolder){
            ((BaseContentHolder)holder).bindItem(context, items.get(position), settings.hasSelection(), source.getSelectedPositions().contains(position));
            // The drawable is reset on every bind to undo a conflict background left from the
            // holder's previous item.
            holder.itemView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.phoenix_one_content_selector));

            // An item that is neither selected nor marked is shown as not selected. If it is both,
            // the conflict background replaces the normal one. Either state alone keeps the normal
            // selector and shows the item as selected.
            if ((!source.isSelected(position) && !source.isMarked(position))) {
                holder.itemView.setSelected(false);
            } else {
                if ((source.isSelected(position) && source.isMarked(position))) {
                    holder.itemView.setBackgroundResource(R.drawable.phoenix_one_content_conflict_selector);
                }
                holder.itemView.setSelected(true);

            }
        }
    }
}
