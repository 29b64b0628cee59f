/*
 * Plain data holder for a media bucket; toString shows only the id.
 */
package com.melsavio.filemanager.model;

public class MediaBucket {
    public String id;
    public String name;
    public String path;
    public int count;

    @Override
    public String toString() {
        return "BucketId:" + id;
    }
}
