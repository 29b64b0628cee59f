/*
 * Checks the Phoenix One home page after start: the storage card's used-space text and bar, the
 * directory and category tiles, and the entry rows. It also covers how a mounted volume changes
 * the directory row, and where tapping entries and categories leads. Each test starts the program
 * through PhoenixUi and reads the texts of visible views by id. For navigation it waits until the
 * secondary panel's current node has the expected type or path.
 */
package com.melsavio.phoenix_one.fragment;

import static com.melsavio.phoenix_one.PhoenixUi.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.shared.LinkStore;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.phoenix_one.PhoenixUi;
import com.melsavio.phoenix_one.item.FileHomeRoot;
import com.melsavio.television.model.RecentFilesItem;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileManagerHomeFragmentTest {

    @Test
    public void homeShowsTheStorageCardDirectoriesCategoriesAndEntries() {
        MainActivity main = PhoenixUi.start();
        View home = main.findViewById(R.id.fragment_file_manager_home_layout);

        // AppRunner's disk: 32 GB with 12 GB free.
        assertEquals(Arrays.asList("20.0 GB of 32.0 GB used"), texts(home, R.id.file_home_storage_been_use));
        // 20 GB used of 32 GB is 62.5 per cent; the bar holds the whole number 62.
        assertEquals(62, ((ProgressBar) home.findViewById(R.id.file_home_storage_progress)).getProgress());
        assertEquals(Arrays.asList("Directories", "Categories"), texts(home, R.id.file_home_dir_category_title));
        // The directory tiles are read under their own container because the entry rows use the
        // same title id; reading the whole page would mix the two lists.
        assertEquals(Arrays.asList("Share folder", "Internal storage", "Personal space"),
                texts(main.findViewById(R.id.file_home_dir_category_container), R.id.file_home_dir_title));
        assertEquals(Arrays.asList("Images", "Videos", "Music", "Documents", "Apps"),
                texts(home, R.id.file_home_category_title));
        assertEquals(Arrays.asList("Network", "Recycle bin", "Storage cleaner", "Recent files"),
                texts(main.findViewById(R.id.file_home_entries), R.id.file_home_dir_title));
    }

    @Test
    public void aMountedStorageReloadsTheDirectories() {
        MainActivity main = PhoenixUi.start();
        File usb = new File(StoragePaths.ExternalRoot, "usb");
        usb.mkdirs();
        // What the storage receiver of the core stores for a mounted volume.
        LinkStore.scanLinks(main, usb.getPath());

        // The page reloads only on the mounted broadcast: the volume's folder name then shows
        // second and Internal storage moves to the end of the row.
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)));
        AppRunner.settle();

        assertEquals(Arrays.asList("Share folder", "usb", "Personal space", "Internal storage"),
                texts(main.findViewById(R.id.file_home_dir_category_container), R.id.file_home_dir_title));
    }

    @Test
    public void entriesAndCategoriesOpenTheirPagesAndTheCleanerOnlyTellsItIsComing() {
        MainActivity main = PhoenixUi.start();

        PhoenixUi.tapHome(main, "Storage cleaner");
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        // The cleaner entry only raises the toast above; the current node is still the home root,
        // so no page opened.
        assertTrue(main.getSecondaryPanel().getCurrentNode() instanceof FileHomeRoot);

        PhoenixUi.tapHome(main, "Recycle bin");
        // The recycle bin opens as a folder node whose path equals the recycle directory of
        // StoragePaths.
        PhoenixUi.waitUntil(() -> StoragePaths.RecycleDir.equals(main.getSecondaryPanel().getCurrentNode().getPath()));
        // The back-to-home button returns the panel to the home root before the next entry is
        // tapped.
        PhoenixUi.click(main, R.id.phoenix_one_back_to_home);
        PhoenixUi.waitUntil(() -> main.getSecondaryPanel().getCurrentNode() instanceof FileHomeRoot);

        PhoenixUi.tapHome(main, "Recent files");
        PhoenixUi.waitUntil(() -> main.getSecondaryPanel().getCurrentNode() instanceof RecentFilesItem);
        PhoenixUi.click(main, R.id.phoenix_one_back_to_home);

        PhoenixUi.tapHome(main, "Images");
        PhoenixUi.waitUntil(() -> main.getSecondaryPanel().getCurrentNode() instanceof CategoryFolder);
    }
}
