package com.melsavio.phone.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.image.ImageLoader;
import com.melsavio.filemanager.storage.StoragePaths;

/**
 * Fills the icon and the name of a simple row.
 */
public class ItemViewHelper {

    /**
     * With thumbnail, media files show their picture instead of the type icon; selected marks
     * the row as chosen.
     */
    public static void bind(Context context, FileSystemObject file, ImageView icon, TextView name,
                            boolean thumbnail, boolean selected) {
        bindItemView(context, file, icon, name, thumbnail, selected);
    }

    public static void bindItemView(Context context, FileSystemObject file, ImageView icon, TextView name,
                                    boolean thumbnail, boolean selected) {
        if (icon != null) {
            if (file.getIconRes() > 0) {
                icon.setImageResource(file.getIconRes());
            }
            if (thumbnail && StoragePaths.mediaFileTypes.contains(file.getSortType())) {
                ImageLoader.getInstance(context).load(context, file.getPath(), icon, file.getIconRes());
            }
        }
        if (name != null) {
            name.setText(file.getName());
            name.setSelected(selected);
        }
    }
}
