/*
 * Builds the status bar's more menu and sets each item's enabled state from the
 * FileOperationHelper selection. Visibility is left as loaded, and the tap callback has an empty
 * body.
 */
package com.melsavio.phone.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.melsavio.filemanager.callbacks.FileHolder;
import com.melsavio.filemanager.callbacks.MenuHost;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.browser.FileOperationHelper;
import com.f.a.e_2;

import java.util.List;

public class StatusBarMenu implements MenuHost, com.f.a.a_2 {

    private Context context;
    private FileHolder fileView;
    private FileOperationHelper selector;

    public StatusBarMenu(Context ctx, FileHolder ui, FileOperationHelper selector) {
        context = ctx;
        fileView = ui;
        this.selector = selector;
    }

    @Override
    public void a(View view, e_2 item) {
    }

    @Override
    public Menu getMenu() {
        Menu menu = com.f.a.f_2.a_2.a(context, R.menu.status_bar_more_menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            menuItem.setEnabled(this.isItemEnabled(menuItem));
        }
        return menu;
    }

    private boolean isItemEnabled(MenuItem item) {
        boolean enable = true;
        switch (item.getItemId()) {
            case R.id.rename:
                // Rename needs exactly one selected file that is not expanded.
                if (selector.getSelectedCount() != 1
                        || selector.getSelectedFile().isExpanded()) {
                    enable = false;
                }
                break;
            case R.id.compress:
                // Compress needs a non-empty selection, and the local check looks only at the file
                // returned by getSelectedFile.
                if (selector.getSelectedFiles().size() == 0
                        || !isLocal()) {
                    enable = false;
                }
                break;
            case R.id.uncompress:
                // Uncompress needs exactly one selected ProxyLocalFile of kind COMPRESS.
                enable = isUncompressable();
                break;
            case R.id.share:
                enable = canShare();
                break;
            case R.id.set_wallpaper:
                // Set as wallpaper needs exactly one selected file whose kind is IMAGE.
                enable = selector.getSelectedFiles().size() == 1
                        && (selector.getSelectedFiles().get(0).getSortType().equals(FileTypes.FileKind.IMAGE));
                break;
        }
        return enable;
    }

    /**
     * Checks only the single file reported by getSelectedFile, not the whole selection.
     */
    protected boolean isLocal() {
        return selector.getSelectedFile() instanceof ProxyLocalFile;
    }

    protected boolean isUncompressable() {
        return selector.getSelectedCount() == 1
                && selector.getSelectedFile() instanceof ProxyLocalFile
                && selector.getSelectedFile().getSortType() == FileTypes.FileKind.COMPRESS;
    }

    /**
     * Sharing needs a non-empty selection in which every file is a local non-directory. For
     * example, two local images give true, and adding one folder returns false when that folder is
     * reached.
     */
    private boolean canShare() {
        List<FileSystemObject> files = selector.getSelectedFiles();
        if (files == null || files.size() == 0) {
            return false;
        }

        for (FileSystemObject file : files) {
            if (file.isDirectory()) {
                return false;
            }

            if (!(file instanceof ProxyLocalFile)) {
                return false;
            }
        }

        return true;
    }
}
