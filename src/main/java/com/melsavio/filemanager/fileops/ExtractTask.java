/*
 * Runs per-file work chosen by mode and reports percent progress after each file. When mode is 1
 * and the file is a ProxyLocalFile, the file is copied into the recycle directory under a unique
 * name and its origin path is recorded with RecycleManager; otherwise preCopy is called on it.
 * finish commits the RecycleManager only when mode is 2 and the task was not cancelled.
 */
package com.melsavio.filemanager.fileops;

import android.content.Context;

import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.core.AlbumFile;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.recycle.RecycleManager;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.tasks.TaskListener;

import java.io.File;
import java.util.List;

public class ExtractTask extends BaseFileTask {
    int mode;
    int processedCount;

    public ExtractTask(Context context, TaskHandle cancelToken,
                       TaskListener progressCallback, List<FileSystemObject> files, int mode) {
        super(context,files, cancelToken, progressCallback);
        this.mode = mode;
    }

    @Override
    public void processFile(FileSystemObject file) throws Throwable {
        if (1 == mode && file instanceof ProxyLocalFile) {
            String albumPath;
            if (file instanceof AlbumFile) {
                // An AlbumFile records its local path as the origin, while any other file records
                // its own path.
                albumPath = ((AlbumFile) file).getLocalPath();
            } else {
                albumPath = file.getPath();
            }
            String generatePath = StoragePaths.RecycleDir + File.separator + file.getName();
            generatePath = PathUtils.generateUniquePath(generatePath);
            File file1 = new File(StoragePaths.RecycleDir);
            if (!file1.exists()) {
                file1.mkdirs();
            }
            FileSystemObject fileSystemObject = FileSystemObject.childOf(new ProxyLocalFile(file1), new File(generatePath).getName());
            try {
                // A failure to record the origin is swallowed, and the copy below still runs.
                RecycleManager.getInstance(context).saveOriginPath(generatePath,albumPath);
            } catch (Exception e) {

            }

            file.copyTo(fileSystemObject, null, cancelToken, null, null);
        } else {
            file.preCopy(cancelToken, null);
        }
        processedCount++;
        // Example: after the 3rd of 8 files, 3 / 8 * 100 = 37.5, which the cast truncates to 37.
        int percent = (int) ((double) processedCount / (double) files.size() * 100);
        progressCallback.setPercent(percent);
    }

    @Override
    public void finish() {
        if (2 == mode && !cancelToken.isCancelled()) {
            RecycleManager.getInstance(context).commit();
        }
    }


}
