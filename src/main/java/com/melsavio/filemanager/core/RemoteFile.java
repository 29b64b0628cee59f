package com.melsavio.filemanager.core;

/**
 * An SMB location known by its URL alone, such as a saved server (ServerShortcut).
 */
public class RemoteFile extends DateFileItem {

    public RemoteFile(String path) {
        super(path);
    }

    public boolean isRemote() {
        return true;
    }
}
