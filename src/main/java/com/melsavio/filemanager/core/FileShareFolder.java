package com.melsavio.filemanager.core;

import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.core.ProxyFileShare;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed, invisible, read-only node that cannot be renamed or searched. Its listing never touches
 * storage.
 */
public class FileShareFolder extends EmptyFileSystemObject{

    public FileShareFolder() {

        this.exists = true;
        this.directory = true;
        this.canRead = true;
        this.canWrite = false;
        this.canExecute = false;
        this.canOpen = false;
        this.canCompress = false;
        this.name = ResourceUtils.getString(R.string.file_share);
        this.path = "fileshare://";
        this.url = this.path;

        this.loaded = false;
        this.enabled = false;
        this.iconRes = ResourceUtils.getDrawableId(FileTypes.getIconName("server"));
        this.canRename = false;
        this.showThumbnails = false;
        this.showHidden = false;
        this.searchable = false;
        this.visible = false;
    }

    @Override
    public List<FileSystemObject> listChildren(boolean useRoot) throws Exception {
        // Each call returns two new ProxyFileShare children, id 1 before id 0, and the listing
        // keeps that order.
        List<FileSystemObject> children = new ArrayList<>();
        children.add(new ProxyFileShare(1));
        children.add(new ProxyFileShare(0));
        return children;
    }
}
