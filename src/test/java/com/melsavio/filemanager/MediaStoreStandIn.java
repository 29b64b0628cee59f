package com.melsavio.filemanager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Test stand-in for the device's MediaStore provider (authority "media"), which Robolectric does
 * not have: one in-memory SQLite table of media rows, answering content://media/external/file,
 * .../images/media, .../video/media and .../audio/media, each with or without a row id. Rows
 * inserted through the images, video or audio table get that media_type; bucket_id and
 * bucket_display_name come from the folder, as the real index gives them.
 */
public class MediaStoreStandIn extends ContentProvider {

    /** One index at a time: a new provider (a new test) closes the one before. */
    private static SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        if (db != null) {
            db.close();
        }
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id TEXT,"
                + " bucket_display_name TEXT, mime_type TEXT, media_type INTEGER DEFAULT 0, format INTEGER,"
                + " date_modified INTEGER, _size INTEGER, title TEXT)");
        return true;
    }

    /** The media_type a table Uri stands for; -1 for the files table. */
    private static int mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String table = segments.size() > 1 ? segments.get(1) : "";
        return "images".equals(table) ? 1 : "audio".equals(table) ? 2 : "video".equals(table) ? 3 : -1;
    }

    private static String where(Uri uri, String selection, StringBuilder out) {
        int type = mediaType(uri);
        out.append(TextUtils.isEmpty(selection) ? "1" : "(" + selection + ")");
        if (type >= 0) {
            out.append(" AND media_type=").append(type);
        }
        String last = uri.getLastPathSegment();
        if (last != null && TextUtils.isDigitsOnly(last)) {
            out.append(" AND _id=").append(last);
        }
        return out.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("files", projection, where(uri, selection, new StringBuilder()), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        int type = mediaType(uri);
        if (type >= 0) {
            row.put("media_type", type);
        }
        String path = row.getAsString("_data");
        if (path != null) {
            File file = new File(path);
            String folder = file.getParent() == null ? "/" : file.getParent();
            row.put("bucket_id", String.valueOf(folder.toLowerCase(Locale.ROOT).hashCode()));
            row.put("bucket_display_name", new File(folder).getName());
            row.put("title", file.getName());
            row.put("_size", file.length());
            row.put("date_modified", file.lastModified() / 1000);
        }
        long id = db.insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", where(uri, selection, new StringBuilder()), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, where(uri, selection, new StringBuilder()), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
