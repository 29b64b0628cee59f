/*
 * Turns a request into an AbstractFileTask that wraps one file operation (decompress, compress,
 * paste, delete or restore). createFromBundle reads the paths and options from a Bundle;
 * createFromOperation serves a paste chosen in the screen. Each builder creates the task first and
 * then the operation that reports to it, joining them with setOperation. The onSuccess overrides
 * push an undo entry where one applies and send the changed paths to the media service. Any error
 * while building gives null, as does an unknown type.
 */
package com.melsavio.filemanager.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.fileops.ExtractTask;
import com.melsavio.filemanager.fileops.FileOperationTask;
import com.melsavio.filemanager.fileops.OpenFileTask;
import com.melsavio.filemanager.fileops.PasteTask;
import com.melsavio.filemanager.fileops.RestoreTask;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.model.Clipboard;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.recycle.RecycleManager;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.undo.RedoPaste;
import com.melsavio.filemanager.undo.UndoCopy;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.filemanager.undo.UndoMove;
import com.melsavio.filemanager.undo.UndoRecycle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Builds the file tasks from the bundles IntentLauncher fills ("KEY:TASK:TYPE" 0 decompress, 1
 * compress, 2 paste, 3 delete, 4 restore) and from a PendingOperation (mode 2 paste). A finished
 * task records its undo entry and tells BackgroundMediaDBService what changed.
 */
public class TaskFactory {

    /**
     * With mayBlock false, a bundle naming a network path gives null, so that the caller repeats
     * the call off the main thread with mayBlock true.
     */
    public static AbstractFileTask createFromBundle(Activity activity, AbstractFileTask.ProgressListener listener,
                                                    Bundle data, boolean mayBlock) {
        // A null bundle, an unknown type or any exception while building gives null, so callers
        // must treat null as a request that was not run.
        if (data == null) {
            return null;
        }
        String[] sources = data.getStringArray("KEY:MULTI:SRC");
        String single = data.getString("KEY:SINGLE:SRC");
        String dst = data.getString("KEY:SINGLE:DST");
        // The SMB test runs before the switch, so it holds for every task type, including those
        // that ignore some of these keys.
        if (!mayBlock && (PathUtils.isSmbPath(single) || PathUtils.isSmbPath(dst) || anySmb(sources))) {
            return null;
        }
        try {
            switch (data.getInt("KEY:TASK:TYPE", -1)) {
                case 0: {
                    // A decompress counts as one item for progress, whatever the archive holds.
                    BaseTask task = new BaseTask(activity, listener, R.string.task_decompress, single, dst, 1);
                    task.setOperation(new OpenFileTask(activity, task, task, FileSystemObject.createFromPath(single),
                            FileSystemObject.createFromPath(dst), data.getString("KEY:COMPRESS:PASS")));
                    return task;
                }
                case 1: {
                    // toNodes drops paths that make no node, so files.size() can be less than the
                    // number of sources given.
                    List<FileSystemObject> files = toNodes(sources);
                    BaseTask task = new BaseTask(activity, listener, R.string.task_compress, firstPath(sources), dst,
                            files.size());
                    task.setOperation(new FileOperationTask(activity, task, task, files,
                            FileSystemObject.createFromPath(dst), data.getString("KEY:COMPRESS:PASS"),
                            data.getInt("KEY:COMPRESS:TYPE", 0), data.getInt("KEY:COMPRESS:WAY", 0)));
                    return task;
                }
                case 2:
                    // The stored int indexes the enum's constants; a value out of range throws,
                    // and the catch below turns it into null.
                    return createPaste(activity, listener, toNodes(sources), FileSystemObject.createFromPath(dst),
                            Clipboard.ClipOperation.values()[data.getInt("KEY:PASTE:TYPE", 1)],
                            data.getBoolean("KEY:IS:FROM:CMD:STACK", false));
                case 3:
                    // The delete type defaults to 1; createDelete decides whether that recycles or
                    // deletes for good.
                    return createDelete(activity, listener, sources, data.getInt("KEY:DELETE:TYPE", 1));
                case 4:
                    return createRestore(activity, listener, toNodes(sources));
                default:
                    return null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    public static AbstractFileTask createFromOperation(Activity activity, AbstractFileTask.ProgressListener listener,
                                                       int mode, List<FileSystemObject> items, FileSystemObject target,
                                                       Clipboard.ClipOperation operation) {
        // Only mode 2 builds a task; the items are copied so that later changes to the caller's
        // list cannot reach the running paste.
        if (mode != 2 || items == null || items.isEmpty() || target == null) {
            return null;
        }
        return createPaste(activity, listener, new ArrayList<>(items), target, operation, false);
    }

    private static AbstractFileTask createPaste(final Activity activity, AbstractFileTask.ProgressListener listener,
                                                final List<FileSystemObject> files, final FileSystemObject target,
                                                final Clipboard.ClipOperation clipOperation, final boolean fromUndo) {
        final boolean move = clipOperation == Clipboard.ClipOperation.OP_MOVE;
        final String[] sources = paths(files);
        // The PasteTask needs the finished BaseTask as its listener, yet onSuccess must read its
        // results; this one-slot array lets the anonymous class reach the PasteTask made after it.
        final PasteTask[] paste = new PasteTask[1];
        BaseTask task = new BaseTask(activity, listener, move ? R.string.task_move : R.string.task_copy,
                firstPath(sources), target.getPath(), files.size()) {
            @Override
            protected void onSuccess() {
                if (move) {
                    List<FileSystemObject> moved = new ArrayList<>();
                    for (String source : sources) {
                        // The new place of each moved file is the target plus its old name; for
                        // example, source /a/b.txt with target /c gives /c/b.txt.
                        moved.add(FileSystemObject.createFromPath(
                                PathUtils.appendSeparator(target.getPath()) + PathUtils.getFileName(source)));
                    }
                    // A move made by an undo can be made again from the undo menu.
                    if (fromUndo) {
                        // The redo moves the files back into the parent folder of the first
                        // source, so this assumes all sources shared one folder.
                        UndoManager.push(new RedoPaste(moved, FileSystemObject.createFromPath(
                                PathUtils.getParentPath(sources[0])), clipOperation.ordinal()));
                    } else {
                        // Built again from the paths: a move gives the moved objects their new place.
                        UndoManager.push(new UndoMove(toNodes(sources), target));
                    }
                    notifyMedia(context, "action.paste.file.by.move", paths(moved), sources);
                } else {
                    // The copy's undo and media notice use the paths the paste produced, which can
                    // differ from source names when a name was already taken.
                    UndoManager.push(new UndoCopy(new ArrayList<>(paste[0].getResults()), null));
                    notifyMedia(context, "action.paste.file.by.copy", paths(paste[0].getResults()), null);
                }
            }
        };
        // Created after the task and given it twice, as the two callback arguments, then attached.
        paste[0] = new PasteTask(activity, task, task, files, target, clipOperation, R.string.paste);
        task.setOperation(paste[0]);
        task.enabled = PathUtils.isSmbPath(target.getPath()) || anySmb(sources);
        return task;
    }

    private static AbstractFileTask createDelete(final Activity activity, AbstractFileTask.ProgressListener listener,
                                                 final String[] sources, int deleteType) {
        final int mode;
        final List<FileSystemObject> files;
        // Type 2 ignores the given sources and takes every entry of the bin; a missing bin folder
        // lists null and gives an empty task.
        if (deleteType == 2) {
            // Emptying the bin deletes everything in it for good.
            mode = 2;
            files = new ArrayList<>();
            String[] names = new File(StoragePaths.RecycleDir).list();
            for (String name : names != null ? names : new String[0]) {
                files.add(new ProxyLocalFile(new File(StoragePaths.RecycleDir, name)));
            }
        } else {
            files = toNodes(sources);
            // What already lies in the bin is deleted for good instead of recycled again.
            mode = deleteType == 1 && !inRecycleBin(sources) ? 1 : 0;
        }
        // The set of bin names taken before the task runs; onSuccess compares it with the set
        // taken afterwards to find the names this task added.
        final Set<String> recycledBefore = RecycleManager.getInstance(activity).getRecycledNames();
        DeleteTask task = new DeleteTask(activity, listener, mode == 1 ? R.string.task_recycle : R.string.task_delete,
                mode == 2 ? StoragePaths.RecycleDir : firstPath(sources), files.size(), mode) {
            @Override
            protected void onSuccess() {
                if (deleteMode == 1) {
                    // For example, {a} before and {a, b, c} after leaves b and c, which become
                    // full bin paths for the undo.
                    Set<String> recycled = RecycleManager.getInstance(context).getRecycledNames();
                    recycled.removeAll(recycledBefore);
                    List<String> recycledPaths = new ArrayList<>();
                    for (String name : recycled) {
                        recycledPaths.add(new File(StoragePaths.RecycleDir, name).getPath());
                    }
                    if (!recycledPaths.isEmpty()) {
                        UndoManager.push(new UndoRecycle(recycledPaths));
                    }
                } else if (deleteMode == 0 && inRecycleBin(sources)) {
                    // Files deleted from the bin need their origins no more.
                    for (String source : sources) {
                        RecycleManager.getInstance(context).removeOriginPath(source);
                    }
                }
                // Every mode, emptying the bin included, sends every path the task was given to
                // the media service for removal.
                Intent intent = new Intent(context, BackgroundMediaDBService.class);
                intent.setAction("action.totally.delete.files");
                intent.putExtra("files", paths(files));
                startMediaService(context, intent);
            }
        };
        task.setOperation(new ExtractTask(activity, task, task, files, mode));
        return task;
    }

    private static AbstractFileTask createRestore(Activity activity, AbstractFileTask.ProgressListener listener,
                                                  final List<FileSystemObject> files) {
        // This list is handed to the RestoreTask; onSuccess sends whatever paths it holds when the
        // task succeeds.
        final List<FileSystemObject> restored = new ArrayList<>();
        // A restore has no single destination, so null is passed for it.
        BaseTask task = new BaseTask(activity, listener, R.string.task_restore, firstPath(paths(files)), null,
                files.size()) {
            @Override
            protected void onSuccess() {
                notifyMedia(context, "action.recover.files.from.trash", paths(restored), paths(files));
            }
        };
        task.setOperation(new RestoreTask(activity, files, restored, task, R.string.task_restore, task));
        return task;
    }

    private static void notifyMedia(Context context, String action, String[] dstPaths, String[] sourcePaths) {
        // The service receives dstPaths always and sourcePaths only for moves and restores; a copy
        // passes null.
        Intent intent = new Intent(context, BackgroundMediaDBService.class);
        intent.setAction(action);
        intent.putExtra("dstPaths", dstPaths);
        if (sourcePaths != null) {
            intent.putExtra("sourcePaths", sourcePaths);
        }
        startMediaService(context, intent);
    }

    private static void startMediaService(Context context, Intent intent) {
        try {
            // startService can throw when the app may not start services; the error is logged and
            // dropped so onSuccess still finishes.
            context.startService(intent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * True only when every source lies directly in the bin folder; null, empty or mixed selections
     * give false.
     */
    private static boolean inRecycleBin(String[] sources) {
        if (sources == null || sources.length == 0) {
            return false;
        }
        for (String source : sources) {
            // The bin path is normalized so that it compares equal to the form getParentPath
            // returns.
            if (!PathUtils.getParentPath(source).equals(PathUtils.normalizePath(StoragePaths.RecycleDir))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null array gives false.
     */
    private static boolean anySmb(String[] paths) {
        if (paths != null) {
            for (String path : paths) {
                if (PathUtils.isSmbPath(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Paths for which createFromPath gives null are skipped, so the list can be shorter than the
     * array.
     */
    private static List<FileSystemObject> toNodes(String[] paths) {
        List<FileSystemObject> nodes = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                FileSystemObject node = FileSystemObject.createFromPath(path);
                if (node != null) {
                    nodes.add(node);
                }
            }
        }
        return nodes;
    }

    private static String[] paths(List<FileSystemObject> files) {
        String[] paths = new String[files.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = files.get(i).getPath();
        }
        return paths;
    }

    /**
     * Gives an empty string for a null or empty array, so task titles always get a String.
     */
    private static String firstPath(String[] paths) {
        return paths != null && paths.length > 0 ? paths[0] : "";
    }
}
