/*
 * Starts BackgroundMediaDBService with the command intents for paste by copy, rename and total
 * delete. After each, it counts media index rows by _data LIKE patterns. run starts a fresh
 * service for one intent and polls the count, because the index is updated off the calling thread.
 * The last part checks that deleting Trip leaves the rows of its sibling Trips, and that the
 * service broadcast a refresh.
 */
package com.melsavio.filemanager.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.misc.IconUtils;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * After a paste, rename or delete the media index follows the files, and the open folder is told
 * to refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMediaDBServiceTest {

    /**
     * Counts MediaStore files rows whose _data matches the LIKE pattern; a pattern without %
     * matches one exact path, and try-with-resources closes the cursor.
     */
    private static int rows(String like) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), null, "_data LIKE ?", new String[]{like}, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Polls up to 100 × 50 ms for the expected count, then asserts with the pattern as message so
     * a failure names it.
     */
    private static void run(Intent command, String like, int expectedRows) throws Exception {
        Robolectric.buildService(BackgroundMediaDBService.class, command).create().startCommand(0, 1);
        for (int wait = 0; wait < 100 && rows(like) != expectedRows; wait++) {
            Thread.sleep(50);
        }
        assertEquals(like, expectedRows, rows(like));
    }

    @Test
    public void theMediaIndexFollowsPastesRenamesAndDeletes() throws Exception {
        AppRunner.setDevice("phone");
        File trip = new File(StoragePaths.ExternalRoot, "media-" + System.nanoTime() + "/Trip");
        trip.mkdirs();
        new File(trip, "a.jpg").createNewFile();
        new File(trip, "plan.txt").createNewFile();

        // Three rows match Trip%: the folder Trip itself, a.jpg and plan.txt.
        run(new Intent("action.paste.file.by.copy").putExtra("dstPaths", new String[]{trip.getPath()}),
                trip.getPath() + "%", 3);
        // The test expects the JPEG among category 1 and the text file among category 5 as
        // IconUtils queries them.
        assertTrue(IconUtils.queryCategoryFiles(1, false).contains(new File(trip, "a.jpg").getPath()));
        assertTrue(IconUtils.queryCategoryFiles(5, false).contains(new File(trip, "plan.txt").getPath()));

        // The file is renamed on disk first; the intent then gives both paths, and the old path
        // must keep no row.
        new File(trip, "a.jpg").renameTo(new File(trip, "b.jpg"));
        run(new Intent("action.rename.files").putExtra("oldPath", new File(trip, "a.jpg").getPath())
                .putExtra("newPath", new File(trip, "b.jpg").getPath()), "%/Trip/b.jpg", 1);
        assertEquals(0, rows(new File(trip, "a.jpg").getPath()));

        // A folder beside it whose name starts the same keeps its rows.
        File trips = new File(trip.getParentFile(), "Trips");
        trips.mkdirs();
        new File(trips, "c.jpg").createNewFile();
        // Two rows match Trips%: the folder and c.jpg.
        run(new Intent("action.paste.file.by.copy").putExtra("dstPaths", new String[]{trips.getPath()}),
                trips.getPath() + "%", 2);

        // Trip% also matches Trips and c.jpg, since that name starts with Trip; after the delete
        // those two rows must remain, which the next line confirms under Trips%.
        run(new Intent("action.totally.delete.files").putExtra("files", new String[]{trip.getPath()}),
                trip.getPath() + "%", 2);
        assertEquals(2, rows(trips.getPath() + "%"));
        boolean refreshed = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Any broadcast with this action among all those the application sent counts as the
            // refresh.
            refreshed |= "INTENT_ACTION_REFRESH_BY_MEDIA_DB_SERVICE".equals(sent.getAction());
        }
        assertTrue(refreshed);
    }
}
