/*
 * Keeps the Android media store's files table in step with file operations done elsewhere in the
 * app. Each start command names an action. Its handler runs on a three-thread pool, but under a
 * lock on the service, because collectPaths fills the shared directories and filePaths lists that
 * flushPendingMedia then inserts, registers and clears. Removals delete rows both by exact path
 * and by path prefix, and batches send an in-app refresh broadcast. START_REDELIVER_INTENT asks
 * the system to restart the service and redeliver the intent if the process is killed.
 */
package com.melsavio.filemanager.tasks;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.mtp.MtpConstants;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.FileTypes.FileKind;
import com.melsavio.filemanager.misc.MediaUris;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundMediaDBService extends Service {
    private List<String> directories = new ArrayList<>();
    private List<String> filePaths = new ArrayList<>();
    private ExecutorService executor;

    private Context context;
    public BackgroundMediaDBService() {
        // The executor and app context are set in the constructor, so they exist before the first
        // onStartCommand.
        executor = Executors.newFixedThreadPool(3);
        context = FileManagerApplication.getAppContext();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent or action means there is nothing to do, and START_NOT_STICKY keeps the
        // system from restarting the service for it.
        if(intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The pending lists are shared, so one command runs at a time.
                synchronized (BackgroundMediaDBService.this) {
                String action = intent.getAction();
                if(action.equals("action.totally.delete.files")) {
                    String[] filePaths = intent.getStringArrayExtra("files");
                    deleteFromMedia(filePaths);
                } else if(action.equals("action.create.new.files")) {
                    String[] filePaths = intent.getStringArrayExtra("paths");
                    // Each path is registered on its own, with a refresh broadcast after each one,
                    // so n paths send n broadcasts.
                    for(int i = 0; i < filePaths.length; i++) {
                        FileSystemObject fso = FileSystemObject.createFromPath(filePaths[i]);
                        MediaUris.registerMediaFile(fso, getMediaTypeCode(fso), getMediaTypeId(fso), context);
                        sendRefreshBroadcast();
                    }
                } else if(action.equals("action.paste.file.by.copy")) {
                    pasteByCopy(intent);
                } else if(action.equals("action.paste.file.by.move")) {
                    pasteByMove(intent);
                } else if(action.equals("action.rename.files")) {
                    renameFiles(intent);
                } else if(action.equals("action.create.new.directory")) {
                    createDirectory(intent);
                } else if(action.equals("action.recover.files.from.trash")) {
                    recoverFromTrash(intent);
                }
                }
            }
        });

        return START_REDELIVER_INTENT;
    }

    private void recoverFromTrash(Intent intent) {
        // Destinations are recorded and flushed; source rows are removed only below API level 23
        // (M).
        collectDestinations(intent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            deleteFromMedia(intent.getStringArrayExtra("sourcePaths"));
        }
        flushPendingMedia();
    }

    private void pasteByMove(Intent intent) {
        // The which_part extra splits a move. A value of 1 only deletes the source rows, and 2
        // only registers the destinations. Any other value, including the -1 default, does both,
        // deleting the sources only below API level 23.
        int whichPart = intent.getIntExtra("which_part_to_perform_to_media", -1);
        if(whichPart == 1) {
            deleteFromMedia(intent.getStringArrayExtra("sourcePaths"));
        } else if(whichPart == 2) {
            collectDestinations(intent);
            flushPendingMedia();
        } else {
            collectDestinations(intent);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                deleteFromMedia(intent.getStringArrayExtra("sourcePaths"));
            }
            flushPendingMedia();
        }
    }

    private void pasteByCopy(Intent intent) {
        collectDestinations(intent);
        flushPendingMedia();
    }

    private void collectDestinations(Intent intent) {
        // Each destination is walked recursively, so a pasted folder adds itself and everything
        // under it to the pending lists.
        String[] destinations = intent.getStringArrayExtra("dstPaths");
        if (destinations == null) {
            return;
        }
        for(String dst : destinations) {
            collectPaths(new File(dst));
        }
    }

    private void flushPendingMedia() {
        // Directories are inserted first as folder rows. Then each collected file is registered
        // with its media codes, and a refresh broadcast is sent per file. The lists are emptied at
        // the end, so the next command starts clean.
        insertIntoMedia(directories.toArray(new String[directories.size()]));
        int size = filePaths.size();
        for(int i = 0; i < size; i++) {
            FileSystemObject fso = FileSystemObject.createFromPath(filePaths.get(i));
            MediaUris.registerMediaFile(fso, getMediaTypeCode(fso), getMediaTypeId(fso), context);
            sendRefreshBroadcast();
        }
        clearPending();
    }

    private String getMediaTypeCode(FileSystemObject fso) {
        // Image, audio and video files take their code from FileTypes.getMediaTypeValue, and
        // EXTRAVIDEO is forced to the video media type. The document kinds share one fixed code,
        // apps get another, and anything else is MEDIA_TYPE_NONE.
        String mediaId = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
        FileKind kind = FileTypes.getFileKind(fso.getPath());
        switch (kind) {
            case IMAGE:
                mediaId = FileTypes.getMediaTypeValue(this, fso);
                break;
            case AUDIO:
                mediaId = FileTypes.getMediaTypeValue(this, fso);
                break;
            case VIDEO:
                mediaId  = FileTypes.getMediaTypeValue(this, fso);
                break;
            case EXTRAVIDEO:
                mediaId = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                break;
            case EBOOK:
            case COMMONTEXT:
            case OFFICEFILE:
                mediaId = String.valueOf(5);
                break;
            case APP:
                mediaId = String.valueOf(6);
                break;
            default:
                mediaId = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
                break;
        }
        return mediaId;
    }

    private int getMediaTypeId(FileSystemObject fso) {
        // Numeric counterpart of getMediaTypeCode: image 1, audio 2, video and EXTRAVIDEO 3,
        // everything else 0.
        int mediaId = 0;
        FileKind kind = FileTypes.getFileKind(fso.getPath());
        switch (kind) {
            case IMAGE:
                mediaId = 1;
                break;
            case AUDIO:
                mediaId = 2;
                break;
            case VIDEO:
                mediaId = 3;
                break;
            case EXTRAVIDEO:
                mediaId = 3;
                break;
            default:
                mediaId = 0;
                break;
        }
        return mediaId;
    }

    private void renameFiles(Intent intent) {
        try {
            String oldPath = intent.getStringExtra("oldPath");
            String newPath = intent.getStringExtra("newPath");
            boolean isDir = intent.getBooleanExtra("isDir", false);
            String[] arr = new String[] {oldPath};
            ContentResolver cr = getContentResolver();
            // Only the row whose path equals oldPath is deleted here; rows under a renamed folder
            // are handled in renameDirectory.
            cr.delete(MediaStore.Files.getContentUri("external"), "_data = ?", arr);
            if(isDir) {
                renameDirectory(oldPath, new File(newPath));
            } else {
                FileSystemObject fso = FileSystemObject.createFromPath(newPath);
                MediaUris.registerMediaFile(fso, getMediaTypeCode(fso), getMediaTypeId(fso), context);
                sendRefreshBroadcast();
            }
        } catch (Exception e) {
            // Any failure in the rename update is logged and dropped, so the caller sees no error.
            Log.d("MediaDBService", "重命名数据库逻辑出现问题:" + e);
        }
    }

    private void renameDirectory(String sourcePath, File destRoot) {
        // Nothing is done if the new folder is missing. A non-empty folder is walked and flushed
        // like a paste, while an empty one gets a single folder row.
        if(destRoot != null && destRoot.exists()) {
            String[] files = destRoot.list();
            if(files != null && files.length != 0) {
                // The trailing separator makes deleteFromMedia match only rows beneath the old
                // folder: "/a/old/" and "/a/old/%". The old folder's own row was already deleted
                // in renameFiles.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    deleteFromMedia(new String[] {sourcePath + File.separator});
                // The pending lists are cleared first, so nothing left over from an earlier
                // command is flushed with this folder.
                clearPending();
                collectPaths(destRoot);
                flushPendingMedia();
            } else {
                insertIntoMedia(new String[] {destRoot.getAbsolutePath()});
            }
        }
    }

    private void deleteFromMedia(String[] filePaths) {
        try {
            for(String fp : filePaths) {
                // Each path removes its own row and every row beneath it. For "/sdcard/a" the
                // patterns are "/sdcard/a" and "/sdcard/a/%", so a sibling "/sdcard/ab" is not
                // touched.
                String prefix = fp.endsWith(File.separator) ? fp : fp + File.separator;
                String[] arr = new String[] { fp, prefix + "%" };
                ContentResolver cr = getContentResolver();
                cr.delete(MediaStore.Files.getContentUri("external"), "_data = ? or _data like ?", arr);
            }
            // One refresh broadcast is sent per call, once the loop has gone through every path;
            // an exception skips the remaining paths and the broadcast.
            sendRefreshBroadcast();
        } catch (Exception e) {
        }
    }

    private void createDirectory(Intent intent) {
        String[] dirs = intent.getStringArrayExtra("paths");
        insertIntoMedia(dirs);
    }

    private void insertIntoMedia(String[] dirs) {
        try {
            for(String dir : dirs) {
                ContentValues values = new ContentValues();
                values.put("_data", dir);
                // FORMAT_ASSOCIATION is the MTP format for a folder, so every path passed in is
                // recorded as a directory.
                values.put("format", MtpConstants.FORMAT_ASSOCIATION);
                ContentResolver cr = getContentResolver();
                cr.insert(MediaStore.Files.getContentUri("external"), values);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Shutdown lets already queued commands finish but accepts no new ones.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void collectPaths(File source) {
        // Folders are added before their contents. A folder whose listing comes back null still
        // counts as a folder but adds no children.
        if(source.isDirectory()) {
            directories.add(source.getAbsolutePath());
            File[] files = source.listFiles();
            if(files == null) return ;
            int length = files.length;
            for(int i = 0; i < length; i++) {
                File subFile = files[i];
                collectPaths(subFile);
            }
        } else {
            filePaths.add(source.getAbsolutePath());
        }
    }

    public void clearPending() {
        filePaths.clear();
        directories.clear();
    }

    public void sendRefreshBroadcast() {
        Intent intent = new Intent("INTENT_ACTION_REFRESH_BY_MEDIA_DB_SERVICE");
        // Only receivers in this app's package get the broadcast.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
