/*
 * Builds the overflow menu for the current pane's file selection. getMenu fetches the Menu for
 * status_bar_more_menu and passes each item through isItemVisible and isItemEnabled, which both
 * read the selection from fragment.getCurrentFragment(). With a null or empty selection every item
 * is hidden and disabled. Otherwise each item's enabled state comes from a per-id rule built on
 * the small predicates at the bottom.
 */
package com.melsavio.filemanager.menus;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.melsavio.filemanager.callbacks.MenuHost;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.helpers.ChannelHelper;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.phoenixos.R;
import com.f.a.f_2;

import java.util.List;

public class FileMenuProvider implements MenuHost {
    private Context context;
    private ClassicalFragment fragment;

    public FileMenuProvider(Context context, ClassicalFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public Menu getMenu() {
        // Visibility and enabled state are recomputed from the current selection on every call,
        // and nothing is kept between calls.
        Menu menu = f_2.a_2.a(context, R.menu.status_bar_more_menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(isItemVisible(item));
            item.setEnabled(isItemEnabled(item));
        }
        return menu;
    }

    private boolean isItemVisible(MenuItem item) {
        boolean ret = true;
        // An absent or empty selection hides every item, not just the items that act on a
        // selection.
        if (null == this.fragment.getCurrentFragment().getSelectedFiles() ||
                this.fragment.getCurrentFragment().getSelectedFiles().isEmpty()) {
            return false;
        }
        List<FileSystemObject> checked = this.fragment.getCurrentFragment().getSelectedFiles();
        switch (item.getItemId()) {
            // On the Lenovo channels the wallpaper action is hidden outright. Elsewhere it stays
            // visible and isItemEnabled decides whether it can be used.
            case R.id.set_wallpaper:
                if (ChannelHelper.isLenovo() || ChannelHelper.isLenovoNoCTA()) {
                    ret = false;
                }
                break;
            default:
                break;
        }
        return ret;
    }

    private boolean isItemEnabled(MenuItem item) {
        // Items with no case below stay enabled whenever something is selected.
        boolean ret = true;
        if (null == this.fragment.getCurrentFragment().getSelectedFiles() ||
                this.fragment.getCurrentFragment().getSelectedFiles().isEmpty()) {
            return false;
        }

        List<FileSystemObject> checked = this
                .fragment.getCurrentFragment().getSelectedFiles();

        switch (item.getItemId()) {
            case R.id.rename:
                // Rename needs exactly one entry, and that entry must not report isExpanded().
                ret = isSingleSelection(checked) && !checked.iterator().next().isExpanded();
                break;
            case R.id.share:
                // For example, two local photos enable Share, but adding a local folder or any
                // entry that is not a ProxyLocalFile disables it.
                ret = allLocalFiles(checked);
                break;
            case R.id.compress:
                // Only the first selected entry is tested, so a mixed selection is judged by
                // whichever entry comes first.
                ret = checked.iterator().next() instanceof ProxyLocalFile;
                break;
            case R.id.uncompress:
                ret = canUncompress(checked);
                break;
            case R.id.set_wallpaper:
                ret = (isSingleSelection(checked) &&
                        checked.get(0).getSortType().equals(FileTypes.FileKind.IMAGE));
                break;
            default:
                break;
        }
        return ret;
    }

    private boolean isSingleSelection(List<FileSystemObject> fileList) {
        return fileList != null && fileList.size() == 1;
    }

    private boolean allLocalFiles(List<FileSystemObject> files) {
        // Null and empty lists are rejected before the loop, so an empty selection never counts as
        // all local.
        if (null == files || files.size() == 0) return false;
        for (FileSystemObject file : files)
            if (file.isDirectory() || !(file instanceof ProxyLocalFile))
                return false;

        return true;
    }

    private boolean canUncompress(List<FileSystemObject> checked) {
        // The size check runs first, so next() and get(0) are only reached on a one-entry list.
        return isSingleSelection(checked)
                && checked.iterator().next() instanceof ProxyLocalFile
                && checked.get(0).getSortType() == FileTypes.FileKind.COMPRESS;
    }
}
