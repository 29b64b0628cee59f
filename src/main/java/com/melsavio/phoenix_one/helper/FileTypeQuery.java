/*
 * Looks up the stored display type for a file's URL in the provider's display table. It returns
 * 1001 when the object is null, the cursor is null, or no row has that path.
 */
package com.melsavio.phoenix_one.helper;

import android.content.Context;
import android.database.Cursor;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.phoenix_one.db.FileManagerProvider;

public class FileTypeQuery {
    public static int queryFileType(Context context, FileSystemObject fileSystemObject) {
        int type = 1001;
        if (fileSystemObject != null) {
            // The lookup matches the "path" column against the object's URL, not a file-system
            // path.
            Cursor cursor = context.getContentResolver().query(FileManagerProvider.DisplayColumns.CONTENT_URI, FileManagerProvider.DisplayColumns.PROJECTION,
                "path= ?", new String[]{fileSystemObject.getUrl()}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // If several rows share the path, only the first is read.
                    cursor.moveToFirst();
                    type = cursor.getInt(cursor.getColumnIndex("type"));
                }
                cursor.close();
            }
        }
        return type;
    }
}
