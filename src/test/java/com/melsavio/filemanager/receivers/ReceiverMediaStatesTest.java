/*
 * Creates an SDCARD1 folder beside the storage root, starts classical mode, and sends media
 * broadcasts carrying a file URI for it. homeAfter delivers one broadcast, reopens the "#" node
 * and returns the dumped view tree. The card must appear after MEDIA_MOUNTED and disappear after
 * MEDIA_REMOVED. For MEDIA_SCANNER_FINISHED the test only looks for a refresh broadcast among all
 * those the application sent.
 */
package com.melsavio.filemanager.receivers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A card that is mounted shows on "My computer", and goes when it is removed; the end of a media
 * scan makes the open folder refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverMediaStatesTest {

    /**
     * Settling after the broadcast lets the receiver act before the node is reopened; the second
     * settle lets the list draw before the tree is dumped.
     */
    private static String homeAfter(MainActivity main, String action, File volume) {
        main.sendBroadcast(new Intent(action, Uri.fromFile(volume)));
        AppRunner.settle();
        ((ClassicalFragment) main.getCurrentFragment()).openNode(FileSystemObject.createFromPath("#"), true);
        AppRunner.settle();
        return AppRunner.viewTree(main);
    }

    @Test
    public void aMountedCardShowsOnMyComputerUntilItIsRemoved() {
        // The card sits in the storage root's parent folder, not inside the storage itself.
        File card = new File(new File(StoragePaths.ExternalRoot).getParentFile(), "SDCARD1");
        card.mkdirs();
        MainActivity main = AppRunner.start("classical");
        // The quotes keep a longer name that contains SDCARD1 from matching; the mounted check
        // further requires the "#name" label before it.
        assertFalse(AppRunner.viewTree(main).contains("\"SDCARD1\""));

        assertTrue(homeAfter(main, Intent.ACTION_MEDIA_MOUNTED, card).contains("#name \"SDCARD1\""));
        assertFalse(homeAfter(main, Intent.ACTION_MEDIA_REMOVED, card).contains("\"SDCARD1\""));

        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(card)));
        AppRunner.settle();
        boolean refreshed = false;
        for (Intent sent : shadowOf(main.getApplication()).getBroadcastIntents()) {
            // The flag is ORed over every broadcast sent, so one refresh anywhere in the list is
            // enough.
            refreshed |= "INTENT:ACTION:REFRESH".equals(sent.getAction());
        }
        assertTrue(refreshed);
    }
}
