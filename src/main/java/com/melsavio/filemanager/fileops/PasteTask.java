/*
 * Pastes clipboard files into a destination folder according to the clip operation and records
 * where copies go. prepare starts a SizeCalculator over the files. The base loop then handles each
 * file: upload, download and copy build a child path under the destination, rename it if it equals
 * the source, add it to results and call moveTo, while move calls copyTo on a child with the same
 * name. getResults exposes the recorded list.
 */
package com.melsavio.filemanager.fileops;

import android.app.Activity;
import android.content.Context;

import com.melsavio.filemanager.activities.ActivityWithTmp;
import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.dialogs.OperationDialog;
import com.melsavio.filemanager.dialogs.PasteErrorDialog;
import com.melsavio.filemanager.misc.ActivityDialogCallback;
import com.melsavio.filemanager.misc.ActivityPasteErrorCallback;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.model.Clipboard;
import com.melsavio.filemanager.tasks.TaskListener;
import com.melsavio.filemanager.threads.SizeCalculator;

import java.util.ArrayList;
import java.util.List;

public class PasteTask extends BaseFileTask {
    protected Clipboard.ClipOperation operation;
    protected List<FileSystemObject> results = new ArrayList<>();
    protected OperationDialog.OperationListener progressDialog;
    protected PasteErrorDialog.OptionListener promptDialog;
    protected FileSystemObject destination;

    public PasteTask(Context context, TaskHandle cancelToken, TaskListener progressCallback,
                     List<FileSystemObject> files, FileSystemObject destination,
                     Clipboard.ClipOperation operation, int message) {
        super(context, files, cancelToken, progressCallback);
        // The context is cast to Activity, so constructing with a non-Activity context throws
        // ClassCastException.
        progressDialog = new ActivityDialogCallback((Activity) context, context.getString(message));
        promptDialog = new ActivityPasteErrorCallback((Activity) context, context.getString(message));
        this.operation = operation;
        this.destination = destination;
    }

    @Override
    public void processFile(FileSystemObject file) throws Throwable {
        switch (operation) {
            case OP_UPLOAD:
            case OP_DOWNLOAD:
            case OP_COPY:
                FileSystemObject destination1;
                if (file.isDirectory()) {
                    // Directories get a trailing slash appended to the child name; files use the
                    // bare name.
                    destination1 = FileSystemObject.childOf(destination, file.getName() + "/");
                } else {
                    destination1 = FileSystemObject.childOf(destination, file.getName());
                }
                // A copy into its own folder gets a name that the folder does not hold yet.
                if (destination1.equals(file)) {
                    //粘贴到自己文件夹，重命名一下
                    String newName = PathUtils.makeUniqueName(file.getName(), namesIn(destination));
                    destination1 = FileSystemObject.childOf(destination, newName);
                }
                // The destination is recorded before moveTo runs, so results also keeps entries
                // whose transfer later throws or is cancelled.
                results.add(destination1);
                file.moveTo(destination1, progressDialog, cancelToken, progressCallback, false, promptDialog);
                break;
            case OP_MOVE:
                // This branch adds nothing to results and does not rename when the names clash.
                file.copyTo(FileSystemObject.childOf(destination, file.getName()), progressDialog, cancelToken,
                        progressCallback, promptDialog);
                break;
        }
    }

    @Override
    public void prepare() {
        new SizeCalculator(files, progressCallback).start();
    }

    /**
     * The names already in the folder, which a pasted copy must not take.
     */
    private static List<String> namesIn(FileSystemObject folder) throws Exception {
        List<String> names = new ArrayList<>();
        // A null child list is treated as an empty folder, so makeUniqueName then sees no taken
        // names.
        List<FileSystemObject> children = folder.listChildren(true);
        if (children != null) {
            for (FileSystemObject child : children) {
                names.add(child.getName());
            }
        }
        return names;
    }

    public List<FileSystemObject> getResults() {
        // Returns the live list, not a copy, so callers see entries added later.
        return results;
    }
}
