/*
 * Runs one open request through AsyncTask. onPreExecute registers the task and shows loading.
 * doInBackground resolves the node and lists it when it is a folder. onPostExecute or onCancelled
 * clears both again through finish. The result type decides the outcome: an exception shows an
 * alert, a list navigates, and null opens the node as a file. NavigateTask overrides resolve to
 * build the node from a path.
 */
package com.melsavio.filemanager.tasks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.melsavio.filemanager.callbacks.NavigationCallback;
import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.callbacks.TaskListener;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.errors.AlertInfo;
import com.melsavio.filemanager.intent.IntentLauncher;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;

import java.util.List;

/**
 * Opens a node off the main thread: a folder is listed and handed to the NavigationCallback, a
 * file is opened with another app (with the given MIME type when there is one). Executed with
 * (node, mimeType).
 */
public class OpenTask extends AsyncTask<Object, Void, Object> implements TaskHandle {

    protected final Context context;
    protected final NavigationCallback navCallback;
    protected final TaskListener taskListener;
    /**
     * Set by subclasses; when false, the global hidden-files setting still decides.
     */
    protected boolean includeHidden;
    private FileSystemObject node;
    private FileSystemObject parent;
    private String mimeType;

    public OpenTask(Context context, NavigationCallback navCallback, TaskListener taskListener) {
        this.context = context;
        this.navCallback = navCallback;
        this.taskListener = taskListener;
    }

    /**
     * The node to open, found from the execute parameters.
     */
    protected FileSystemObject resolve(Object[] params) {
        // The MIME type is optional and taken only when the second parameter is a String; it is
        // set on the background thread and read in onPostExecute.
        if (params.length > 1 && params[1] instanceof String) {
            mimeType = (String) params[1];
        }
        return (FileSystemObject) params[0];
    }

    @Override
    protected void onPreExecute() {
        if (taskListener != null) {
            taskListener.onTaskAdded(this);
        }
        if (navCallback != null) {
            navCallback.onLoadingChanged(true);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            node = resolve(params);
            // Null stands for both a node that was not found and a plain file; onPostExecute tells
            // them apart by whether node is set.
            if (node == null || !node.isDirectory()) {
                return null;
            }
            parent = FileSystemObject.createFromPath(node.getParentPath());
            Object children = node.listChildren(includeHidden || StoragePaths.isHiddenFilesShown());
            // A null listing becomes an exception, so it shows an alert instead of being taken for
            // a file to open.
            return children != null ? children : new Exception("Cannot list " + node.getPath());
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object result) {
        // Runs first so that, on every outcome, the task leaves the listener and loading ends.
        finish();
        if (result instanceof Exception) {
            LogUtils.logException((Exception) result);
            if (context != null) {
                LogUtils.showAlert(context, AlertInfo.create((Exception) result,
                        context.getString(R.string.error_cannot_list), 3));
            }
        } else if (result instanceof List) {
            if (navCallback != null) {
                navCallback.onNavigate(node, node.getPath(), (List<FileSystemObject>) result, parent);
            }
        } else if (node != null && context instanceof Activity) {
            if (mimeType == null) {
                IntentLauncher.openFile((Activity) context, node, null, null);
            } else {
                // With a given type, the view intent keeps its data URI but takes that type; if no
                // app handles it, the usual opener is tried.
                Intent intent = IntentLauncher.createViewIntent(context, node, false, true);
                intent.setDataAndType(intent.getData(), mimeType);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.logException(e);
                    IntentLauncher.openFile((Activity) context, node, null, null);
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
        finish();
    }

    private void finish() {
        if (taskListener != null) {
            taskListener.onTaskRemoved(this);
        }
        if (navCallback != null) {
            navCallback.onLoadingChanged(false);
        }
    }

    @Override
    public int getProgress() {
        // Opening has no measurable progress, so the handle always reports 0.
        return 0;
    }
}
