/*
 * Stores the grid cell of each desktop item by path in SQLite, in one table for portrait and one
 * for landscape, through a single shared writable database opened by LauncherDbHelper. Every write
 * and read picks its table from the isPortrait flag, except removeItem and renamePath, which touch
 * both tables so an item's two positions stay together. replaceLayout batches removals and inserts
 * in one transaction.
 */
package com.melsavio.launcher.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DesktopItemStore {
    private SQLiteDatabase database;
    private LauncherDbHelper dbHelper;

    private volatile static DesktopItemStore instance = null;

    private static final String DESKTOP_ITEM_PORTRAIT = "desktop_item";
    private static final String DESKTOP_ITEM_LANDSCAPE = "desktop_item_landscape";

    /**
     * Double-checked locking on the volatile field builds one store per process; the first context
     * passed is the one the helper uses.
     */
    public static DesktopItemStore getInstance(Context context) {
        if (null == instance) {
            synchronized (DesktopItemStore.class) {
                if (null == instance)
                    instance = new DesktopItemStore(context);
            }
        }

        return instance;
    }

    private DesktopItemStore(Context context) {
        dbHelper = new LauncherDbHelper(context);
        database = dbHelper.getWritableDatabase();
    }


    public void insertItem(String path, int x, int y, boolean isPortrait) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("x", x);
        values.put("y", y);
        String table = isPortrait ? DESKTOP_ITEM_PORTRAIT : DESKTOP_ITEM_LANDSCAPE;
        // The path column is unique, so inserting a path already stored fails;
        // SQLiteDatabase.insert reports that by returning -1 rather than throwing, and the old
        // cell stays.
        database.insert(table, null, values);
    }

    public void replaceItem(String path, int x, int y, boolean isPortrait) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("x", x);
        values.put("y", y);
        String table = isPortrait ? DESKTOP_ITEM_PORTRAIT : DESKTOP_ITEM_LANDSCAPE;
        // Replace resolves the unique-path conflict by deleting the old row and inserting this
        // one, so the path takes the new cell.
        database.replace(table, null, values);
    }

    public void removeItem(String path) {
        database.delete(DESKTOP_ITEM_PORTRAIT, "path = ?", new String[] {path});
        database.delete(DESKTOP_ITEM_LANDSCAPE, "path = ?", new String[] {path});
    }

    public void renamePath(String oldPath, String newPath) {
        ContentValues values = new ContentValues();
        values.put("path", newPath);
        database.update(DESKTOP_ITEM_PORTRAIT, values, "path = ?", new String[] {oldPath});
        database.update(DESKTOP_ITEM_LANDSCAPE, values, "path = ?", new String[] {oldPath});
    }

    public void updatePosition(String path, int x, int y, boolean isPortrait) {
        ContentValues values = new ContentValues();
        values.put("x", x);
        values.put("y", y);
        String table = isPortrait ? DESKTOP_ITEM_PORTRAIT : DESKTOP_ITEM_LANDSCAPE;
        // Only a row already stored under this path is changed; an unknown path updates nothing.
        database.update(table, values, "path = ?", new String[]{path});
    }

    public void replaceLayout(List<String> unusedPaths, Map<String, Point> layout, boolean isPortrait) {
        // Removals and inserts commit together; if any step throws, endTransaction runs without
        // setTransactionSuccessful and all of them are rolled back.
        database.beginTransaction();
        try {
            if (unusedPaths != null) {
                for (String unusedPath : unusedPaths) {
                    // removeItem clears the path from both orientations, not only the one named by
                    // isPortrait.
                    removeItem(unusedPath);
                }
            }
            if (layout != null) {
                for (String path : layout.keySet()) {
                    insertItem(path, layout.get(path).x, layout.get(path).y, isPortrait);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public Map<String, Point> loadItems(boolean isPortrait) {
        // Keyed by path, so there is one position per path; an empty table gives an empty map.
        Map<String, Point> items = new HashMap<>();
        String table = isPortrait ? DESKTOP_ITEM_PORTRAIT : DESKTOP_ITEM_LANDSCAPE;
        Cursor cursor = database.query(table, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            Point point = new Point(cursor.getInt(cursor.getColumnIndex("x")), cursor.getInt(cursor.getColumnIndex("y")));
            items.put(cursor.getString(cursor.getColumnIndex("path")), point);
        }
        cursor.close();
        return items;
    }

    public String findPathAt(int x, int y, boolean isPortrait) {
        String result = null;
        String table = isPortrait ? DESKTOP_ITEM_PORTRAIT : DESKTOP_ITEM_LANDSCAPE;
        // The numbers are put straight into the selection; when several rows share the cell, the
        // loop keeps the last path read, and no match gives null.
        String selection = "x=" + x + " and y=" + y;
        Cursor cursor = database.query(table, null, selection, null, null, null, null);
        while (cursor.moveToNext()) {
            result = cursor.getString(cursor.getColumnIndex("path"));
        }
        cursor.close();
        return result;
    }
}
