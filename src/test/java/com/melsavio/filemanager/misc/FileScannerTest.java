/*
 * Creates empty files in a fresh folder under the storage root and one in the recycle folder. It
 * registers known.apk in the media index, then refreshes the apps category node "#category:6" with
 * firstLaunch set. The scan runs on another thread, so the test polls
 * FileScanner.getInstance().scanning and then reads the paths ShadowMediaScannerConnection
 * received. New .apk files at any depth must be passed on. A hidden folder, the recycle folder, an
 * already indexed file and a non-apk file must not.
 */
package com.melsavio.filemanager.misc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * Refreshing the apps category scans the storage for app packages the media index does not know
 * yet and hands them to the media scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class FileScannerTest {

    @Test
    public void refreshingTheAppsCategoryHandsNewPackagesToTheMediaScanner() throws Exception {
        AppRunner.setDevice("phone");
        // The nanoTime suffix gives each run its own folder, since files under the storage root
        // remain between tests in the process.
        File root = new File(StoragePaths.ExternalRoot, "scan-" + System.nanoTime());
        String[] names = {"Download/new.apk", "a/b/c/deep.apk", ".cache/hidden.apk", "known.apk", "notes.txt"};
        for (String name : names) {
            File file = new File(root, name);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        File recycled = new File(StoragePaths.RecycleDir, "old.apk");
        recycled.getParentFile().mkdirs();
        recycled.createNewFile();
        // A MediaStore row whose DATA is known.apk's path marks that file as already indexed.
        ContentValues known = new ContentValues();
        known.put(MediaStore.MediaColumns.DATA, new File(root, "known.apk").getPath());
        FileManagerApplication.getAppContext().getContentResolver().insert(MediaStore.Files.getContentUri("external"), known);

        StoragePaths.firstLaunch = true;
        FileSystemObject.createFromPath("#category:6").refresh();
        // 200 polls of 50 ms is about ten seconds; the assert below fails if scanning is still
        // true after that.
        for (int wait = 0; wait < 200 && FileScanner.getInstance().scanning; wait++) {
            Thread.sleep(50);
        }

        Set<String> scanned = ShadowMediaScannerConnection.getSavedPaths();
        assertFalse(FileScanner.getInstance().scanning);
        // scanned.toString() is the failure message, so a miss lists every path that was handed
        // over.
        assertTrue(scanned.toString(), scanned.contains(new File(root, "Download/new.apk").getPath()));
        assertTrue(scanned.contains(new File(root, "a/b/c/deep.apk").getPath()));
        // Each skipped name is its own assertion's message, so a failure names the file.
        for (String skipped : new String[]{".cache/hidden.apk", "known.apk", "notes.txt"}) {
            assertFalse(skipped, scanned.contains(new File(root, skipped).getPath()));
        }
        assertFalse(scanned.contains(recycled.getPath()));
    }
}
