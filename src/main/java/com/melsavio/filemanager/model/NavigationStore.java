package com.melsavio.filemanager.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melsavio.filemanager.callbacks.NavigationCallback;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.fragments.ToolbarController;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.storage.StoragePaths;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lists folders for the classical browser on a worker thread and hands each listing to the
 * NavigationCallback on the main thread, with the status bar's loading mark around it.
 */
public class NavigationStore {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Lists the folder, hidden files included when the setting says so, sorted by order when
     * one is given. A folder that fails to list comes back empty.
     */
    public void load(Context context, final FileSystemObject folder, final Comparator<FileSystemObject> order,
                     final NavigationCallback callback, final ToolbarController loading) {
        if (loading != null) {
            loading.addLoading(this);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<FileSystemObject> children = null;
                try {
                    children = folder.listChildren(StoragePaths.isHiddenFilesShown());
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                final List<FileSystemObject> result = children == null
                        ? new ArrayList<FileSystemObject>() : new ArrayList<>(children);
                if (order != null) {
                    Collections.sort(result, order);
                }
                final FileSystemObject parent = FileSystemObject.createFromPath(folder.getParentPath());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loading != null) {
                            loading.removeLoading(NavigationStore.this);
                        }
                        callback.onNavigate(folder, folder.getPath(), result, parent);
                    }
                });
            }
        });
    }
}
