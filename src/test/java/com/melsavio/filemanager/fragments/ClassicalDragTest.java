package com.melsavio.filemanager.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.view.DragEvent;
import android.view.View;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

/**
 * Drag and drop: a long press drags the selection, and a drop on a folder of the list or on a
 * sidebar entry pastes the files there (moved on the same storage, else copied).
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicalDragTest {

    /** Moves the drag that the system was handed to the middle of the target and lets it go there. */
    private static void dropOn(View target) {
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        View root = target.getRootView();
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        root.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, x, y, 0, 0, 0, null,
                clip.getDescription(), null, null, null, false));
        root.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_LOCATION, x, y, 0, 0, 0, null,
                clip.getDescription(), null, null, null, false));
        root.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, x, y, 0, 0, 0, null,
                clip.getDescription(), clip, null, null, false));
        root.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_ENDED, x, y, 0, 0, 0, null,
                clip.getDescription(), null, null, null, true));
    }

    private static boolean soon(File file) {
        for (int i = 0; i < 20 && !file.exists(); i++) {
            AppRunner.settle();
        }
        return file.exists();
    }

    @Test
    public void filesDroppedOnAFolderOrASidebarEntryArePastedThere() throws Exception {
        File dir = new File(StoragePaths.ExternalRoot, "Dragged");
        new File(dir, "inner").mkdirs();
        new File(dir, "a.txt").createNewFile();
        new File(dir, "b.txt").createNewFile();
        new File(StoragePaths.DownloadDir).mkdirs();
        Ui ui = Ui.start("classical");
        ui.tap("Internal storage");
        ui.doubleTap("Dragged");

        ui.longPress(ui.text("a.txt"));
        dropOn(ui.text("inner"));
        assertTrue(soon(new File(dir, "inner/a.txt")));
        assertFalse(new File(dir, "a.txt").exists());

        // dropped where it lies (the folder on show), nothing happens
        ui.longPress(ui.text("b.txt"));
        dropOn(ui.listOf("b.txt"));
        AppRunner.settle();
        assertEquals(1, ui.windows().size());
        assertEquals(2, dir.list().length);

        ui.longPress(ui.text("b.txt"));
        dropOn(ui.text("Download"));
        assertTrue(soon(new File(StoragePaths.DownloadDir, "b.txt")));
    }
}
