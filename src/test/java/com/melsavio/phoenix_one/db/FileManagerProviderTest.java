/*
 * Exercises the file manager's content provider through a ContentResolver, the way the program's
 * views store per-folder view types and network favourites. Each test inserts, updates or deletes
 * rows by URI. It then reads them back with the projection, selection and sort order the program
 * uses. The assertions pin down how the provider treats a repeated path: one row stays, and it
 * carries the values of the last write.
 */
package com.melsavio.phoenix_one.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.melsavio.phoenix_one.db.FileManagerProvider.DisplayColumns;
import com.melsavio.phoenix_one.db.FileManagerProvider.FavourSmbColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileManagerProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the provider under the authority its column classes' URIs use, so the resolver
        // routes their inserts and queries to it.
        Robolectric.setupContentProvider(FileManagerProvider.class, "com.melsavio.filemanager.data.provider");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void viewTypeIsKeptOncePerFolder() {
        // The calls of FragmentPhoenixOneContent.saveViewType and FileTypeQuery.queryFileType.
        resolver.insert(DisplayColumns.CONTENT_URI, display("/sdcard/Music", 1000));
        // A second insert for the same path must not add a row: the query below finds one row for
        // the folder, holding 1002, the later type.
        resolver.insert(DisplayColumns.CONTENT_URI, display("/sdcard/Music", 1002));
        resolver.insert(DisplayColumns.CONTENT_URI, display("/sdcard/Movies", 1001));

        Cursor cursor = resolver.query(DisplayColumns.CONTENT_URI, DisplayColumns.PROJECTION,
                "path= ?", new String[]{"/sdcard/Music"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(1002, cursor.getInt(cursor.getColumnIndex("type")));
        cursor.close();
    }

    @Test
    public void favouritesAreListedNewestFirstWithTheirAliases() {
        // The calls of AliasNameListener, PathCallback, PopupMenuItemListener and
        // PhoenixOneFragment.reloadFavourites.
        resolver.insert(FavourSmbColumns.CONTENT_URI, favour("smb://nas/music/", "", 1));
        // Timestamps 1 and 2 set the order; the re-add below gives the music path 3, so under
        // timestamp desc it sorts ahead of the films path at 2.
        resolver.insert(FavourSmbColumns.CONTENT_URI, favour("smb://nas/films/", "films", 2));
        ContentValues alias = new ContentValues();
        alias.put("alias_name", "songs");
        // The insert that follows overwrites this alias, so the read below expects tunes, not
        // songs.
        resolver.update(FavourSmbColumns.CONTENT_URI, alias, "path = ?", new String[]{"smb://nas/music/"});
        // Adding a stored path again keeps one row and takes the new values.
        resolver.insert(FavourSmbColumns.CONTENT_URI, favour("smb://nas/music/", "tunes", 3));

        // The path != '' selection keeps out rows whose path is empty; both stored paths pass it,
        // giving a count of 2.
        Cursor cursor = resolver.query(FavourSmbColumns.CONTENT_URI, FavourSmbColumns.PROJECTION,
                "path != ?", new String[]{""}, "timestamp desc");
        assertEquals(2, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertEquals("smb://nas/music/", cursor.getString(cursor.getColumnIndex("path")));
        assertEquals("tunes", cursor.getString(cursor.getColumnIndex("alias_name")));
        cursor.close();

        // After this delete only the films row answers the query, so the cursor holds exactly one
        // row.
        resolver.delete(FavourSmbColumns.CONTENT_URI, "path = ?", new String[]{"smb://nas/music/"});
        cursor = resolver.query(FavourSmbColumns.CONTENT_URI, FavourSmbColumns.PROJECTION,
                "path != ?", new String[]{""}, "timestamp desc");
        assertTrue(cursor.moveToFirst());
        assertEquals("films", cursor.getString(cursor.getColumnIndex("alias_name")));
        assertFalse(cursor.moveToNext());
        cursor.close();
    }

    private static ContentValues display(String path, int type) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("type", type);
        return values;
    }

    private static ContentValues favour(String path, String alias, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("alias_name", alias);
        values.put("timestamp", timestamp);
        return values;
    }
}
