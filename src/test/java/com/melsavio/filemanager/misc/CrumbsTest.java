/*
 * Builds folders under StoragePaths.ExternalRoot, starts MainActivity in classical mode, and reads
 * the address bar. It does so by walking the views under R.id.crumb for crumb_item_text entries in
 * child order. One test opens the folder by posting message 1 with a FileSystemObject to the
 * fragment's handler. The other types the path into the Go to dialog through Ui. Both expect the
 * storage's label first, then one crumb per folder, and the second also taps a crumb to go up.
 */
package com.melsavio.filemanager.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.fragments.Ui;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The address bar shows the sidebar entry a folder lies under, then one crumb per folder below
 * it; the status bar counts what the folder holds.
 */
@RunWith(RobolectricTestRunner.class)
public class CrumbsTest {

    @Test
    public void anEmptyFolderOpenedByPathShowsItsStorageTheFoldersOnTheWayAndNoFiles() throws Exception {
        // mkdirs creates both levels; Beta stays empty, so the status line must count zero of
        // each.
        new File(StoragePaths.ExternalRoot, "Alpha/Beta").mkdirs();
        MainActivity main = AppRunner.start("classical");
        ClassicalFragment classical = (ClassicalFragment) main.getCurrentFragment();

        // Message 1 carries the node to open; sendToTarget only queues it, so settle must run
        // before the views are read.
        classical.messageHandler.obtainMessage(1,
                FileSystemObject.createFromPath(StoragePaths.ExternalRoot + "Alpha/Beta")).sendToTarget();
        AppRunner.settle();

        List<String> crumbs = new ArrayList<>();
        // The bar is searched from the decor view, and collect keeps child order, so the list
        // order is the crumbs' order in the bar.
        collect(main.getWindow().getDecorView().findViewById(R.id.crumb), crumbs);
        List<String> expected = new ArrayList<>();
        expected.add("Internal storage");
        expected.add("Alpha");
        expected.add("Beta");
        assertEquals(expected, crumbs);
        // The status line expected for a folder holding nothing.
        assertEquals("0 folders, 0 files", ((TextView) main.findViewById(R.id.status_text)).getText().toString());
    }

    /**
     * Go to, on My computer, opens a folder outside the selected sidebar entry: the crumbs are
     * its volume and each folder, as when it is reached by clicks, and each crumb opens its folder.
     */
    @Test
    public void aFolderOpenedByGoToShowsItsVolumeAndEachFolder() throws Exception {
        new File(StoragePaths.ExternalRoot, "Trip/Sub").mkdirs();
        Ui ui = Ui.start("classical");
        ui.tap("Go to");
        ui.dialogInput().setText(new File(StoragePaths.ExternalRoot, "Trip/Sub").getPath());
        ui.tap("OK");
        // The full path is typed from My computer, yet the crumbs are expected to start at
        // Internal storage, as when the folder is reached by clicks.
        assertEquals(Arrays.asList("Internal storage", "Trip", "Sub"), crumbs(ui));

        // Tapping the Trip crumb must drop the Sub crumb and show Sub as an entry of the opened
        // folder.
        ui.tap("Trip");
        assertEquals(Arrays.asList("Internal storage", "Trip"), crumbs(ui));
        assertTrue(ui.shows("Sub"));
    }

    private static List<String> crumbs(Ui ui) {
        List<String> crumbs = new ArrayList<>();
        collect(ui.view(R.id.crumb), crumbs);
        return crumbs;
    }

    /**
     * Depth-first: a view with the crumb text id is taken as is and not descended into, other
     * groups are walked in child order, and other leaves are ignored; visibility is not checked.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.crumb_item_text) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
