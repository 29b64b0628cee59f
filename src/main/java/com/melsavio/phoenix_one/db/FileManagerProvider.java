/*
 * Serves two SQLite tables through a content provider: one maps file paths to a display type, and
 * the other stores SMB paths with alias names. URI_MATCHER turns each table's URI into a code.
 * query, insert, delete and update all switch on that code and run against the matching table,
 * leaving an unmatched URI with no effect on the data. insert acts as an upsert keyed on the path
 * column. DbHelper creates both tables the first time the database is opened.
 */
package com.melsavio.phoenix_one.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melsavio.filemanager.misc.LogUtils;

public class FileManagerProvider extends ContentProvider {

    public static final String TAG = FileManagerProvider.class.getName();

    public static final Uri CONTENT_URI = Uri.parse("content://com.melsavio.filemanager.data.provider");

    /**
     * Returns NO_MATCH (-1) for any URI not registered below, which falls to the default or
     * unhandled branch in each method.
     */
    static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private SQLiteOpenHelper dbHelper;

    static {
        // Matching uses only the authority and path, so query parameters such as limit and groupBy
        // do not stop a match.
        URI_MATCHER.addURI("com.melsavio.filemanager.data.provider", "phoenix_one_display", FileManagerProvider.DISPLAYS);
        URI_MATCHER.addURI("com.melsavio.filemanager.data.provider", "phoenix_one_favour_smb", FileManagerProvider.FAVOUR_SMB);
    }

    public FileManagerProvider() {
    }

    @Override
    public boolean onCreate() {
        // Building the helper opens the database at once, so the tables exist before the first
        // call comes in.
        dbHelper = new DbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int code = URI_MATCHER.match(uri);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Both values are null when the URI lacks them, which means no limit and no grouping; for
        // example, appending ?limit=1 to the display URI returns at most one row.
        String limit = uri.getQueryParameter("limit");
        String groupBy = uri.getQueryParameter("groupBy");
        switch (code) {
            case DISPLAYS:
                queryBuilder.setTables("phoenix_one_display");
                try {
                    cursor = queryBuilder.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
                } catch (Exception e) {
                    LogUtils.error(TAG, "query package error", e);
                    cursor = null;
                }

                break;
            case FAVOUR_SMB:
                queryBuilder.setTables("phoenix_one_favour_smb");
                try {
                    cursor = queryBuilder.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
                } catch (Exception e) {
                    LogUtils.error(TAG, "query package error", e);
                    cursor = null;
                }
                break;
            default:
                // An unregistered URI yields a null cursor, the same result as a failed query.
                cursor = null;
                break;
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Cursor cursor = null;
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = -1;
        switch (match) {
            case DISPLAYS:
                // The existing row is looked up by the path held in values, so callers must supply
                // the path column for the upsert to find it.
                cursor = db.query("phoenix_one_display", DisplayColumns.PROJECTION,
                        "path = ?", new String[]{values.getAsString("path")}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // When the path already exists, every row with that path is updated and id
                    // stays -1.
                    db.update("phoenix_one_display", values,
                            "path = ?", new String[]{values.getAsString("path")});
                    cursor.close();
                } else {
                    if (cursor != null) cursor.close();
                    // insertOrThrow raises an SQLException on failure instead of returning -1.
                    id = db.insertOrThrow("phoenix_one_display", null, values);
                }
                break;
            case FAVOUR_SMB:
                // This uses the same upsert as the display table; FavourSmbColumns.PATH is the
                // same "path" column name.
                cursor = db.query("phoenix_one_favour_smb", FavourSmbColumns.PROJECTION,
                        "path = ?", new String[]{values.getAsString(FavourSmbColumns.PATH)}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    db.update("phoenix_one_favour_smb", values,
                            "path = ?", new String[]{values.getAsString(FavourSmbColumns.PATH)});
                    cursor.close();
                }else{
                    if (cursor != null) cursor.close();
                    id = db.insertOrThrow("phoenix_one_favour_smb", null, values);
                }
                break;
        }
        // A new row with id 5 yields ".../phoenix_one_display/5", while the update branch or an
        // unmatched URI yields the URI with -1 appended.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result = 0;
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (match) {
            case DISPLAYS:
                // A null selection deletes every row of the table; the return value is the number
                // of rows removed.
                result = db.delete("phoenix_one_display", selection, selectionArgs);
                break;
            case FAVOUR_SMB:
                result = db.delete("phoenix_one_favour_smb", selection, selectionArgs);
                break;
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (match) {
            case DISPLAYS:
                // A null selection updates every row; the count of changed rows is returned, or 0
                // for an unmatched URI.
                count = db.update("phoenix_one_display", values, selection, selectionArgs);
                break;
            case FAVOUR_SMB:
                count = db.update("phoenix_one_favour_smb", values, selection, selectionArgs);
                break;
        }
        return count;
    }


    /**
     * Columns of the SMB favourites table; PROJECTION returns path first, then alias.
     */
    public static final class FavourSmbColumns implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://com.melsavio.filemanager.data.provider/phoenix_one_favour_smb");

        public static final String ALIAS_NAME = "alias_name";

        public static final String PATH = "path";

        public static final String[] PROJECTION = {PATH, ALIAS_NAME};
    }

    public static final class DisplayColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.melsavio.filemanager.data.provider/phoenix_one_display");

        public static final String TYPE = "type";

        /**
         * Only the type column is projected, which is all FileTypeQuery reads and all insert needs
         * for its row-count check.
         */
        public static final String[] PROJECTION = {TYPE, TYPE};
    }

    /**
     * These codes are registered with URI_MATCHER in the static block and switched on by every
     * CRUD method.
     */
    private static final int DISPLAYS = 1000;
    private static final int FAVOUR_SMB = 1001;


    class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            // The schema is version 1 and onUpgrade is empty, so raising the version runs no
            // migration.
            super(context, "filemanager_launcher.db", null, 1);
            // Opening the database here triggers onCreate while the provider is being created.
            getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        private void createTables(SQLiteDatabase db) {
            // The path column has no unique constraint; one row per path is kept only by the
            // lookup in insert.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + "phoenix_one_display" + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                    + FavourSmbColumns.PATH + " TEXT,"
                    + DisplayColumns.TYPE + " INTEGER DEFAULT " + 0 + ");");

            // A new favourite row gets timestamp 0 and an empty alias unless values supplies them.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + "phoenix_one_favour_smb" + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                    + "timestamp" + " INTEGER DEFAULT " + 0 + ","
                    + FavourSmbColumns.ALIAS_NAME + " TEXT DEFAULT '',"
                    + FavourSmbColumns.PATH + " TEXT);");
        }
    }
}
