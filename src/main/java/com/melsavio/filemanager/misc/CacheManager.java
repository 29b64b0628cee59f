package com.melsavio.filemanager.misc;

import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;

/**
 * Keeps the local copies of remote files (StoragePaths.AppStorageDir) while a screen or service of
 * the app runs, and deletes them when the last one stops.
 */
public class CacheManager {
    private static int running;
    private boolean started;

    public void start() {
        synchronized (CacheManager.class) {
            if (!started) {
                started = true;
                running++;
            }
        }
    }

    public void stop() {
        synchronized (CacheManager.class) {
            if (!started) {
                return;
            }
            started = false;
            running--;
            if (running == 0) {
                clear(new File(StoragePaths.AppStorageDir));
            }
        }
    }

    private static void clear(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clear(file);
            }
            file.delete();
        }
    }
}
