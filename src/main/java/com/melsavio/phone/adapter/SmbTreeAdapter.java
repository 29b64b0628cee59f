/*
 * Shows a flat list of ProxyLabel headers and DateFileItem entries as two groups that collapse and
 * expand. Each group has one expanded flag: label type 1 and recent files share group1Expanded,
 * label type 2 and other files share group2Expanded. Collapsing removes nothing from the list; the
 * flag is passed to every holder, which draws accordingly. The adapter also serves as the header
 * callbacks, handling toggles and refresh requests.
 */
package com.melsavio.phone.adapter;

import android.content.Context;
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
import com.melsavio.phone.holder.FileViewHolder;
import com.melsavio.phone.holder.SmbFileHolder;
import com.melsavio.phone.holder.SmbLabelHolder;

import java.util.List;

public class SmbTreeAdapter extends RecyclerView.Adapter implements OnLabelToggleListener, ClickActionListener {


  /**
   * Null until setItems is called; getItemCount reports 0 in that state.
   */
  private List<FileSystemObject> items;

  /**
   * Both groups start expanded.
   */
  private boolean group2Expanded = true;
  private boolean group1Expanded = true;

  private Context context;
  private ActionModeHandler settings;
  private FileOperationHelper controller;
  private BrowserController viewMode;

  /**
   * viewMode is kept for building file holders and for reloading after a refresh.
   */
  public SmbTreeAdapter(Context context, ActionModeHandler settings, FileOperationHelper controller,
                        BrowserController viewMode) {
    this.context = context;
    this.settings = settings;
    this.controller = controller;
    this.viewMode = viewMode;
  }


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    FileViewHolder holder;
    switch (viewType) {
      case 100:
        holder = new SmbLabelHolder(LayoutInflater.from(context).inflate(R.layout.phone_smb_group_layout, parent, false));
        break;
      case 102:
        holder = new SmbFileHolder(LayoutInflater.from(context).inflate(R.layout.phone_smb_child_layout, parent, false), context, viewMode);
        break;
      default:
        holder = null;
        break;
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof SmbLabelHolder) {
      // header view
      if (items.get(position) instanceof ProxyLabel) {
        // Labels of any type other than 1 or 2 are left unbound.
        final ProxyLabel smbLabel = (ProxyLabel) items.get(position);
        switch (smbLabel.labelType) {
          // Only the type-1 header receives the adapter as its last argument; the type-2 header
          // gets null there.
          case 1:
            ((SmbLabelHolder) holder).bind(context, smbLabel, group1Expanded, this, this);
            break;
          case 2:
            ((SmbLabelHolder) holder).bind(context, smbLabel, group2Expanded, this, null);
            break;
        }
      }
    } else {
      // child items
      FileSystemObject file = items.get(position);
      if (file instanceof DateFileItem) {
        // isRecent picks the group flag, so collapsing the type-1 header changes every recent file
        // and leaves all other files alone.
        if (((DateFileItem) file).isRecent) {
          ((SmbFileHolder) holder).bind(context, file, settings, viewMode, controller,group1Expanded);
        } else {
          ((SmbFileHolder) holder).bind(context, file, settings, viewMode, controller,group2Expanded);
        }
      }
    }

  }

  // 100: group label, 102: file entry
  @Override
  public int getItemViewType(int position) {
    return (items.get(position) instanceof ProxyLabel ? 100 :
            items.get(position) instanceof DateFileItem ? 102 : -1);
  }


  @Override
  public int getItemCount() {
    // Reports 0 before setItems, so the view can be shown before any data arrives.
    return items != null ? items.size() : 0;
  }


  /**
   * Example: a type-1 label with group1Expanded true flips it to false, and the full redraw
   * rebinds every recent file as collapsed. Other label types change nothing but still redraw.
   */
  @Override public void onGroupToggled(ProxyLabel smbLabel) {
    if (smbLabel.labelType == 2) {
      group2Expanded = !group2Expanded;
    } else if (smbLabel.labelType == 1) {
      group1Expanded = !group1Expanded;
    }
    notifyDataSetChanged();
  }

  public void setItems(List<FileSystemObject> items) {
    this.items = items;
    // The whole list is redrawn because positions and view types may all have changed.
    notifyDataSetChanged();
  }

  @Override public void onRefresh() {
    // The recent-share cache for this context is emptied before the reload, so the reload cannot
    // reuse stale entries.
    SmbRecentManager.getInstance(context).clear();
    viewMode.reload(false);
  }
}
