/*
 * Disk entry for the home storage section. It is marked, has open, compress and search turned off,
 * has no crumbs, and allows four items.
 */
package com.melsavio.phoenix_one.item;

import com.melsavio.filemanager.core.SystemDisk;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;

import java.util.List;

public class StorageHomeFile extends SystemDisk {
    public StorageHomeFile() {
        // FileHomeRoot overwrites this name with the storage title after construction.
        name = ResourceUtils.getString(R.string.file_home_dir_area_title);
        displayTitle = ResourceUtils.getString(R.string.disk);
        marked = true;
        canOpen = false;
        canCompress = false;
        canSearch = false;
        searchable = false;
        setCrumbs((List) null);
    }

    @Override
    public int getMaxItems() {
        return 4;
    }
}
