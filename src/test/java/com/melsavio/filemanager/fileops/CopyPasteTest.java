/*
 * Exercises copy, cut, paste, drag and abort through the desktop UI that Desk drives. Each test
 * writes files under Desk.storage and opens a folder. It then selects entries and acts through
 * menus, Ctrl keys or a drag. Desk.waitFor waits until the files and the list match the expected
 * result. Desk.shown and Desk.dialogWith check dialog text, and Desk.click presses a button by its
 * label. The abort test uses the host's mkfifo command.
 */
package com.melsavio.filemanager.fileops;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.melsavio.filemanager.tasks.Desk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Copy or cut, then paste: the progress dialog, the conflict prompt, a paste into the folder
 * of the files themselves, and an abort in the middle of a file.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyPasteTest {

    @Before
    public void setUp() {
        // Desk is used through static calls, so it is reset before every test.
        Desk.reset();
    }

    @Test
    public void copyThenPasteInAnotherFolderShowsTheProgressAndListsTheCopy() throws Exception {
        Desk.write("Docs/a.txt", "text of a");
        Desk.storage("Target").mkdirs();
        Desk desk = Desk.open("Docs");
        desk.select("a.txt");
        desk.menu("a.txt", "Copy");
        // "Up" goes to the parent of Docs, where Target sits.
        desk.tap(desk.text("Up"));
        desk.enter("Target");
        desk.menu(null, "Paste");

        Desk.waitFor("the copy in the list", () -> desk.names().contains("a.txt"));
        assertEquals("text of a", Desk.read(Desk.storage("Target/a.txt")));
        assertTrue(Desk.storage("Docs/a.txt").exists());
        // "9 B" is the length of "text of a": nine characters.
        assertTrue(Desk.shown("Copying a.txt(9 B)"));
        assertTrue(Desk.shown("Background") && Desk.shown("Abort"));
    }

    @Test
    public void cutThenPasteByKeysMovesTheFiles() throws Exception {
        Desk.write("Docs/a.txt", "a");
        Desk.write("Docs/sub/b.txt", "b");
        Desk.storage("Target").mkdirs();
        Desk desk = Desk.open("Docs");
        desk.select("a.txt", "sub");
        // Ctrl+X cuts both entries; the empty Docs folder afterwards shows it was a move, not a
        // copy.
        desk.key(KeyEvent.KEYCODE_X, KeyEvent.META_CTRL_ON);
        desk.tap(desk.text("Up"));
        desk.enter("Target");
        desk.key(KeyEvent.KEYCODE_V, KeyEvent.META_CTRL_ON);

        Desk.waitFor("the moved files in the list", () -> desk.names().containsAll(Arrays.asList("a.txt", "sub")));
        assertEquals("b", Desk.read(Desk.storage("Target/sub/b.txt")));
        assertArrayEquals(new String[0], Desk.storage("Docs").list());
    }

    /**
     * Skip answers for one file; "do the same for the rest" keeps the next answer for the files
     * after it.
     */
    @Test
    public void aConflictAsksForEachFileUntilTheAnswerIsKeptForTheRest() throws Exception {
        for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) {
            Desk.write("Docs/" + name, "new");
            Desk.write("Target/" + name, "old");
        }
        Desk desk = Desk.open("Docs");
        desk.select("a.txt", "b.txt", "c.txt");
        desk.key(KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON);
        desk.tap(desk.text("Up"));
        desk.enter("Target");
        desk.key(KeyEvent.KEYCODE_V, KeyEvent.META_CTRL_ON);

        // The first prompt is for a.txt; Skip keeps its old content.
        Desk.click("Skip");
        Desk.waitFor("the prompt for b.txt", () -> Desk.dialogWith("Replace") != null);
        // Ticking this before Replace applies Replace to b.txt and c.txt with no third prompt,
        // which is why no Replace dialog remains at the end.
        Desk.click("Do the same for the rest");
        Desk.click("Replace");
        Desk.waitFor("the end of the paste", () -> "new".equals(Desk.read(Desk.storage("Target/c.txt"))));

        assertEquals("old", Desk.read(Desk.storage("Target/a.txt")));
        assertEquals("new", Desk.read(Desk.storage("Target/b.txt")));
        assertNull(Desk.dialogWith("Replace"));
    }

    /**
     * A copy pasted beside itself takes a free name; a cut pasted where it lies does nothing.
     */
    @Test
    public void pasteIntoTheSameFolderCopiesUnderANewNameAndLeavesACutAlone() throws Exception {
        Desk.write("Docs/a.txt", "a");
        // "a (1).txt" is taken, so the copy of a.txt becomes "a (2).txt"; sub becomes "sub (1)".
        Desk.write("Docs/a (1).txt", "a1");
        Desk.write("Docs/sub/b.txt", "b");
        Desk desk = Desk.open("Docs");
        desk.select("a.txt", "sub");
        desk.key(KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON);
        desk.menu(null, "Paste");
        Desk.waitFor("the copies in the list", () -> desk.names().containsAll(Arrays.asList("a (2).txt", "sub (1)")));
        assertEquals("a", Desk.read(Desk.storage("Docs/a (2).txt")));
        assertEquals("b", Desk.read(Desk.storage("Docs/sub (1)/b.txt")));
        assertEquals("b", Desk.read(Desk.storage("Docs/sub/b.txt")));

        desk.select("a.txt");
        desk.key(KeyEvent.KEYCODE_X, KeyEvent.META_CTRL_ON);
        // The cut is pasted back into its own folder. Docs still holds five entries (a.txt, a
        // (1).txt, a (2).txt, sub, sub (1)), and no Moving dialog appears.
        desk.key(KeyEvent.KEYCODE_V, KeyEvent.META_CTRL_ON);
        assertEquals(5, Desk.storage("Docs").list().length);
        assertFalse(Desk.shown("Moving a.txt(1 B)"));
    }

    /**
     * The source is a pipe, so the copy waits in the middle of the file until the test writes
     * more.
     */
    @Test
    public void abortInTheMiddleOfAFileLeavesNoPartOfIt() throws Exception {
        Desk.storage("Docs").mkdirs();
        Desk.storage("Target").mkdirs();
        File pipe = Desk.storage("Docs/stream.bin");
        // A named pipe: the copy reads from it and blocks until something is written.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        Desk desk = Desk.open("Docs");
        desk.select("stream.bin");
        desk.key(KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON);
        desk.tap(desk.text("Up"));
        desk.enter("Target");
        desk.menu(null, "Paste");

        File part = Desk.storage("Target/stream.bin");
        // Opening a FIFO for writing blocks until a reader has it open, so this waits for the copy
        // to start.
        try (OutputStream source = new FileOutputStream(pipe)) {
            source.write(new byte[100000]);
            source.flush();
            // The first 100000 bytes reach the target before the abort.
            Desk.waitFor("a part of the copy", () -> part.length() == 100000);
            Desk.click("Abort");
            // Less than a pipe holds, as the copy stops reading once it sees the abort.
            source.write(new byte[1000]);
        }
        // Closing the writer ends the source; the aborted copy then removes its partial file.
        Desk.waitFor("the part to go", () -> !part.exists());
        assertArrayEquals(new String[0], Desk.storage("Target").list());
    }

    @Test
    public void dropOnAFolderMovesTheDraggedFilesIntoIt() throws Exception {
        Desk.write("Docs/a.txt", "a");
        Desk.write("Docs/b.txt", "b");
        Desk.storage("Docs/sub").mkdirs();
        Desk desk = Desk.open("Docs");
        desk.select("a.txt", "b.txt");
        // Dropping b.txt on sub moves the whole selection, a.txt included.
        desk.drag("b.txt", "sub");

        Desk.waitFor("the drop to end", () -> Desk.storage("Docs/sub/b.txt").exists()
                && Desk.storage("Docs/sub/a.txt").exists() && !desk.names().contains("a.txt"));
        assertEquals("a", Desk.read(Desk.storage("Docs/sub/a.txt")));
        assertTrue(Desk.shown("Moving"));
    }

    /**
     * A file gone between copy and paste fails the task, and the failure shows in an alert.
     */
    @Test
    public void aPasteThatFailsShowsTheError() throws Exception {
        // Deleted after the copy, so the paste fails and the alert shows this path.
        File gone = Desk.write("Docs/a.txt", "a");
        Desk.storage("Target").mkdirs();
        Desk desk = Desk.open("Docs");
        desk.select("a.txt");
        desk.key(KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON);
        assertTrue(gone.delete());
        desk.tap(desk.text("Up"));
        desk.enter("Target");
        desk.key(KeyEvent.KEYCODE_V, KeyEvent.META_CTRL_ON);

        Desk.waitFor("the alert", () -> Desk.dialogWith(gone.getPath()) != null);
    }
}
