package com.melsavio.phone.core;

import com.melsavio.filemanager.core.EmptyFileSystemObject;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;

/**
 * An entry of the file share folder: 1 the files sent from a browser, 0 the files received.
 * Opening it opens that folder.
 */
public class ProxyFileShare extends EmptyFileSystemObject {

    public ProxyFileShare(int id) {
        String dir = id == 1 ? StoragePaths.BrowserTransferDir : StoragePaths.ReceiveFilesDir;
        name = ResourceUtils.getString(id == 1 ? R.string.browser_transport : R.string.received_files);
        path = dir;
        url = dir;
        directory = true;
        exists = true;
        canRename = false;
        canDelete = false;
        iconRes = ResourceUtils.getDrawableId(FileTypes.getIconName("folder"));
        target = FileSystemObject.createFromPath(dir);
    }
}
