/*
 * Checks that category nodes opened by "#category:N" paths list what the media content provider
 * holds. setUp picks a fresh folder under the external root for each test. add optionally creates
 * a file there and always inserts its path into a given MediaStore table. indexed counts rows with
 * a path in the external files table, and paths sorts node paths so assertions ignore listing
 * order. Category 1 is expected to group images into one AlbumFile per folder, and category 5 to
 * list existing documents as ProxyLocalFile; in both, rows whose file is absent are expected to be
 * purged.
 */
package com.melsavio.filemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The categories list what the media index knows: images as albums (one per folder), the other
 * kinds as files; what is gone from the storage leaves the index.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryFolderTest {

    private File root;

    @Before
    public void setUp() throws Exception {
        AppRunner.setDevice("phone");
        // The nanoTime suffix gives each test its own folder, so files left on the shared storage
        // by other tests don't add albums or entries to these listings.
        root = new File(StoragePaths.ExternalRoot, "category-" + System.nanoTime());
    }

    /** Puts the file on the storage (unless told not to) and in the index, through the given table. */
    private String add(Uri table, String name, boolean onDisk) throws Exception {
        File file = new File(root, name);
        // With onDisk false only the index row is written, which models an indexed file that has
        // vanished from the storage.
        if (onDisk) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        android.content.ContentValues row = new android.content.ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        FileManagerApplication.getAppContext().getContentResolver().insert(table, row);
        // The path string is returned exactly as stored in the index row, so callers can compare
        // it with node paths and query it back.
        return file.getPath();
    }

    private static int indexed(String path) {
        try (Cursor cursor = FileManagerApplication.getAppContext().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), null, "_data=?", new String[]{path}, null)) {
            // A row count rather than a yes/no, so a duplicated row would show as 2 instead of
            // passing.
            return cursor.getCount();
        }
    }

    private static List<String> paths(List<FileSystemObject> nodes) {
        List<String> paths = new ArrayList<>();
        for (FileSystemObject node : nodes) {
            paths.add(node.getPath());
        }
        // Sorting makes the comparison order-free; Trip and Pictures, listed in either order,
        // always compare as [.../Pictures, .../Trip].
        Collections.sort(paths);
        return paths;
    }

    @Test
    public void imagesAreListedAsAlbumsAndVanishedAlbumsLeaveTheIndex() throws Exception {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String a = add(images, "Trip/a.jpg", true);
        String b = add(images, "Trip/b.jpg", true);
        add(images, "Pictures/c.png", true);
        add(images, ".thumbs/t.jpg", true);
        String gone = add(images, "Gone/x.jpg", false);

        // With false only Pictures and Trip are expected. With true (checked below) three albums
        // are expected, and .thumbs is the only other folder that still exists on disk.
        List<FileSystemObject> albums = FileSystemObject.createFromPath("#category:1").listChildren(false);

        assertEquals(java.util.Arrays.asList(new File(root, "Pictures").getPath(), new File(root, "Trip").getPath()),
                paths(albums));
        // Album order isn't assumed, so the Trip album is picked by its name.
        AlbumFile trip = (AlbumFile) (albums.get(0).getName().equals("Trip") ? albums.get(0) : albums.get(1));
        assertEquals("Trip", trip.getName());
        assertEquals(2, trip.childCount);
        // Listing is expected to have removed the index row of Gone/x.jpg, whose file was never
        // created.
        assertEquals(0, indexed(gone));
        assertEquals(3, FileSystemObject.createFromPath("#category:1").listChildren(true).size());

        List<String> inTrip = new ArrayList<>();
        inTrip.add(a);
        inTrip.add(b);
        assertEquals(inTrip, paths(trip.listChildren(false)));
        assertEquals("#category:1", trip.getParent().getPath());
        FileSystemObject opened = FileSystemObject.createFromPath("album#1://" + new File(root, "Trip").getPath());
        assertEquals(inTrip, paths(opened.listChildren(false)));
    }

    @Test
    public void documentsAreListedAsFilesAndVanishedOnesLeaveTheIndex() throws Exception {
        Uri files = MediaStore.Files.getContentUri("external");
        String report = add(files, "Documents/report.pdf", true);
        add(files, "Music/song.mp3", true);
        String old = add(files, "Documents/old.docx", false);

        List<FileSystemObject> documents = FileSystemObject.createFromPath("#category:5").listChildren(false);

        // Only report.pdf is expected: song.mp3 is not a document, and old.docx has an index row
        // but no file on disk.
        assertEquals(Collections.singletonList(report), paths(documents));
        assertTrue(documents.get(0) instanceof ProxyLocalFile);
        assertEquals(0, indexed(old));
        assertEquals(1, indexed(report));
    }
}
