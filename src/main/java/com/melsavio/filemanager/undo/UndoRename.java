/*
 * Renames a file to a stored name on a worker thread and reports the result to a Handler. On
 * success it updates the media database service, requests a media scan and sends a path refresh;
 * on failure it shows an alert. The old name is captured before the worker starts and travels with
 * the done message, which lets the handler build the reverse rename and the old path. The Handler
 * binds to the Looper of the constructing thread, so objects must be created on a Looper thread.
 */
package com.melsavio.filemanager.undo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.melsavio.filemanager.errors.AlertInfo;
import com.melsavio.filemanager.callbacks.DirectoryView;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.FileScanner;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.receivers.BroadcastHelper;
import com.melsavio.filemanager.tasks.BackgroundMediaDBService;
import com.melsavio.filepreview.decode.PreviewException;

import java.io.File;

/**
 * 文件重命名撤销
 */
public class UndoRename implements UndoManager.Undoable {
    FileSystemObject file;
    String newName;
    String name;
    Context context;
    DirectoryView fileOp;
    /**
     * False for a user rename, so success pushes a reverse entry; that entry is built with true,
     * so undoing it pushes nothing further.
     */
    boolean pushUndo;
    boolean needsRefresh;
    final int MSG_DONE = 0;
    final int MSG_ERROR = 1;
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DONE:
                    if (!pushUndo) {
                        // msg.obj holds the old name, so after a.txt→b.txt the pushed entry
                        // renames b.txt back to a.txt.
                        UndoManager.push(new UndoRename(file, (String) msg.obj, fileOp, true));
                    }
                    // The media index forgets the old path and learns the new one.
                    Intent mediaIntent = new Intent(context, BackgroundMediaDBService.class);
                    mediaIntent.setAction("action.rename.files");
                    // The old path is the parent folder plus the old name; the new path is read
                    // from the object after the rename.
                    mediaIntent.putExtra("oldPath", new File(file.getParentPath(), (String) msg.obj).getPath());
                    mediaIntent.putExtra("newPath", file.getPath());
                    mediaIntent.putExtra("isDir", file.isDirectory());
                    context.startService(mediaIntent);

                    // Half a second later a full rescan starts, but only when the display title
                    // contains the fixed marker text.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (file.getDisplayTitle().contains("视频")) {
                                FileScanner.getInstance().startScan();
                            }
                        }
                    }, 500);

                    // Success and failure both send this refresh with the selected folder's URL
                    // and the renamed item's URL.
                    BroadcastHelper.refreshPathSelect(fileOp.getSelectedFile().getUrl(), false, file.getUrl());
                    break;
                case MSG_ERROR:
                    if (context != null) {
                        showError(context, (Exception) msg.obj);
                    }
                    BroadcastHelper.refreshPathSelect(fileOp.getSelectedFile().getUrl(), false, file.getUrl());
                    break;
            }
            return true;
        }
    });

    public UndoRename(FileSystemObject fso, String newName, DirectoryView fileOp, boolean pushUndo) {
        this.file = fso;
        this.newName = newName;
        this.fileOp = fileOp;
        this.pushUndo = pushUndo;
        // Holds the last path segment: for /sdcard/a/b.txt the substring after the final separator
        // is b.txt.
        name = file.getPath().substring(file.getPath().lastIndexOf(File.separator) + 1, file.getPath().length());
    }

    @Override
    public void undo(Context context) {
        this.context = context;
        // The readability check runs on the calling thread, so a failure goes straight to
        // showError and no worker is started.
        try {
            //check read file permissions
            if (!file.canRead())
                throw new PreviewException(context.getString(R.string.error_no_read_permission));
            // Read before the worker runs, so the done message carries the name in effect before
            // the rename.
            final String oldName = file.getName();
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (needsRefresh) {
                            // reload the file object from its path
                            file = FileSystemObject.createFromPath(file.getPath());
                        }
                        // rename file
                        file.rename(newName);
                        // scan file for media databases
                        UndoRename.this.context.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .fromFile(new File(file.getPath()))));
                        Message msg = new Message();
                        // The values 0 and 1 match MSG_DONE and MSG_ERROR in the handler.
                        msg.what = 0;
                        msg.obj = oldName;
                        handler.sendMessage(msg);

                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = e;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        } catch (Exception e) {
            showError(context, e);
        }
    }

    void showError(Context context, Exception e) {
        AlertInfo alertInfo = null;
        // Paths that need a document tree get a dedicated alert when no app can handle
        // ACTION_OPEN_DOCUMENT_TREE; every other case builds the alert from the exception with the
        // rename-failure title.
        if (PathUtils.requiresDocumentTree(file.getPath())) {
            Intent rootOpenOnlyIntent = new Intent(
                    Intent.ACTION_OPEN_DOCUMENT_TREE);
            if (!DeviceUtils.canHandleIntent(this.context,
                    rootOpenOnlyIntent)) {
                alertInfo = new AlertInfo(this.context.getString(
                        R.string.error_need_root_or_update),
                        this.context.getString(R.string.error_delete_fail), 3);
            } else {
                alertInfo = AlertInfo.create(
                        e, context.getString(R.string.error_rename_fail), 3);
            }
        } else {
            alertInfo = AlertInfo.create(e, context.getString(R.string.error_rename_fail), 3);
        }
        LogUtils.showAlert(context, alertInfo);
    }

    @Override
    public int getTitleRes() {
        return R.string.undo_rename;
    }
}
