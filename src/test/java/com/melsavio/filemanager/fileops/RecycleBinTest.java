package com.melsavio.filemanager.fileops;

import static org.junit.Assert.assertArrayEquals;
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
 * The recycle bin: delete moves files into it, restore puts them back where they were,
 * emptying it and deleting in it delete for good.
 */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {

    private final File bin = new File(StoragePaths.RecycleDir);

    @Before
    public void setUp() {
        Desk.reset();
        // The bin is in the sidebar's quick access when it exists.
        bin.mkdirs();
    }

    @Test
    public void deleteMovesToTheBinAndRestorePutsBack() throws Exception {
        Desk.write("Docs/a.txt", "a");
        Desk desk = Desk.open("Docs");
        desk.select("a.txt");
        desk.menu("a.txt", "Delete");
        assertTrue(Desk.shown("Move \"a.txt\" to the recycle bin?"));
        Desk.click("Delete");
        Desk.waitFor("the file in the bin", () -> new File(bin, "a.txt").exists() && !desk.names().contains("a.txt"));
        assertFalse(Desk.storage("Docs/a.txt").exists());

        desk.tap(desk.text("Recycle bin"));
        desk.select("a.txt");
        desk.menu("a.txt", "Restore");
        Desk.waitFor("the file back", () -> Desk.storage("Docs/a.txt").exists());
        assertEquals("a", Desk.read(Desk.storage("Docs/a.txt")));
        assertArrayEquals(new String[0], bin.list());
    }

    /**
     * On a Phoenix OS desktop the Delete key recycles without asking, and a second file of the
     * same name keeps the first one in the bin.
     */
    @Test
    public void onADesktopTheDeleteKeyRecyclesAtOnce() throws Exception {
        Desk.write("Docs/a.txt", "new");
        Desk.write(new File(bin, "a.txt"), "old");
        Desk desk = Desk.openIn("desktop", "Docs");
        desk.select("a.txt");
        desk.key(KeyEvent.KEYCODE_FORWARD_DEL, 0);

        Desk.waitFor("the file in the bin", () -> new File(bin, "a (1).txt").exists());
        assertEquals("old", Desk.read(new File(bin, "a.txt")));
        assertEquals("new", Desk.read(new File(bin, "a (1).txt")));
        assertFalse(Desk.shown("Move \"a.txt\""));
    }

    @Test
    public void deleteInTheBinAndEmptyingItDeleteForGood() throws Exception {
        Desk.write(new File(bin, "a.txt"), "a");
        Desk.write(new File(bin, "b/c.txt"), "c");
        Desk.write(new File(bin, "d.txt"), "d");
        Desk desk = Desk.open();
        desk.tap(desk.text("Recycle bin"));
        desk.select("a.txt");
        desk.menu("a.txt", "Delete");
        Desk.click("Delete");
        Desk.waitFor("a.txt gone", () -> !new File(bin, "a.txt").exists());
        assertFalse(new File(bin, "a (1).txt").exists());

        desk.menu(null, "Empty recycle bin");
        Desk.click("Empty");
        Desk.waitFor("an empty bin", () -> bin.list().length == 0);
    }
}
