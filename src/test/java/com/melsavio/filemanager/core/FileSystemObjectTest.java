/*
 * Checks that FileSystemObject.createFromPath maps each kind of address string to a node class,
 * and that childOf builds child addresses. The table is a LinkedHashMap, so addresses are checked
 * in the order written, and each failure message is the address that mapped wrongly. Malformed
 * category or album ids, and an empty path, are expected to give null.
 */
package com.melsavio.filemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.phoenix_one.item.ShareDirFile;
import com.melsavio.phone.core.NetNeighborItem;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every address the program opens turns into the node that knows how to list it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSystemObjectTest {

    @Test
    public void eachKindOfPathResolvesToItsNode() throws Exception {
        AppRunner.setDevice("phone");
        Map<String, Class<?>> kinds = new LinkedHashMap<>();
        kinds.put("#category:3", CategoryFolder.class);
        kinds.put("shortcut://com.example.app", ShortcutFile.class);
        kinds.put("album#1:///sdcard/DCIM/Trip", AlbumFile.class);
        kinds.put("smb://", NetNeighborItem.class);
        kinds.put("smb://127.0.0.1/share/", DateFileItem.class);
        kinds.put("#", HomeFolder.class);
        kinds.put("fileshare://", FileShareFolder.class);
        kinds.put("system://", SystemRootFolder.class);
        kinds.put(StoragePaths.PersonalSpaceDir, UserSpaceItem.class);
        kinds.put(StoragePaths.WifiShareDir, ShareDirFile.class);
        // The external root without its trailing separator is the main storage node. A file path
        // under the root resolves to ProxyLocalFile instead.
        kinds.put(PathUtils.removeTrailingSeparator(StoragePaths.ExternalRoot), MainStorageFolder.class);
        kinds.put("http://example.com/page", UrlFile.class);
        // "#3" is distinct from both "#" (home) and "#category:3" (a category).
        kinds.put("#3", ProxyFolder.class);
        kinds.put(StoragePaths.ExternalRoot + "Music/song.mp3", ProxyLocalFile.class);
        for (Map.Entry<String, Class<?>> kind : kinds.entrySet()) {
            assertEquals(kind.getKey(), kind.getValue(), FileSystemObject.createFromPath(kind.getKey()).getClass());
        }
        // The category id is the number after the colon, here 3.
        assertEquals(3, FileSystemObject.createFromPath("#category:3").getCategoryId());
        assertEquals("/sdcard/DCIM/Trip", ((AlbumFile) FileSystemObject.createFromPath("album#1:///sdcard/DCIM/Trip")).getLocalPath());

        assertNull(FileSystemObject.createFromPath(""));
        assertNull(FileSystemObject.createFromPath("#category:images"));
        assertNull(FileSystemObject.createFromPath("album#x:///sdcard/DCIM"));
    }

    @Test
    public void childrenAreAddressedUnderTheirParent() throws Exception {
        AppRunner.setDevice("phone");
        File music = new File(StoragePaths.ExternalRoot, "Music");
        music.mkdirs();

        // Joining to the root "/" inserts no extra separator: "/" plus "system" gives "/system".
        assertEquals("/system", FileSystemObject.childOf(FileSystemObject.createFromPath("/"), "system").getPath());

        AlbumFile album = new AlbumFile(music, 1, null, 1, null);
        FileSystemObject inAlbum = FileSystemObject.childOf(album, "a.mp3");
        // A child of an album is a plain local file at the album folder's path joined with the
        // name.
        assertEquals(ProxyLocalFile.class, inAlbum.getClass());
        assertEquals(music.getPath() + "/a.mp3", inAlbum.getPath());
    }
}
