/*
 * Opens a source file by detecting its format from the stream contents and extracting it to a
 * target. run detects a handler. A PreparableArchive is extracted once with the progress callback
 * kept running, the source is then detected again, and the new handler does the final extract.
 * Other handlers add the source size to the progress total before extracting.
 */
package com.melsavio.filemanager.fileops;

import android.app.Activity;
import android.content.Context;

import com.melsavio.filemanager.archive.ActivityAware;
import com.melsavio.filemanager.archive.Archive;
import com.melsavio.filemanager.archive.ArchiveFactory;
import com.melsavio.filemanager.archive.PreparableArchive;
import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.AbstractFileTask;
import com.melsavio.filemanager.tasks.TaskListener;
import com.melsavio.filepreview.decode.PreviewException;

import java.io.BufferedInputStream;

public class OpenFileTask implements AbstractFileTask.Operation {
    private FileSystemObject sourceFile, targetFile;
    private TaskHandle cancelToken;
    private TaskListener progressCallback;
    private String extra;
    private Context context;


    public OpenFileTask(Context context, TaskHandle cancelToken, TaskListener progressCallback, FileSystemObject source, FileSystemObject target, String extra) {
        this.sourceFile = source;
        this.targetFile = target;
        this.cancelToken = cancelToken;
        this.progressCallback = progressCallback;
        this.extra = extra;
        this.context = context;
    }

    @Override
    public void run() throws Throwable {
        Archive je = ArchiveFactory.detect(new BufferedInputStream(sourceFile.openInputStream()));
        if (je == null) {
            throw new PreviewException(ResourceUtils.getString(R.string.error_bad_file));
        }
        if (je instanceof PreparableArchive) {
            // Keep-running is set before the first extract and reset afterwards only if that
            // extract returns normally.
            progressCallback.setKeepRunning(true);
            je.extract(sourceFile, targetFile, extra, cancelToken, progressCallback);
            progressCallback.setKeepRunning(false);
            // Detection reads a new stream of the source, and its result replaces je for the steps
            // below.
            je = ArchiveFactory.detect(new BufferedInputStream(sourceFile.openInputStream()));
        } else {
            progressCallback.addTotal(sourceFile.getSize());
        }
        // An ActivityAware handler is attached only when the context is an Activity; otherwise it
        // extracts without one.
        if (je instanceof ActivityAware && context instanceof Activity) {
            ((ActivityAware) je).attach((Activity) context);
        }
        je.extract(sourceFile, targetFile, extra, cancelToken, progressCallback);
    }

    @Override
    public void prepare() {

    }

    @Override
    public void finish() {

    }

    @Override
    public void cancel() {
    }

}
