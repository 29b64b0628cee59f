/*
 * Storage root node labelled as the Android system disk. It uses the hard disk icon, is marked,
 * and has opening, compressing and searching turned off. The no-argument constructor roots it at
 * "/" and the other at any given folder; both clear the breadcrumbs.
 */
package com.melsavio.filemanager.core;

import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;

import java.io.File;

/**
 * Special {@link File} to display the root of the system.
 */
public class SystemDisk extends StorageRootFile {

    public SystemDisk(final File file) {
        super(file);

        this.name = ResourceUtils.getString(R.string.android_system);
        iconRes = ResourceUtils.getDrawableId(FileTypes.getIconName("harddisk"));
        displayTitle = ResourceUtils.getString(R.string.disk);
        marked = true;
        canOpen = false;
        canCompress = false;
        canSearch = false;
        searchable = false;

        setCrumbs(null);
    }

    public SystemDisk() {
        super(new File("/"));

        this.name = ResourceUtils.getString(R.string.android_system);
        iconRes = ResourceUtils.getDrawableId(FileTypes.getIconName("harddisk"));
        displayTitle = ResourceUtils.getString(R.string.disk);
        marked = true;
        canOpen = false;
        canCompress = false;
        canSearch = false;
        searchable = false;

        setCrumbs(null);
    }

    @Override
    public String getTitle() {
        // Returns the same fixed title whatever the root or name, so subclasses such as
        // MainStorageFolder share it.
        return ResourceUtils.getString(R.string.mydevice);
    }
}
