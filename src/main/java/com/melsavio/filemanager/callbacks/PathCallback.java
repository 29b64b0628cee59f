/*
 * Receives the new path string each time a path change is reported.
 */
package com.melsavio.filemanager.callbacks;

public interface PathCallback {
    void onPathChanged(String path);
}
