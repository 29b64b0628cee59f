/*
 * Starts file work for the UI as background tasks: opening an item, copying or moving it, and
 * opening it through a local cache copy. copyTo and moveTo first call checkWritable and start a
 * FileTransferTask only when it returns true. openWithCache uses getCachePath to find the cache
 * location, reuses a copy whose size matches, and otherwise copies the file there with a
 * CacheSizeTask. The class holds two pieces of static state: a three-thread pool used for cache
 * copies, and the OpenTask started most recently.
 */
package com.melsavio.filemanager.intent;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.callbacks.FileOperations;
import com.melsavio.filemanager.callbacks.NavigationCallback;
import com.melsavio.filemanager.callbacks.PathCallback;
import com.melsavio.filemanager.callbacks.TaskListener;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.errors.AlertInfo;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.tasks.BaseTask;
import com.melsavio.filemanager.tasks.CacheSizeTask;
import com.melsavio.filemanager.tasks.FileTransferTask;
import com.melsavio.filemanager.tasks.OpenTask;
import com.melsavio.phone.core.NetNeighborItem;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileTaskHelper {

    /**
     * A fixed pool of three threads, used here only by openWithCache to run CacheSizeTask.
     */
    static ExecutorService threadPool = Executors.newFixedThreadPool(3);

    /**
     * Each call to startTask replaces this reference with its new task and does not cancel the
     * earlier one.
     */
    static OpenTask currentTask;

    public static void startTask(final Context context, FileSystemObject fso, String mimetype, NavigationCallback navCallback, TaskListener taskListener) {
        currentTask = new OpenTask(context, navCallback, taskListener);
        // Network-neighbourhood items run on the platform AsyncTask.THREAD_POOL_EXECUTOR, and
        // every other item runs on the application's shared taskExecutor; both are given the item
        // and the mimetype.
        if (fso instanceof NetNeighborItem)
            currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fso, mimetype);
        else
            currentTask.executeOnExecutor(FileManagerApplication.taskExecutor, fso, mimetype);
    }

    public static void copyTo(final Context context, final FileOperations operations, final String dest, final FileSystemObject multiSelectedData) {
        // Only the source item's canWrite is checked, not the destination path.
        boolean canWrite = checkWritable(context, multiSelectedData);
        if (canWrite) {
            // The boolean passed here is the only difference from moveTo, which passes true.
            new FileTransferTask(context, operations, false, multiSelectedData)
                    .execute(dest);
        }
    }

    public static void moveTo(Context context, FileOperations operations, String path, FileSystemObject
            multiSelectedData) {
        boolean hasPermissions = checkWritable(context, multiSelectedData);
        if (hasPermissions) {
            new FileTransferTask(context, operations, true, multiSelectedData)
                    .execute(path);
        }
    }

    public static boolean checkWritable(Context context, FileSystemObject multiSelectedData) {
        boolean ret = true;
        if (!multiSelectedData.canWrite()) {
            // On failure the user sees an alert instead of an exception, and the caller gets
            // false.
            LogUtils.showAlert(context, new AlertInfo(context.getString(R.string.error_no_write_permission),
                    context.getString(R.string.error_create_fail), 3));
            ret = false;
        }

        return ret;
    }


    // Cache location: app storage dir / MD5(path + size + modified time) / file name
    public static String getCachePath(FileSystemObject file) {
        MessageDigest mDigest;
        String newFilePath = null;
        try {
            mDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e1) {
            LogUtils.logException(e1);
            // Returns null in this case, and openWithCache's isEmpty check then skips all work.
            return newFilePath;
        }
        // The hash input joins the three values as text, so "/a/b.txt" with size 10 and time 5
        // hashes "/a/b.txt105"; a change in size or modified time gives a new directory.
        byte[] result = mDigest.digest((file.getPath() + file.getSize() + file.getModifiedTime()).getBytes());
        // The hex digest becomes one directory level, and the original name is appended so the
        // copy keeps its extension.
        newFilePath = StoragePaths.AppStorageDir + File.separator + PathUtils.bytesToHex(result) + File.separator;
        newFilePath = newFilePath + file.getName();
        return newFilePath;
    }

    // Reuses an existing cached copy of the same size, otherwise copies the file into the cache
    public static void openWithCache(final Activity context, final FileSystemObject multiSelectedData, final
    PathCallback taskListener, final com.melsavio.filemanager.tasks.TaskListener tl) {
        String newFilePath = getCachePath(multiSelectedData);
        if (!TextUtils.isEmpty(newFilePath)) {
            final File newFile = new File(newFilePath);
            // When the listener reports cancellation, a caching error is shown, except for images
            // and common text, which still go on to be cached.
            if (tl != null && tl.isCancelled2() && multiSelectedData.getSortType() != FileTypes.FileKind.IMAGE && multiSelectedData.getSortType() != FileTypes.FileKind.COMMONTEXT)
                LogUtils.showAlert(context, new AlertInfo(ResourceUtils.getString(R.string.error_in_caching), context.getString(R.string
                        .error_option_fail), 3));
            else {
                if (newFile.exists()) {
                    // Matching length is the only test that a cached copy is valid; a match is
                    // reported at once with no task, and a mismatch is deleted before copying
                    // again.
                    if (newFile.length() == multiSelectedData.getSize()) {
                        taskListener.onPathChanged(newFile.getPath());
                        return;
                    } else
                        newFile.delete();
                }

                List<FileSystemObject> files = new ArrayList<FileSystemObject>();
                files.add(multiSelectedData);
                // Copies the single item to the cache location on threadPool, and taskListener
                // receives the new path.
                new CacheSizeTask(context, tl, files, new ProxyLocalFile(newFile), taskListener).executeOnExecutor(threadPool);
            }
        }

    }
}
