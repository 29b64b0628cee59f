package com.melsavio.filemanager.misc;

import com.melsavio.filemanager.core.FileSystemObject;

/**
 * Holds the one node that waits to be opened; get hands it over once and leaves the holder empty.
 */
public class PendingHolder {
    private PendingItem item;

    public PendingItem get() {
        PendingItem pending = item;
        item = null;
        return pending;
    }

    public static class PendingItem {
        public FileSystemObject node;
    }
}
