/*
 * Inserts five paths under external storage into the MediaStore files table, then lists the
 * children of a RecentFilesItem built on the application. Only the two existing regular files
 * should come back, newest first.
 */
package com.melsavio.television.model;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.mtp.MtpConstants;
import android.os.Environment;
import android.provider.MediaStore;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.core.FileSystemObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The recent files entry of the Phoenix One home: the media index's files, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentFilesItemTest {

    /**
     * The time is given in seconds and stored in milliseconds (3000 becomes 3,000,000). With
     * create false the file is neither made nor dated, but its path is still indexed.
     */
    private static File indexed(String name, long modifiedSeconds, boolean create) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        if (create) {
            file.createNewFile();
            file.setLastModified(modifiedSeconds * 1000);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        values.put(MediaStore.Files.FileColumns.FORMAT, MtpConstants.FORMAT_UNDEFINED);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return file;
    }

    @Test
    public void newestFirstWithoutHiddenGoneOrFolders() throws Exception {
        AppRunner.setDevice("phoenixone");
        indexed("Documents/old.txt", 1000, true);
        indexed("Pictures/new.png", 3000, true);
        indexed("Music/.cache/hidden.mp3", 4000, true);
        // Indexed but never created, so its row names a file that does not exist.
        indexed("Download/gone.zip", 5000, false);
        // Turned into a directory only after its row is inserted.
        File folder = indexed("Movies", 6000, false);
        folder.mkdirs();

        List<String> names = new ArrayList<>();
        for (FileSystemObject file : new RecentFilesItem(RuntimeEnvironment.getApplication()).listChildren(false)) {
            names.add(file.getName());
        }
        // hidden.mp3 is the newest created file (4000) but is expected out because it sits under
        // .cache; new.png (3000) comes before old.txt (1000).
        assertEquals(Arrays.asList("new.png", "old.txt"), names);
    }
}
