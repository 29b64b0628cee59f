package com.melsavio.filemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The file share root, and hiding a file (a leading dot) and showing it again.
 */
@RunWith(RobolectricTestRunner.class)
public class FileShareFolderTest {

    @Test
    public void theFileShareRootOpensTheBrowserTransferAndReceivedFolders() throws Exception {
        AppRunner.setDevice("phone");

        List<FileSystemObject> shares = FileSystemObject.createFromPath("fileshare://").listChildren(false);

        assertEquals(2, shares.size());
        assertEquals("Browser transfer", shares.get(0).getName());
        assertEquals(StoragePaths.BrowserTransferDir, shares.get(0).getTarget().getPath());
        assertEquals("Received files", shares.get(1).getName());
        assertEquals(StoragePaths.ReceiveFilesDir, shares.get(1).getTarget().getPath());
    }

    @Test
    public void aFileIsHiddenAndShownAgain() throws Exception {
        AppRunner.setDevice("phone");
        // The nanoTime folder keeps this file apart from other tests' files on the shared storage.
        File file = new File(StoragePaths.ExternalRoot, "hide-" + System.nanoTime() + "/notes.txt");
        file.getParentFile().mkdirs();
        file.createNewFile();

        FileSystemObject node = FileSystemObject.createFromPath(file.getPath());
        node.toggleHidden(true);
        File hidden = new File(file.getParentFile(), ".notes.txt");
        assertTrue(hidden.exists());
        assertTrue(node.isHidden());
        // Hiding an already hidden file must not add a second dot; ".notes.txt" remains.
        node.toggleHidden(true);
        assertTrue(hidden.exists());

        // The node tracks the renamed file, so showing it again restores notes.txt and isHidden
        // turns false.
        node.toggleHidden(false);
        assertTrue(file.exists());
        assertFalse(hidden.exists());
        assertFalse(node.isHidden());
    }
}
