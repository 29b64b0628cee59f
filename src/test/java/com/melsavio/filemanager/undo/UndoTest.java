/*
 * Each test does one file operation through Desk, undoes it from the folder menu (whose entry
 * names the operation) or with Ctrl+Z, and checks storage. Copy and delete undo go through the
 * recycle folder at StoragePaths.RecycleDir. Move undo offers a redo, and a rename undo that can't
 * be applied shows an alert.
 */
package com.melsavio.filemanager.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.tasks.Desk;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Undo the last operation, from the folder's menu where the entry names what it undoes, or
 * by Ctrl+Z.
 */
@RunWith(RobolectricTestRunner.class)
public class UndoTest {

    @Before
    public void setUp() {
        Desk.reset();
        // The recycle folder is made again after each Desk.reset, because the copy test looks for
        // its file inside it.
        new File(StoragePaths.RecycleDir).mkdirs();
    }

    /** The copies go to the recycle bin after a confirmation. */
    @Test
    public void undoCopyRecyclesTheCopies() throws Exception {
        Desk.write("Docs/a.txt", "a");
        Desk desk = Desk.open("Docs");
        desk.select("a.txt");
        desk.key(KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON);
        desk.menu(null, "Paste");
        // Pasting into the same folder makes the copy take the free name "a (1).txt".
        Desk.waitFor("the copy", () -> desk.names().contains("a (1).txt"));

        desk.menu(null, "Undo copy");
        // Undoing a copy asks for confirmation. Delete confirms it, and the copy moves to the bin
        // under its name.
        Desk.click("Delete");
        Desk.waitFor("the copy in the bin", () -> new File(StoragePaths.RecycleDir, "a (1).txt").exists());
        assertFalse(Desk.storage("Docs/a (1).txt").exists());
        // Only the copy is removed; the source stays.
        assertTrue(Desk.storage("Docs/a.txt").exists());
    }

    /** Undoing a move moves the files back, and that can be made again from the menu. */
    @Test
    public void undoMoveMovesBackAndTheMoveCanBeRedone() throws Exception {
        Desk.write("Docs/a.txt", "a");
        Desk.storage("Docs/sub").mkdirs();
        Desk desk = Desk.open("Docs");
        desk.select("a.txt");
        // Ctrl+X marks the file for a move, so the paste in sub moves it rather than copying it.
        desk.key(KeyEvent.KEYCODE_X, KeyEvent.META_CTRL_ON);
        desk.enter("sub");
        desk.key(KeyEvent.KEYCODE_V, KeyEvent.META_CTRL_ON);
        Desk.waitFor("the move", () -> Desk.storage("Docs/sub/a.txt").exists());

        desk.menu(null, "Undo move");
        Desk.waitFor("the file back", () -> Desk.storage("Docs/a.txt").exists());
        assertFalse(Desk.storage("Docs/sub/a.txt").exists());

        // After the undo, the menu offers "Redo paste", which repeats the move.
        desk.menu(null, "Redo paste");
        Desk.waitFor("the move again", () -> Desk.storage("Docs/sub/a.txt").exists());
        assertFalse(Desk.storage("Docs/a.txt").exists());
    }

    @Test
    public void undoDeleteRestoresFromTheBin() throws Exception {
        Desk.write("Docs/a.txt", "a");
        Desk desk = Desk.open("Docs");
        desk.select("a.txt");
        desk.menu("a.txt", "Delete");
        // The first Delete is the menu entry; this one confirms the dialog.
        Desk.click("Delete");
        Desk.waitFor("the file in the bin", () -> !Desk.storage("Docs/a.txt").exists());

        desk.menu(null, "Undo delete");
        Desk.waitFor("the file back", () -> desk.names().contains("a.txt"));
        // The restored file keeps its content "a".
        assertEquals("a", Desk.read(Desk.storage("Docs/a.txt")));
    }

    /**
     * A rename is undone by Ctrl+Z once; undoing a rename of a file that is gone since shows why
     * it failed.
     */
    @Test
    public void undoRenameRestoresTheNameUnlessTheFileWent() throws Exception {
        Desk.write("Docs/a.txt", "a");
        Desk desk = Desk.open("Docs");
        desk.select("a.txt");
        desk.key(KeyEvent.KEYCODE_F2, 0);
        desk.typeAndDone("b.txt");
        Desk.waitFor("the rename", () -> Desk.storage("Docs/b.txt").exists());
        desk.key(KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
        Desk.waitFor("the old name", () -> desk.names().contains("a.txt"));
        // The rename was the only undo entry, and Ctrl+Z used it up.
        assertTrue(UndoManager.isEmpty());

        desk.select("a.txt");
        desk.key(KeyEvent.KEYCODE_F2, 0);
        desk.typeAndDone("c.txt");
        Desk.waitFor("the rename", () -> Desk.storage("Docs/c.txt").exists());
        // c.txt is deleted behind the app's back, so undo can't rename it back. The alert appears,
        // and a.txt is not recreated.
        assertTrue(Desk.storage("Docs/c.txt").delete());
        desk.key(KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
        Desk.waitFor("the alert", () -> Desk.dialogWith("Renaming failed") != null);
        assertFalse(Desk.storage("Docs/a.txt").exists());
    }
}
