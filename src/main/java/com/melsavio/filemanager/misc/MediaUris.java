/*
 * Turns a file manager entry into a Uri and registers files with the platform MediaStore. On API
 * 24 and later, a local file is looked up by absolute path in the MediaStore table for its kind
 * and inserted if absent. The generic Files table is the fallback when the typed lookup gives
 * null; earlier releases get a plain file Uri. When ChannelHelper matches, the FileProviderHelper
 * Uri is used instead. Each findOrInsert helper follows the same query-then-insert pattern and
 * closes its cursor on both branches.
 */
package com.melsavio.filemanager.misc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.helpers.ChannelHelper;
import com.melsavio.filemanager.core.ProxyLocalFile;

import java.io.File;

public class MediaUris {

    /**
     * @brief
     *  定制渠道使用自己的provider
     */
    public static Uri toContentUri(FileSystemObject f, Context context) {

        if(ChannelHelper.isLenovoLike())
        {
            return toProviderUri(f, context);
        }

        // Only entries backed by a java.io.File can be resolved; anything else yields null.
        if (!(f instanceof ProxyLocalFile)) {
            return null;
        }

        Uri uri;
        // From API 24, file Uris passed to other apps can raise FileUriExposedException, so
        // content Uris are resolved instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Image, video and audio try their typed table first; EXTRAVIDEO and every other kind
            // go straight to the Files table.
            if (f.sortType == FileTypes.FileKind.IMAGE) {
                uri = findOrInsertImageUri(context, ((ProxyLocalFile) f).getFile());
                if (uri == null) {
                    uri = findOrInsertFilesUri(context, ((ProxyLocalFile) f).getFile());
                }
            } else if (f.sortType == FileTypes.FileKind.VIDEO) {
                uri = findOrInsertVideoUri(context, ((ProxyLocalFile) f).getFile());
                if (uri == null) {
                    uri = findOrInsertFilesUri(context, ((ProxyLocalFile) f).getFile());
                }
            } else if (f.sortType == FileTypes.FileKind.AUDIO) {
                uri = findOrInsertAudioUri(context, ((ProxyLocalFile) f).getFile());
                if (uri == null) {
                    uri = findOrInsertFilesUri(context, ((ProxyLocalFile) f).getFile());
                }
            } else {
                uri = findOrInsertFilesUri(context, ((ProxyLocalFile) f).getFile());
            }
        } else {
            uri = Uri.fromFile(((ProxyLocalFile) f).getFile());
        }

        return uri;
    }


    /**
     * Precondition: f must be a ProxyLocalFile, since it is cast without a check.
     */
    public static Uri toProviderUri(FileSystemObject f, Context context) {
        return FileProviderHelper.getUriForFile(context, ((ProxyLocalFile) f).getFile());
    }


    /**
     * Unlike the findOrInsert helpers, this always inserts a row with the entry's path and MIME
     * type, in the table chosen by its sort type. media_type is stored only for the generic Files
     * table.
     */
    public static void registerMediaFile(FileSystemObject f, String mime_type, int media_type, Context c) {
        if (!(f instanceof ProxyLocalFile)) {
            return;
        }
        final ContentValues mediaContentValues = new ContentValues();
        mediaContentValues.put(MediaStore.MediaColumns.DATA, f.getPath());
        mediaContentValues.put(MediaStore.MediaColumns.MIME_TYPE, mime_type);
        if (f.sortType == FileTypes.FileKind.IMAGE) {
            c.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaContentValues);
        } else if (f.sortType == FileTypes.FileKind.VIDEO) {
            c.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaContentValues);
        } else if (f.sortType == FileTypes.FileKind.AUDIO) {
            c.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaContentValues);
        } else {
            mediaContentValues.put(MediaStore.Files.FileColumns.MEDIA_TYPE, media_type);
            if (f.isDirectory()) {
                // Directories get the MTP association format so the store records them as folders.
                mediaContentValues.put("format", MtpConstants.FORMAT_ASSOCIATION);
            }
            c.getContentResolver().insert(MediaStore.Files.getContentUri("external"), mediaContentValues);
        }
    }

    /**
     * Looks for a Files row whose DATA equals the absolute path and builds its Uri from the _ID.
     * Example: _ID 42 yields the external Files Uri with 42 appended. If nothing matches and the
     * file exists, the Uri from the insert is returned; otherwise the result is null.
     */
    public static Uri findOrInsertFilesUri(Context context, File file) {
        Uri result = null;
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + "=? ",
                new String[]{path},
                null);
        // A null cursor takes the same branch as an empty one; only the first matching row is
        // used.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
            cursor.close();
            result = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // Nothing is inserted for a path that no longer exists, so a deleted file gives null.
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, path);
                if (file.isDirectory()) {
                    values.put("format", MtpConstants.FORMAT_ASSOCIATION);
                }
                result = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
            }
        }
        return result;
    }


    /**
     * Same lookup against the Images table, except that a found id is appended to a fixed images
     * base Uri string instead of the table constant.
     */
    private static Uri findOrInsertImageUri(Context context, File file) {
        Uri result = null;
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path},
                null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            result = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, path);
                result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return result;
    }


    /**
     * Video variant of the same pattern; found ids are appended to the Video table Uri.
     */
    private static Uri findOrInsertVideoUri(Context context, File file) {
        Uri result = null;
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=? ",
                new String[]{path},
                null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            cursor.close();
            result = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, path);
                result = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return result;
    }


    /**
     * Audio variant; a null result makes toContentUri retry against the Files table.
     */
    private static Uri findOrInsertAudioUri(Context context, File file) {
        Uri result = null;
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=? ",
                new String[]{path},
                null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            cursor.close();
            result = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, path);
                result = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return result;
    }

}
