/*
 * Base for content-list row holders: the constructor binds annotated view fields via ButterKnife,
 * and each subclass overrides whichever of the three empty bind hooks its adapter calls. Two
 * shared helpers serve those overrides: setRadioState sets the selection radio button from the
 * pick mode and checked flag, and loadIcon picks an item's icon from its resource id, the shared
 * app icon cache, or the image loader for media thumbnails.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsavio.filemanager.callbacks.ActionModeHandler;
import com.melsavio.filemanager.callbacks.FileHolder;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ShortcutFile;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.image.ImageLoader;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.shared.AppInfoCache;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.phone.browser.FileOperationHelper;

public abstract class BaseContentHolder extends RecyclerView.ViewHolder {

    public BaseContentHolder(View view) {
        super(view);
        // Subclass fields annotated with BindView are assigned here, before any subclass
        // constructor body runs.
        ButterKnife.bind(this, view);
    }

    /**
     * These hooks are empty defaults, so a subclass overrides only the one it uses, and calling
     * one that is not overridden leaves the row unchanged.
     */
    public void bindItem(Context context, FileSystemObject fileSystemObject,
                         boolean isMultiPick, boolean checked) {

    }

    public void bindDetail(Context context, FileSystemObject
            fileSystemObject, ActionModeHandler mode, FileHolder fileHolder,
                           FileOperationHelper helper, int position) {

    }

    public void bindPosition(Context context, FileSystemObject file, int
            position) {

    }

    // The radio button is only shown in multi-pick mode; outside of it a checked item hides it.
    public void setRadioState(RadioButton select, boolean checked,
                              boolean isMultiPick) {
        if (checked) {
            if (isMultiPick) {
                select.setVisibility(View.VISIBLE);
                select.setChecked(true);
            } else {
                // Clears the check before hiding, unlike the unchecked case below, which only
                // hides the button and leaves its checked state as it was.
                select.setChecked(false);
                select.setVisibility(View.GONE);
            }
        } else {
            if (isMultiPick) {
                select.setVisibility(View.VISIBLE);
                select.setChecked(false);
            } else {
                select.setVisibility(View.GONE);
            }
        }
    }

    protected void loadIcon(FileSystemObject fileSystemObject, Context
            context, ImageView iconImg, TextView label, boolean needThumb) {
        // A positive resource id is set first as the default image; the branches below may replace
        // it with a cached or loaded image.
        int res = fileSystemObject.getIconRes();
        if (res > 0) {
            iconImg.setImageResource(res);
        }
        if (fileSystemObject.getSortType() == FileTypes.FileKind.APP) {
            String path = fileSystemObject.getPath();
            // Shortcut entries are keyed by their name rather than their path, both for the app
            // icon cache lookup and for the loader.
            if (fileSystemObject instanceof ShortcutFile) {
                path = fileSystemObject.getName();
            }
            if (AppInfoCache.iconCache.containsKey(path)) {
                iconImg.setImageDrawable(AppInfoCache.iconCache.get(path).icon);
                // The label is overwritten with the app's cached label only for expanded items;
                // for collapsed items the text set by the caller stays.
                if (fileSystemObject.isExpanded()) {
                    label.setText(AppInfoCache.iconCache.get(path).label);
                }
            } else {
                if (fileSystemObject.isExpanded()) {
                    // Only for expanded items is the path stored in the label's tag and the label
                    // handed to the loader; collapsed items pass null, so only the icon is loaded.
                    label.setTag(path);
                    AppInfoCache.loadApkIcon(context, path, iconImg, label);
                } else {
                    AppInfoCache.loadApkIcon(context, path, iconImg, null);
                }
            }
        } else {
            // Thumbnails load only when the caller asks for them and the sort type is one of the
            // media types; the view is tagged with the type name under view_tag_key, and the icon
            // resource goes to the loader along with the path.
            if (needThumb && StoragePaths.mediaFileTypes.contains(fileSystemObject.getSortType())) {
                String path = fileSystemObject.getPath();
                iconImg.setTag(R.id.view_tag_key, fileSystemObject.getSortType().name());
                ImageLoader.getInstance(context).load(context, path, iconImg, fileSystemObject.getIconRes());
            }
        }
    }

}
