/*
 * Queues a rename of old.txt to new.txt with UndoManager and pauses it, as if write access to an
 * SD card had been asked for. It then calls onActivityResult with request code 2 directly, as the
 * folder picker's answer. The first test sends the primary storage tree, which is refused and
 * asked for again, then a card tree that resumes the rename. The second sends a cancelled result
 * that must clear the pending operation and leave the file unchanged.
 */
package com.melsavio.filemanager.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.filemanager.undo.UndoRename;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The answer of the system's folder picker (request 2) to a request for write access to an
 * SD card: only the card's root is taken; the granted access resumes the paused operation, a
 * refusal drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicalSafTest {
    /**
     * Tree URIs of the external storage documents provider; the document id appended after it ends
     * in an encoded colon, marking a volume's root.
     */
    private static final String TREES = "content://com.android.externalstorage.documents/tree/";

    @Test
    public void theCardRootResumesThePausedOperationAndOtherAnswersDoNot() throws Exception {
        File dir = new File(StoragePaths.ExternalRoot, "Card");
        dir.mkdirs();
        new File(dir, "old.txt").createNewFile();
        Ui ui = Ui.start("classical");
        MainActivity main = (MainActivity) ui.activity;
        ui.tap("Internal storage");
        ui.doubleTap("Card");
        // The pending rename stays held while UndoManager is paused, until the grant or refusal
        // arrives.
        UndoManager.addPending(new UndoRename(FileSystemObject.createFromPath(new File(dir, "old.txt").getPath()),
                "new.txt", main.currentFragment, false));
        UndoManager.pause();

        // the primary storage is not the card: the picker is asked for again
        main.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse(TREES + "primary%3A")));
        // The primary volume is not a card, so a toast says the card's root is needed.
        assertEquals(main.getString(R.string.error_permission_grant_should_be_sd_root), ShadowToast.getTextOfLatestToast());
        // The rejection starts a new folder-picker request.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // A card volume's root: access is taken and the paused rename resumes, polled for up to
        // ten settles.
        main.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse(TREES + "1234-5678%3A")));
        for (int i = 0; i < 10 && !new File(dir, "new.txt").exists(); i++) {
            AppRunner.settle();
        }
        assertTrue(new File(dir, "new.txt").exists());
        assertFalse(new File(dir, "old.txt").exists());
        // The listing refreshes after the rename.
        assertTrue(ui.showsSoon("new.txt"));
    }

    @Test
    public void aRefusedGrantDropsThePausedOperation() throws Exception {
        File dir = new File(StoragePaths.ExternalRoot, "Card2");
        dir.mkdirs();
        new File(dir, "old.txt").createNewFile();
        // No taps follow, so the activity from AppRunner.start is used without a Ui or first-run
        // answer.
        MainActivity main = AppRunner.start("classical");
        UndoManager.addPending(new UndoRename(FileSystemObject.createFromPath(new File(dir, "old.txt").getPath()),
                "new.txt", main.currentFragment, false));
        UndoManager.pause();

        // RESULT_CANCELED counts as a refusal even though the intent carries a card root.
        main.onActivityResult(2, Activity.RESULT_CANCELED, new Intent().setData(Uri.parse(TREES + "1234-5678%3A")));
        AppRunner.settle();
        assertEquals(main.getString(R.string.error_auth_failed), ShadowToast.getTextOfLatestToast());
        // The refusal both unpauses the manager and discards the rename, so takePending returns
        // null and old.txt stays.
        assertFalse(UndoManager.isPaused());
        assertEquals(null, UndoManager.takePending());
        assertTrue(new File(dir, "old.txt").exists());
    }
}
