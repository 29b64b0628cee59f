package com.melsavio.filemanager.recycle;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Remembers where each file in the recycle bin came from. Entries are kept by the name the file
 * has in the bin, so a recycled path and the bin file's name find the same entry.
 */
public class RecycleManager {

    private static RecycleManager instance;

    private final SharedPreferences prefs;

    private RecycleManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("recycle_origins", Context.MODE_PRIVATE);
    }

    public static synchronized RecycleManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecycleManager(context);
        }
        return instance;
    }

    public void saveOriginPath(String recycledPath, String originPath) {
        prefs.edit().putString(keyOf(recycledPath), originPath).commit();
    }

    public String getOriginPath(String recycledName) {
        return prefs.getString(keyOf(recycledName), null);
    }

    public void removeOriginPath(String recycledName) {
        prefs.edit().remove(keyOf(recycledName)).commit();
    }

    /**
     * The names in the bin that have an origin.
     */
    public Set<String> getRecycledNames() {
        return new HashSet<>(prefs.getAll().keySet());
    }

    /**
     * The bin was emptied: no origin is kept.
     */
    public void commit() {
        prefs.edit().clear().commit();
    }

    private static String keyOf(String path) {
        return new File(path).getName();
    }
}
