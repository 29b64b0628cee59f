/*
 * Before each test, a Menus folder with inner, a.txt and pic.png is created under the external
 * root, the classical UI is started, and that folder is opened through the sidebar. Both tests
 * then work from the shared ui field. The menu checks read isEnabled on the item views. Key BACK,
 * sent to the newest window, closes a menu before the next one opens.
 */
package com.melsavio.filemanager.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The context menu of a selection and the toolbar's "more" menu of the folder, whose items
 * are enabled by what is selected and what the clipboard holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicalMenuTest {
    private File dir;
    private Ui ui;

    @Before
    public void openFolder() throws Exception {
        dir = new File(StoragePaths.ExternalRoot, "Menus");
        new File(dir, "inner").mkdirs();
        new File(dir, "a.txt").createNewFile();
        new File(dir, "pic.png").createNewFile();
        ui = Ui.start("classical");
        ui.tap("Internal storage");
        ui.doubleTap("Menus");
    }

    @Test
    public void theContextMenuEnablesWhatTheSelectionAllows() {
        // A right click selects a.txt and opens its menu; a plain text file allows neither
        // extracting nor use as wallpaper.
        ui.rightClick(ui.text("a.txt"));
        assertTrue(ui.text("Copy").isEnabled());
        assertTrue(ui.text("Rename").isEnabled());
        assertFalse(ui.text("Extract").isEnabled());
        assertFalse(ui.text("Set as wallpaper").isEnabled());
        ui.key(android.view.KeyEvent.KEYCODE_BACK);

        // Only the image enables Set as wallpaper.
        ui.rightClick(ui.text("pic.png"));
        assertTrue(ui.text("Set as wallpaper").isEnabled());
        ui.key(android.view.KeyEvent.KEYCODE_BACK);
        // a second press on the selected item only opens the menu again: no rename starts
        ui.rightClick(ui.text("pic.png"));
        ui.key(android.view.KeyEvent.KEYCODE_BACK);
        // The label is still a plain TextView, so no inline rename editor replaced it.
        assertFalse(ui.text("pic.png") instanceof android.widget.EditText);

        // Control adds a.txt to the pic.png selection left by the right clicks, so the selection
        // holds two items: Rename, which needs one item, is disabled while Compress is enabled.
        ui.ctrlClick(ui.text("a.txt"));
        ui.rightClick(ui.text("a.txt"));
        assertFalse(ui.text("Rename").isEnabled());
        assertTrue(ui.text("Compress").isEnabled());
    }

    @Test
    public void theMoreMenuPastesWhatWasCopied() {
        ui.tap("More");
        // Nothing has been copied yet, so Paste starts disabled while New folder is always
        // available in a folder.
        assertFalse(ui.text("Paste").isEnabled());
        assertTrue(ui.text("New folder").isEnabled());
        ui.key(android.view.KeyEvent.KEYCODE_BACK);

        ui.rightClick(ui.text("a.txt"));
        ui.tap("Copy");
        // Copy only fills the clipboard, so the file is pasted into inner, a different folder from
        // its source.
        ui.doubleTap("inner");
        ui.tap("More");
        assertTrue(ui.text("Paste").isEnabled());
        ui.tap("Paste");
        // The paste finishes after the tap, so up to ten settles are allowed before the file must
        // exist.
        for (int i = 0; i < 10 && !new File(dir, "inner/a.txt").exists(); i++) {
            AppRunner.settle();
        }
        assertTrue(new File(dir, "inner/a.txt").exists());
        assertTrue(ui.showsSoon("a.txt"));
    }
}
