package com.melsavio.phone.core;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.EmptyFileSystemObject;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.shared.SmbServers;

import java.util.List;

/**
 * The network neighbourhood, "smb://": it lists the SMB servers the app knows.
 */
public class NetNeighborItem extends EmptyFileSystemObject {

    public static final String PATH = "smb://";

    /**
     * All flags are set here and stay fixed: a readable folder that always exists and is already
     * loaded, which can't be written, renamed, deleted or searched.
     */
    public NetNeighborItem() {
        name = ResourceUtils.getString(R.string.net_neighbor);
        path = PATH;
        url = PATH;
        directory = true;
        exists = true;
        canRead = true;
        canWrite = false;
        canRename = false;
        canDelete = false;
        loaded = true;
        searchable = false;
        showThumbnails = false;
        iconRes = ResourceUtils.getDrawableId(FileTypes.getIconName("server"));
    }

    /**
     * True for "smb://" with or without more slashes, the address of this item.
     */
    public static boolean isNeighborPath(String path) {
        return path != null && path.replaceAll("/+$", "").equalsIgnoreCase("smb:");
    }

    @Override
    public List<FileSystemObject> listChildren(boolean showHidden) throws Exception {
        // showHidden is ignored, and any exception from the server lookup reaches the caller.
        return SmbServers.listServerFiles(FileManagerApplication.getAppContext());
    }
}
