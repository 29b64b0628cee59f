/*
 * Column and order are stored as enum constant names, for example "DATE" or "DESCENDING", and read
 * back through valueOf, so a stored string that names no constant throws IllegalArgumentException.
 * A category's choice uses the default key with ":" and its id appended, so category 3 reads
 * "KEY:SORT:COLUMN:3". The default getters always use the application context; the others use the
 * caller's.
 */
package com.melsavio.filemanager.misc;

import android.content.Context;

import com.melsavio.filemanager.FileManagerApplication;

/**
 * The sort order chosen for listings: one default, and one per category.
 */
public class SortPrefs {

    public enum SortColumn {
        NAME, DATE, SIZE, TYPE
    }

    public enum SortOrder {
        ASCENDING, DESCENDING
    }

    private static final String KEY_COLUMN = "KEY:SORT:COLUMN";
    private static final String KEY_ORDER = "KEY:SORT:ORDER";

    public static SortColumn getDefaultSortColumn() {
        return SortColumn.valueOf(PreferenceUtils.getString(FileManagerApplication.getAppContext(),
                KEY_COLUMN, SortColumn.NAME.toString()));
    }

    public static SortOrder getDefaultSortOrder() {
        return SortOrder.valueOf(PreferenceUtils.getString(FileManagerApplication.getAppContext(),
                KEY_ORDER, SortOrder.ASCENDING.toString()));
    }

    public static void saveDefaultSortColumn(Context context, SortColumn column) {
        PreferenceUtils.putString(context, KEY_COLUMN, column.toString());
    }

    public static void saveDefaultSortOrder(Context context, SortOrder order) {
        PreferenceUtils.putString(context, KEY_ORDER, order.toString());
    }

    /**
     * A category without a choice of its own uses the default.
     */
    public static SortColumn getCategorySortColumn(Context context, int categoryId) {
        // The fallback is the default read at call time, so a category with no stored value
        // follows later changes of the default.
        return SortColumn.valueOf(PreferenceUtils.getString(context, KEY_COLUMN + ":" + categoryId,
                getDefaultSortColumn().toString()));
    }

    public static SortOrder getCategorySortOrder(Context context, int categoryId) {
        return SortOrder.valueOf(PreferenceUtils.getString(context, KEY_ORDER + ":" + categoryId,
                getDefaultSortOrder().toString()));
    }

    /**
     * The column arrives as a raw string, not the enum; it must match a SortColumn name such as
     * "SIZE", or getCategorySortColumn later throws from valueOf.
     */
    public static void saveCategorySortColumn(Context context, int categoryId, String column) {
        PreferenceUtils.putString(context, KEY_COLUMN + ":" + categoryId, column);
    }

    /**
     * As with the column, the string must match a SortOrder name such as "ASCENDING".
     */
    public static void saveCategorySortOrder(Context context, int categoryId, String order) {
        PreferenceUtils.putString(context, KEY_ORDER + ":" + categoryId, order);
    }
}
