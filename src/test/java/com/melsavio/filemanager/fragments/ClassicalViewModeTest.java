package com.melsavio.filemanager.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The view drop-down of the toolbar: list, grid or simple list, remembered per folder; and the
 * order of the list, from the sort dialog or a click on a column title.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicalViewModeTest {
    private Ui ui;

    /**
     * A folder of its own per test: the storage root and the view modes saved for its folders
     * outlive a test.
     */
    private void open(String folder) throws Exception {
        File docs = new File(StoragePaths.ExternalRoot, folder);
        docs.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(docs, "big.bin"))) {
            out.write(new byte[4096]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(docs, "small.txt"))) {
            out.write(1);
        }
        ui = Ui.start("classical");
        ui.tap("Internal storage");
        ui.doubleTap(folder);
    }

    @Test
    public void eachFolderKeepsTheViewChosenForIt() throws Exception {
        open("Views");
        ui.tap(ui.view(R.id.tool_view));
        ui.tap("Grid");
        assertTrue(ui.listOf("small.txt") instanceof GridView);

        ui.tap("Up");
        ui.tap(ui.view(R.id.tool_view));
        ui.tap("Simple list");
        assertTrue(ui.listOf("Views") instanceof ListView);
        assertFalse(ui.shows("Date"));

        ui.doubleTap("Views");
        assertTrue(ui.listOf("small.txt") instanceof GridView);
        ui.tap("Up");
        assertTrue(ui.listOf("Views") instanceof ListView);
    }

    @Test
    public void theSortDialogAndTheColumnTitlesOrderTheList() throws Exception {
        open("Sorted");
        ui.tap(ui.view(R.id.tool_view));
        ui.tap("List");
        assertTrue(ui.above("big.bin", "small.txt"));
        ui.tap(ui.view(R.id.tool_view));
        ui.tap("Sort by");
        ui.tap("Size, smallest first");
        assertTrue(ui.above("small.txt", "big.bin"));

        ui.tap("Name");
        assertTrue(ui.above("big.bin", "small.txt"));
        ui.tap("Name");
        assertTrue(ui.above("small.txt", "big.bin"));
    }
}
