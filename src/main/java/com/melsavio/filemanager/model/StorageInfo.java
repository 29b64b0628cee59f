package com.melsavio.filemanager.model;

/**
 * Total and free bytes of a storage volume.
 */
public class StorageInfo {
    public long totalSize;
    public long freeSize;

    public StorageInfo(long totalSize, long freeSize) {
        this.totalSize = totalSize;
        this.freeSize = freeSize;
    }
}
