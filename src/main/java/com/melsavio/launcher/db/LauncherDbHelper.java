/*
 * Creates launcher.db at schema version 6 with a portrait and a landscape table of unique paths
 * and their x, y cells.
 */
package com.melsavio.launcher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LauncherDbHelper extends SQLiteOpenHelper {
    public LauncherDbHelper(Context context) {
        super(context, "launcher.db", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created in one transaction.
        db.beginTransaction();
        try {
            db.execSQL("create table if not exists desktop_item( _id integer primary key autoincrement, path varchar(200) unique, x integer, y integer);");
            db.execSQL("create table if not exists desktop_item_landscape( _id integer primary key autoincrement, path varchar(200) unique, x integer, y integer);");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the portrait table is dropped; onCreate's "if not exists" leaves the landscape
        // table and its rows as they were.
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", "desktop_item"));
        onCreate(db);
    }
}
