/*
 * Checks the home node ("#") in two ways. One test starts the classical UI and searches its view
 * dump for the tiles and a free-space line. The other lists HomeFolder directly on the desktop
 * device: storage entries, the personal space and one CategoryFolder per SideIconTypes entry come
 * back at once with counts of 0. The real counts arrive later through the listener, which is set
 * before listing and awaited with a latch.
 */
package com.melsavio.filemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.shared.LinkStore;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "My computer": the disks with their free space, the personal space and the file categories,
 * whose counts come from the media index once they are counted.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFolderTest {

    @Test
    public void myComputerShowsTheStorageThePersonalSpaceAndTheCategories() {
        MainActivity main = AppRunner.start("classical");

        String views = AppRunner.viewTree(main);
        for (String tile : new String[]{"Internal storage", "Personal space", "Images", "Videos", "Music",
                "Documents", "Apps"}) {
            assertTrue(tile, views.contains("#name \"" + tile + "\""));
        }
        // The exact text ties the test to the storage sizes the test environment reports.
        assertTrue(views, views.contains("\"12.0 GB free of 32.0 GB\""));
    }

    @Test
    public void theDesktopListsTheSystemDiskAMountedCardAndCountedCategories() throws Exception {
        AppRunner.setDevice("desktop");
        // The card is a sibling named "card" next to the external root's folder. Passing its path
        // to LinkStore.scanLinks makes home list it with home type 2.
        File card = new File(StoragePaths.ExternalRoot).getParentFile().toPath().resolve("card").toFile();
        card.mkdirs();
        LinkStore.scanLinks(FileManagerApplication.getAppContext(), card.getPath());
        // Two images in one folder give the first category its expected count of 2.
        for (String image : new String[]{"DCIM/Trip/a.jpg", "DCIM/Trip/b.jpg"}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, StoragePaths.ExternalRoot + image);
            FileManagerApplication.getAppContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        ContentValues apk = new ContentValues();
        // One apk row gives the fifth category its expected count of 1.
        apk.put(MediaStore.MediaColumns.DATA, StoragePaths.ExternalRoot + "Download/game.apk");
        FileManagerApplication.getAppContext().getContentResolver().insert(MediaStore.Files.getContentUri("external"), apk);

        HomeFolder home = (HomeFolder) FileSystemObject.createFromPath("#");
        final List<FileSystemObject> counted = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        // The listener is set before listChildren, so the counted list cannot be delivered before
        // anyone receives it.
        home.setListener(files -> {
            counted.addAll(files);
            done.countDown();
        });
        List<FileSystemObject> items = home.listChildren(false);

        assertEquals(SystemDisk.class, items.get(0).getClass());
        List<String> paths = new ArrayList<>();
        for (FileSystemObject item : items) {
            paths.add(item.getPath());
        }
        assertTrue(paths.toString(), paths.contains(new File(StoragePaths.ExternalRoot).getPath()));
        assertEquals(2, items.get(paths.indexOf(card.getPath())).getHomeType());
        // Categories close the list, one per SideIconTypes entry, right after the personal space.
        // For example, with 5 types and 10 items, the categories sit at indexes 5 to 9 and the
        // personal space at 4.
        int categories = items.size() - StoragePaths.SideIconTypes.length;
        assertEquals(UserSpaceItem.class, items.get(categories - 1).getClass());
        // The immediate listing carries uncounted categories, so count is still 0.
        assertEquals(0, ((CategoryFolder) items.get(categories)).count);

        // Waits at most 10 s for the background count.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Counts in SideIconTypes order: the two images first, the apk last, and none for the
        // other three categories.
        int[] expected = {2, 0, 0, 0, 1};
        for (int i = 0; i < StoragePaths.SideIconTypes.length; i++) {
            assertEquals(StoragePaths.SideIconTypes[i], counted.get(i).getCategoryId());
            assertEquals(expected[i], ((CategoryFolder) counted.get(i)).count);
        }
    }
}
