/*
 * Copies a list of files to a cache destination in the background, using CopyFilesTask as its
 * Operation and reporting through a TaskListener. While it runs, the static cachePaths map ties
 * the first file's URL to the destination URL. updateProgressView uses that entry to compute
 * progress from the growing destination file's length for any visible DonutProgress tagged with
 * that URL. The entry is removed when the task ends or is cancelled, and on success the
 * PathCallback is told the destination path. The constructor also registers the task in
 * TaskCache.tasks under TASK_KEY.
 */
package com.melsavio.filemanager.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.melsavio.filemanager.callbacks.PathCallback;
import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.errors.AlertInfo;
import com.melsavio.filemanager.fileops.CopyFilesTask;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.views.DonutProgress;
import com.melsavio.phone.cache.TaskCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheSizeTask extends AsyncTask implements TaskHandle {

    public String cacheKey;
    protected PathCallback callback;
    protected TaskListener listener;
    protected AbstractFileTask.Operation operation;
    /**
     * Static, so it holds the Activity of the most recently constructed task, and
     * updateProgressView posts to it.
     */
    protected static Context appContext;

    protected FileSystemObject file;
    protected List<FileSystemObject> files;

    /**
     * Maps a source URL to its destination URL while that cache is in progress.
     */
    public static Map<String, String> cachePaths = new HashMap<>();
    public static ArrayList<DonutProgress> progressViews = new ArrayList<>();

    @Override
    protected Object doInBackground(Object[] params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Object throwable) {
        onResult((Throwable)throwable);
    }

    public CacheSizeTask(Activity context, TaskListener listener, List<FileSystemObject> files,
                         FileSystemObject file, PathCallback callback) {
        this.appContext = context;
        this.listener = listener;
        this.callback = callback;
        this.file = file;
        this.files = files;

        operation = new CopyFilesTask(context, this, listener,
                this.files, file, R.string.in_caching);
        TaskCache.tasks.put(TaskCache.TASK_KEY, this);

        // Needs a non-empty files list; the first file's URL keys this task's entry in cachePaths.
        cacheKey = this.files.get(0).getUrl();
    }

    @Override
    protected void onPreExecute() {
        // The first task for a given key keeps its destination, and a later task with the same key
        // does not replace it.
        if(!TextUtils.isEmpty(cacheKey)) {
            if(!cachePaths.containsKey(cacheKey))
                cachePaths.put(cacheKey, file.getUrl());
        }
    }

    protected Throwable runInBackground(Object... params) {
        Throwable err = null;
        try {
            // Unlike AbstractFileTask, prepare runs here on the background thread, right before
            // run. setFinished(true) is skipped when run throws.
            if(listener != null) {
                listener.onTaskStart();
                listener.setFinished(false);
            }
            if (operation != null) {
                operation.prepare();
                operation.run();
            }
            if(listener != null) {
                listener.setFinished(true);
            }
        } catch (Throwable t) {
            err = t;
        }
        return err;
    }

    protected void onResult(Throwable e) {
        // The key is removed first on both paths, so progress views stop updating for a finished
        // cache.
        removeCacheKey();
        if (e != null)
        {
            // Errors reach the listener as an alert about the cache failure; finish and the
            // callback are skipped.
            if(listener != null && appContext != null)
                listener.onError2(AlertInfo.create(e, appContext.getString(R.string.error_cache_fail), 3));
        } else {
            // On success the listener gets onCancel, then the operation finishes, and then the
            // callback learns the destination path.
            if(listener != null)
                listener.onCancel();
            if(operation != null)
                operation.finish();
            if(callback != null)
                callback.onPathChanged(file.getPath());
        }
    }

    @Override
    protected void onCancelled() {
        if(operation != null) {
            operation.cancel();
            operation.finish();
        }
        if(listener != null) {
            listener.onCancel();
        }
        removeCacheKey();
    }

    void removeCacheKey() {
        if(!TextUtils.isEmpty(cacheKey)) {
            if(cachePaths.containsKey(cacheKey))
                cachePaths.remove(cacheKey);
        }
    }

    public List<FileSystemObject> getFiles() {
        return files;
    }

    @Override
    public int getProgress() {
        return 0;
    }

    public static void updateProgressView(String key, long totalSize) {
        // Does nothing without a key, a positive total or a live entry. Example: a destination
        // already 3 MB long against a totalSize of 12 MB sets the view to 25.
        if(!TextUtils.isEmpty(key) && totalSize > 0 && cachePaths.containsKey(key)) {
            for(final DonutProgress view : progressViews) {
                if(view != null && view.getVisibility() == View.VISIBLE && view.getTag().equals(key)) {
                    String path = cachePaths.get(key);
                    if(!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        final int progress = (int)((double)(file.length()) / totalSize * 100);
                        // The update is posted to the UI thread, so it works whichever thread
                        // calls this method.
                        if (appContext != null && appContext instanceof Activity) {
                            ((Activity) appContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.setProgress(progress);
                                }
                            });
                        }
                    }
                }
            }
        }
    }
}
