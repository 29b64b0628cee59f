/*
 * Checks the personal-space listing: its own files, plus links to some folders under ExternalRoot.
 * Entries are keyed by path through byPath, so links are found by their target folder's path.
 * Renaming the Download link changes only the name the listing shows. A fresh listing confirms the
 * new name is stored.
 */
package com.melsavio.filemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The personal space holds its own files and links to the special folders beside it; a link
 * renamed by the user keeps its new name, and the folder keeps its own.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSpaceItemTest {

    /**
     * Maps each node's path to the node; when two nodes share a path, the later one wins.
     */
    private static Map<String, FileSystemObject> byPath(List<FileSystemObject> nodes) {
        Map<String, FileSystemObject> map = new HashMap<>();
        for (FileSystemObject node : nodes) {
            map.put(node.getPath(), node);
        }
        return map;
    }

    @Test
    public void thePersonalSpaceLinksTheSpecialFoldersAndARenamedLinkKeepsItsName() throws Exception {
        AppRunner.setDevice("phone");
        File external = new File(StoragePaths.ExternalRoot);
        File download = new File(external, "Download");
        File music = new File(external, "Music");
        File games = new File(external, "Games");
        for (File folder : new File[]{download, music, games}) {
            folder.mkdirs();
        }
        FileSystemObject space = FileSystemObject.createFromPath(StoragePaths.PersonalSpaceDir);
        new File(StoragePaths.PersonalSpaceDir, "diary.txt").createNewFile();

        // Link entries carry the target folder's path, not a path inside the personal space.
        Map<String, FileSystemObject> children = byPath(space.listChildren(false));
        assertTrue(children.containsKey(new File(StoragePaths.PersonalSpaceDir, "diary.txt").getPath()));
        assertEquals("Music", children.get(music.getPath()).getName());
        assertTrue(children.get(download.getPath()) instanceof LinkFile);
        // Games exists but is not linked.
        assertTrue(!children.containsKey(games.getPath()));

        // The rename acts on the LinkFile, not the folder.
        children.get(download.getPath()).rename("My downloads");

        // The folder keeps its own name on disk.
        assertTrue(download.isDirectory());
        // Listed again from a new object, so the new name must come from stored state.
        children = byPath(FileSystemObject.createFromPath(StoragePaths.PersonalSpaceDir).listChildren(false));
        assertEquals("My downloads", children.get(download.getPath()).getName());
    }
}
