package com.melsavio.phone.core;

import com.melsavio.filemanager.core.EmptyFileSystemObject;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;

/**
 * Head of a group in the network neighbourhood lists: type 1 the recent folders, type 2 the
 * servers. The type is readable under the names the lists use.
 */
public class ProxyLabel extends EmptyFileSystemObject {

    public final int type;
    public final int labelType;
    public final int groupType;
    public String title;
    private boolean scanning;

    public ProxyLabel(int type) {
        this.type = type;
        this.labelType = type;
        this.groupType = type;
        this.title = ResourceUtils.getString(type == 1 ? R.string.smb_recent_folders : R.string.smb_servers);
        this.name = title;
        this.canRename = false;
        this.canDelete = false;
    }

    /**
     * The server group shows a progress bar while a scan runs.
     */
    public boolean isScanning() {
        return scanning;
    }

    public void setSelected(boolean scanning) {
        this.scanning = scanning;
    }
}
