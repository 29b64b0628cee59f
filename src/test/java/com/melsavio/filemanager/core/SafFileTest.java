package com.melsavio.filemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.DocumentsStandIn;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Once the user grants a folder tree, the files below it are written, renamed and deleted through
 * the tree; files elsewhere stay plain files.
 */
@RunWith(RobolectricTestRunner.class)
public class SafFileTest {

    @Test
    public void writesBelowAGrantedTreeGoThroughTheTree() throws Exception {
        AppRunner.setDevice("phone");
        Context context = RuntimeEnvironment.getApplication();
        String name = "saf-" + System.nanoTime();
        File card = new File(StoragePaths.ExternalRoot, name);
        card.mkdirs();
        File source = new File(StoragePaths.ExternalRoot, name + "-source/song.mp3");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), new byte[]{1, 2, 3});

        Uri tree = DocumentsStandIn.install(new File(StoragePaths.ExternalRoot), name);
        String treeId = SafFile.getTreeDocumentId(tree);
        PreferenceUtils.putString(context, treeId, card.getPath());
        SafFile.addTreeUri(tree);
        try {
            FileSystemObject music = FileSystemObject.createFromPath(card.getPath() + "/Music");
            assertTrue(music instanceof SafFile);
            assertFalse(FileSystemObject.createFromPath(source.getPath()) instanceof SafFile);
            music.createFolder();
            assertTrue(new File(card, "Music").isDirectory());

            FileSystemObject.createFromPath(source.getPath()).moveTo(FileSystemObject.childOf(music, "song.mp3"),
                    null, null, null, false, null);
            assertEquals(3, new File(card, "Music/song.mp3").length());

            FileSystemObject copy = FileSystemObject.createFromPath(card.getPath() + "/Music/song.mp3");
            copy.rename("tune.mp3");
            assertTrue(new File(card, "Music/tune.mp3").exists());
            FileSystemObject.createFromPath(card.getPath() + "/Music/tune.mp3").preCopy(null, null);
            assertFalse(new File(card, "Music/tune.mp3").exists());

            String music1 = "ROOT:" + name + "/Music";
            assertEquals("[create " + music1 + ", create " + music1 + "/song.mp3, open " + music1 + "/song.mp3 w, rename "
                    + music1 + "/song.mp3 tune.mp3, delete " + music1 + "/tune.mp3]", DocumentsStandIn.changes.toString());
        } finally {
            SafFile.entries.clear();
            StoragePaths.pendingSideIcons.clear();
        }
    }
}
