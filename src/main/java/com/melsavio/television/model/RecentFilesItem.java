/*
 * A virtual, read-only folder whose children come from a MediaStore query rather than a directory
 * listing. listChildren reads file paths from the external files table ordered by modification
 * time. It keeps only paths that are existing regular files, wraps each as a ProxyLocalFile, and
 * stops at MAX_FILES.
 */
package com.melsavio.television.model;

import android.content.Context;
import android.database.Cursor;
import android.mtp.MtpConstants;
import android.provider.MediaStore;

import com.melsavio.filemanager.core.EmptyFileSystemObject;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.phoenixos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The most recently modified files of the media store, newest first. Files that are gone or
 * hidden are skipped.
 */
public class RecentFilesItem extends EmptyFileSystemObject {
    public static final int MAX_FILES = 100;

    private Context context;

    public RecentFilesItem(Context context) {
        // Only the application context is held, so this item does not keep an activity alive.
        this.context = context.getApplicationContext();
        exists = true;
        directory = true;
        canRead = true;
        canWrite = false;
        canRename = false;
        canCompress = false;
        searchable = false;
        name = context.getString(R.string.recent_files_title);
        path = "#recent_files";
        url = path;
    }

    @Override
    public List<FileSystemObject> listChildren(boolean useRoot) throws Exception {
        List<FileSystemObject> children = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA},
                MediaStore.Files.FileColumns.FORMAT + " != ?",
                new String[]{String.valueOf(MtpConstants.FORMAT_ASSOCIATION)},
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return children;
        }
        try {
            // Reading stops once 100 files have been kept; rows that are skipped do not count
            // toward the limit.
            while (cursor.moveToNext() && children.size() < MAX_FILES) {
                String data = cursor.getString(0);
                // A separator followed by a dot marks a path element that starts with a dot, so
                // /sdcard/.thumbs/a.jpg is skipped.
                if (data == null || data.contains(File.separator + ".")) {
                    continue;
                }
                File file = new File(data);
                if (file.isFile()) {
                    children.add(new ProxyLocalFile(file));
                }
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            cursor.close();
        }
        return children;
    }
}
