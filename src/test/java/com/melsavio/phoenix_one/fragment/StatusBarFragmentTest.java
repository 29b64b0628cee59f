/*
 * Checks which bottom bar shows as the selection and clipboard change. Long-pressing a file shows
 * the edit bar; copy swaps it for the paste bar, which is still there after moving to another
 * folder, and pasting copies the file and hides the status bar. In the recycle bin a selection
 * shows the recover and clean buttons instead of the edit bar; after leaving the bin, a selection
 * shows the edit bar without the recycle bar. Files are made on disk before the program starts, so
 * the first listing has them.
 */
package com.melsavio.phoenix_one.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.phoenix_one.PhoenixUi;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bottom bars: edit (on a selection), paste (after copy or move) and the recycle bin's own.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusBarFragmentTest {

    @Test
    public void copyOnTheEditBarThenPasteOnThePasteBarInAnotherFolder() throws Exception {
        PhoenixUi.folder("Src", "a.txt");
        File dst = PhoenixUi.folder("Dst");
        MainActivity main = PhoenixUi.start();
        PhoenixUi.tapHome(main, "Internal storage");
        PhoenixUi.waitFor(main, "Internal storage");
        PhoenixUi.open(main, "Src");

        PhoenixUi.longPress(main, "a.txt");
        assertTrue(main.findViewById(R.id.phoenix_one_edit_button_container).isShown());
        // The more button's menu offers Properties for the selection; its dialog is dismissed
        // before copying so the bar can be clicked again.
        PhoenixUi.click(main, R.id.more);
        PhoenixUi.pick(main.getString(R.string.property));
        Dialog properties = PhoenixUi.dialog();
        assertTrue(properties.isShowing());
        properties.dismiss();
        PhoenixUi.click(main, R.id.phoenix_one_menu_copy);
        // After copy the edit bar gives way to the option bar, and focus goes back to the file
        // list.
        assertFalse(main.findViewById(R.id.phoenix_one_edit_button_container).isShown());
        assertTrue(main.findViewById(R.id.phoenix_one_option_button_container).isShown());
        assertTrue(main.findViewById(R.id.content_recycler).hasFocus());

        // The path bar leads back to Internal storage; the paste bar still showing in Dst, checked
        // below, shows the copied item is kept.
        PhoenixUi.tap(main, R.id.phoenix_one_content_path_container, "Internal storage");
        PhoenixUi.waitUntil(() -> PhoenixUi.rows(main).contains("Dst"));
        PhoenixUi.open(main, "Dst");
        assertTrue(main.findViewById(R.id.phoenix_one_option_button_container).isShown());
        PhoenixUi.click(main, R.id.phoenix_one_menu_paste);
        PhoenixUi.waitUntil(() -> PhoenixUi.rows(main).contains("a.txt"));
        // The copy is checked on disk as well as in the list; once pasted, the status bar hides.
        assertTrue(new File(dst, "a.txt").exists());
        assertFalse(main.findViewById(R.id.phoenix_one_status_bar).isShown());
    }

    @Test
    public void aSelectionInTheRecycleBinShowsTheRecycleBar() throws Exception {
        // The bin folder and one file in it are made before start, so the Recycle bin page lists
        // old.txt.
        new File(StoragePaths.RecycleDir).mkdirs();
        new File(StoragePaths.RecycleDir, "old.txt").createNewFile();
        PhoenixUi.folder("Docs", "a.txt");
        MainActivity main = PhoenixUi.start();
        PhoenixUi.tapHome(main, "Recycle bin");
        PhoenixUi.waitUntil(() -> PhoenixUi.rows(main).contains("old.txt"));

        PhoenixUi.longPress(main, "old.txt");
        assertTrue(main.findViewById(R.id.phoenix_one_recover).isShown());
        assertTrue(main.findViewById(R.id.phoenix_one_clean_recycle).isShown());
        assertFalse(main.findViewById(R.id.phoenix_one_edit_button_container).isShown());

        // Emptying the bin leaves the bar; a selection elsewhere then shows the edit bar alone.
        PhoenixUi.click(main, R.id.phoenix_one_clean_recycle);
        // The confirmation dialog is dismissed rather than answered.
        PhoenixUi.dialog().dismiss();
        PhoenixUi.click(main, R.id.phoenix_one_back_to_home);
        PhoenixUi.tapHome(main, "Internal storage");
        PhoenixUi.waitFor(main, "Internal storage");
        PhoenixUi.open(main, "Docs");
        PhoenixUi.longPress(main, "a.txt");
        assertTrue(main.findViewById(R.id.phoenix_one_edit_button_container).isShown());
        // The recycle bar does not stay on once the selection is in an ordinary folder.
        assertFalse(main.findViewById(R.id.phoenix_one_recycle_button_container).isShown());
    }
}
