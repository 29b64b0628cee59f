/*
 * Builds a local file object for a storage volume's root, then overrides what ProxyLocalFile set.
 * The icon becomes a disk or card, the title a generic "disk", and renaming, deleting, moving and
 * desktop shortcuts are turned off.
 */
package com.melsavio.filemanager.core;

import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.model.PathInfo;
import com.melsavio.filemanager.phoenixos.R;

import java.io.File;

/**
 * The root folder of a storage volume: it shows as a disk and cannot be renamed or deleted.
 */
public class StorageRootFile extends ProxyLocalFile {

    public StorageRootFile(File root) {
        super(root);
        initRoot();
    }

    public StorageRootFile(File root, PathInfo info) {
        super(root, info);
        // Keeps the icon chosen from the path info, because initRoot overwrites it; it is put back
        // only when the info names an icon.
        int icon = iconRes;
        initRoot();
        if (info.iconName != null && !info.iconName.isEmpty()) {
            iconRes = icon;
        }
    }

    private void initRoot() {
        // The first constructor never sets removable, so it always gets the hard disk icon.
        iconRes = ResourceUtils.getDrawableId(FileTypes.getIconName(removable ? "sdcard" : "harddisk"));
        displayTitle = ResourceUtils.getString(R.string.disk);
        renamable = false;
        canDelete = false;
        canMove = false;
        canAddToDesktop = false;
        marked = true;
    }
}
