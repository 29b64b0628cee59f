/*
 * Renames through the list's name editor, opened by F2 or by the item's Rename menu entry and
 * confirmed by typeAndDone. One test checks a plain rename on disk and in the list. The other
 * checks that a name with a slash gets a refusal dialog and leaves the file as it was, and that an
 * extension change asks first.
 */
package com.melsavio.filemanager.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.melsavio.filemanager.tasks.Desk;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rename in the list: F2 or the menu opens the name for editing, Done renames; a changed
 * extension asks first, a name with a separator is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class RenameTest {

    @Before
    public void setUp() {
        Desk.reset();
    }

    @Test
    public void f2ThenANewNameRenamesTheFile() throws Exception {
        Desk.write("Docs/a.txt", "a");
        Desk desk = Desk.open("Docs");
        desk.select("a.txt");
        desk.key(KeyEvent.KEYCODE_F2, 0);
        desk.typeAndDone("b.txt");

        Desk.waitFor("the new name in the list", () -> desk.names().equals(Arrays.asList("b.txt")));
        // Content "a" shows the original file was renamed, not a new one made.
        assertEquals("a", Desk.read(Desk.storage("Docs/b.txt")));
        assertFalse(Desk.storage("Docs/a.txt").exists());
    }

    @Test
    public void aNewExtensionAsksFirstAndASeparatorIsRefused() throws Exception {
        Desk.write("Docs/a.txt", "a");
        Desk desk = Desk.open("Docs");
        desk.select("a.txt");
        desk.menu("a.txt", "Rename");
        // The slash counts as a path separator, so the name is refused.
        desk.typeAndDone("a/b.txt");
        Desk.waitFor("the refusal", () -> Desk.dialogWith("The name contains characters that are not allowed") != null);
        assertTrue(Desk.storage("Docs/a.txt").exists());
        Desk.click("OK");

        // The file is selected again because the refusal dialog has been dismissed.
        desk.select("a.txt");
        desk.key(KeyEvent.KEYCODE_F2, 0);
        desk.typeAndDone("a.md");
        // OK answers the extension question; the next check confirms that question was shown.
        Desk.click("OK");
        Desk.waitFor("the new name", () -> Desk.storage("Docs/a.md").exists());
        assertTrue(Desk.shown("Change the extension?"));
    }
}
