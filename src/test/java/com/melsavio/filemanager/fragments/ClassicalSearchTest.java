/*
 * Before each test, a Found folder is created under the external root and opened in the classical
 * UI. It holds report1.txt, inner/report2.doc, and three names of which two share the first letter
 * b. One test runs a search from the toolbar box. The other types letters into the list and checks
 * which row is activated.
 */
package com.melsavio.filemanager.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The folder search from the toolbar's search box, with its result bar, and the
 * type-ahead selection in a list.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicalSearchTest {
    private Ui ui;

    @Before
    public void openFolder() throws Exception {
        File dir = new File(StoragePaths.ExternalRoot, "Found");
        new File(dir, "inner").mkdirs();
        // report2.doc lies in inner, so the search must reach below the open folder to count 2
        // items.
        for (String name : new String[] {"report1.txt", "inner/report2.doc", "apple.txt", "banana.txt", "berry.txt"}) {
            new File(dir, name).createNewFile();
        }
        ui = Ui.start("classical");
        ui.tap("Internal storage");
        ui.doubleTap("Found");
    }

    @Test
    public void theFolderSearchListsMatchesBelowTheFolderUntilClosed() {
        // type sets the text and fires IME_ACTION_SEARCH, as the keyboard's search key does.
        ui.type((EditText) ui.view(R.id.tool_search), "report");
        assertTrue(ui.showsSoon("Close"));
        assertTrue(ui.shows("Search for \"report\" done: found 2 items"));
        assertTrue(ui.shows("report1.txt"));
        assertTrue(ui.shows("report2.doc"));
        assertFalse(ui.shows("apple.txt"));

        // Closing the results brings back the folder's own listing, where report2.doc is not
        // shown.
        ui.tap("Close");
        assertTrue(ui.shows("apple.txt"));
        assertFalse(ui.shows("report2.doc"));
    }

    @Test
    public void typedLettersSelectTheNextNameThatStartsWithThem() {
        // The tap selects apple.txt, the starting point for the typed letters.
        ui.tap("apple.txt");
        // B moves the selection to the first name after apple.txt that starts with b, banana.txt;
        // pressing B again moves on to the next such name, berry.txt, rather than staying.
        ui.key(KeyEvent.KEYCODE_B);
        assertTrue(ui.selected("banana.txt"));
        assertFalse(ui.selected("apple.txt"));
        ui.key(KeyEvent.KEYCODE_B);
        assertTrue(ui.selected("berry.txt"));
        assertFalse(ui.selected("banana.txt"));
    }
}
