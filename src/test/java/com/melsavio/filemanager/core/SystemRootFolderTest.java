package com.melsavio.filemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.shared.LinkStore;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The system root lists the whole file system and the storage volumes that are available.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemRootFolderTest {

    @Test
    public void theSystemRootListsSlashAndTheAvailableVolumes() throws Exception {
        AppRunner.setDevice("desktop");
        // The parent of ExternalRoot, so usb and broken sit beside the main storage.
        File volumes = new File(StoragePaths.ExternalRoot).getParentFile();
        File usb = new File(volumes, "usb");
        File broken = new File(volumes, "broken");
        usb.mkdirs();
        broken.mkdirs();
        LinkStore.scanLinks(FileManagerApplication.getAppContext(), usb.getPath());
        LinkStore.scanLinks(FileManagerApplication.getAppContext(), broken.getPath());
        // Only broken is marked unavailable, so it alone must be missing.
        LinkStore.markUnavailable(FileManagerApplication.getAppContext(), broken.getPath());

        List<FileSystemObject> roots = FileSystemObject.createFromPath("system://").listChildren(false);

        List<String> paths = new ArrayList<>();
        for (FileSystemObject root : roots) {
            paths.add(root.getPath());
        }
        assertEquals("/", paths.get(0));
        assertTrue(paths.toString(), paths.contains(new File(StoragePaths.ExternalRoot).getPath()));
        // The usb root is looked up by path and must be named after its folder.
        assertEquals("usb", roots.get(paths.indexOf(usb.getPath())).getName());
        assertFalse(paths.contains(broken.getPath()));
    }
}
