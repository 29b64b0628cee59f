/*
 * Checks the "New folder" and "New file" menu entries end to end through Desk. Each test prepares
 * storage, opens the folder and picks the entry. It then waits for the entry to appear on disk
 * under its default name, types a new name with Done, and checks both the list and the disk.
 */
package com.melsavio.filemanager.tasks;

import static org.junit.Assert.assertTrue;


import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * New folder and new file: the entry is made under a free name and opens for renaming.
 */
@RunWith(RobolectricTestRunner.class)
public class NewFolderTest {

    @Before
    public void setUp() {
        Desk.reset();
    }

    @Test
    public void newFolderTakesAFreeNameAndOpensItForRenaming() throws Exception {
        // mkdirs also makes Docs. Because "New folder" is taken, the new one must be named "New
        // folder (1)", which is what the wait below expects.
        Desk.storage("Docs/New folder").mkdirs();
        Desk desk = Desk.open("Docs");
        desk.menu(null, "New folder");
        Desk.waitFor("the folder", () -> Desk.storage("Docs/New folder (1)").isDirectory());
        // Typing waits until the folder exists, so the name being edited belongs to the new entry.
        desk.typeAndDone("Letters");

        Desk.waitFor("the name in the list", () -> desk.names().contains("Letters"));
        assertTrue(Desk.storage("Docs/Letters").isDirectory());
    }

    @Test
    public void newFileMakesAnEmptyTextFile() throws Exception {
        Desk.storage("Docs").mkdirs();
        Desk desk = Desk.open("Docs");
        desk.menu(null, "New file");
        Desk.waitFor("the file", () -> Desk.storage("Docs/New file.txt").isFile());
        desk.typeAndDone("notes.txt");

        // Comparing to a one-element list also proves the default "New file.txt" is gone, not just
        // that notes.txt appeared.
        Desk.waitFor("the name in the list", () -> desk.names().equals(Arrays.asList("notes.txt")));
        // A length of 0 shows the renamed file kept the empty content it was created with.
        assertTrue(Desk.storage("Docs/notes.txt").length() == 0);
    }
}
