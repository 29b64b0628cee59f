/*
 * Node styled as the system disk but rooted at the external storage root and labelled as main
 * storage. HomeFolder uses it in place of hidden non-removable links.
 */
package com.melsavio.filemanager.core;

import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;

public class MainStorageFolder extends SystemDisk {

    public MainStorageFolder() {
        super(new File(StoragePaths.ExternalRoot));
        this.name = ResourceUtils.getString(R.string.main_storage);
    }
}
