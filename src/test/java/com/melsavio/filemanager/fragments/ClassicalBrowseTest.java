/*
 * Drives a MainActivity in the classical or desktop mode through Ui, which finds views by their
 * text and taps, clicks or types on them, and then checks what texts are on screen. The Before
 * method builds a Docs folder under the external root before each test, holding inner/deep, a.txt
 * and the dot-named .secret. The browsing, path and hidden-file tests walk into that folder. The
 * home and network tests add their own volume or saved server.
 */
package com.melsavio.filemanager.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.shared.SmbServers;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Browsing in the classical UI: the sidebar, a double tap on a folder, the crumbs, back,
 * forward and up, the path input, hidden files and a folder in a new window; the home page with
 * its disks, volumes and categories; the network page with the saved servers.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicalBrowseTest {
    /**
     * Docs under StoragePaths.ExternalRoot, rebuilt before each test.
     */
    private File docs;

    @Before
    public void files() throws Exception {
        docs = new File(StoragePaths.ExternalRoot, "Docs");
        // mkdirs creates Docs and inner on the way to deep, so the two files below have a parent.
        new File(docs, "inner/deep").mkdirs();
        new File(docs, "a.txt").createNewFile();
        // The leading dot is what makes this the name the hidden-files test toggles.
        new File(docs, ".secret").createNewFile();
    }

    @Test
    public void sidebarFoldersCrumbsAndHistoryLeadThroughTheFolders() {
        Ui ui = Ui.start("classical");
        // tap(text) takes the first match in the newest shown window, here the sidebar entry.
        ui.tap("Internal storage");
        ui.doubleTap("Docs");
        assertTrue(ui.shows("a.txt"));
        assertTrue(ui.shows("inner"));

        ui.doubleTap("inner");
        assertTrue(ui.shows("deep"));
        ui.tap("Up");
        assertTrue(ui.shows("a.txt"));

        // the crumb of the storage root goes back there
        ui.tap("Internal storage", 1);
        // Docs is listed but a.txt is not, so the crumb left Docs rather than reloading it.
        assertTrue(ui.shows("Docs"));
        assertFalse(ui.shows("a.txt"));

        // The history so far is root, Docs, inner, Docs (via Up), root (via crumb), so Back gives
        // Docs and a second Back gives inner, whose deep proves Up was recorded too; Forward then
        // returns to Docs.
        ui.tap("Back");
        assertTrue(ui.shows("a.txt"));
        ui.tap("Back");
        assertTrue(ui.shows("deep"));
        ui.tap("Forward");
        assertTrue(ui.shows("a.txt"));
    }

    @Test
    public void thePathInputOpensAFolderAndRefusesAPathThatIsNotThere() {
        Ui ui = Ui.start("classical");
        MainActivity main = (MainActivity) ui.activity;
        ui.tap("Go to");
        // dialogInput returns the first shown text field of the newest window, the Go to dialog's;
        // "nothing" does not exist under Docs.
        ui.dialogInput().setText(new File(docs, "nothing").getPath());
        ui.tap("OK");
        assertEquals(main.getString(R.string.error_path_not_found),
                ShadowToast.getTextOfLatestToast());

        ui.tap("Go to");
        ui.dialogInput().setText(docs.getPath());
        ui.tap("OK");
        assertTrue(ui.shows("a.txt"));
    }

    @Test
    public void theMenuSwitchShowsAndHidesHiddenFiles() {
        Ui ui = Ui.start("classical");
        ui.tap("Internal storage");
        ui.doubleTap("Docs");
        // The starting state is read rather than assumed, so the test holds whichever default is
        // set; two toggles invert it and then restore it.
        boolean shown = ui.shows(".secret");
        ui.tap("Menu");
        ui.tap("Show hidden files");
        assertEquals(!shown, ui.shows(".secret"));
        ui.tap("Menu");
        ui.tap("Show hidden files");
        assertEquals(shown, ui.shows(".secret"));
    }

    @Test
    public void aFolderOpensInANewWindowThroughAViewIntent() {
        Ui ui = Ui.start("desktop");
        MainActivity main = (MainActivity) ui.activity;
        ui.tap("Internal storage");
        ui.doubleTap("Docs");
        // rightClick sends the secondary mouse button, which opens the context menu on inner.
        ui.rightClick(ui.text("inner"));
        ui.tap("Open in new window");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());

        // The intent that the first activity started is given to a second MainActivity, whose
        // listing must show inner's content.
        MainActivity second = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(new Ui(second).firstRunAnswered().showsSoon("deep"));
    }

    @Test
    public void homeShowsDisksVolumesAndCategoriesThatOpen() throws Exception {
        // A sibling of the external root, so it is a separate volume and not a folder of internal
        // storage.
        File stick = new File(new File(StoragePaths.ExternalRoot).getParentFile(), "usbstick");
        new File(stick, "photos").mkdirs();
        Ui ui = Ui.start("classical");
        for (String item : new String[] {"Personal space", "Images", "Videos", "Music", "Documents", "Apps"}) {
            assertTrue(item, ui.shows(item));
        }
        // text(text, 1) throws an AssertionError when fewer than two views show the label, so this
        // requires a second Internal storage entry on the home page.
        assertTrue(ui.text("Internal storage", 1) != null);
        assertTrue(((TextView) ui.view(R.id.status_text)).getText().toString().contains(" free of "));

        // The mount broadcast carries the stick's file URI; showsSoon retries up to 20 settles for
        // the new entry.
        ui.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(stick)));
        assertTrue(ui.showsSoon("usbstick"));

        ui.doubleTap("Documents");
        assertTrue(ui.shows("This folder is empty"));
        ui.tap("Back");
        ui.doubleTap("usbstick");
        assertTrue(ui.shows("photos"));
        ui.tap("My computer");

        ui.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(stick)));
        // Up to five settles while the removed stick is still shown.
        for (int i = 0; i < 5 && ui.shows("usbstick"); i++) {
            AppRunner.settle();
        }
        assertFalse(ui.shows("usbstick"));
    }

    @Test
    public void theNetworkPageListsTheSavedServersWhoseRowsOpenThem() {
        // The entry is taken out in the finally block, so it is removed even when an assertion
        // fails.
        SmbServers.getServers(RuntimeEnvironment.getApplication()).add("office##127.0.0.1/share");
        try {
            Ui ui = Ui.start("classical");
            ui.tap("Network", 1);
            // The label's grandparent is the RecyclerView, so the server appears as a row of that
            // list.
            assertTrue(ui.text("office", 1).getParent().getParent() instanceof RecyclerView);

            ui.tap("office", 1);
            // The row opens the server, whose share and host, the parts after "##", then appear.
            assertTrue(ui.showsSoon("share"));
            assertTrue(ui.shows("127.0.0.1"));
        } finally {
            SmbServers.getServers(RuntimeEnvironment.getApplication()).remove("office##127.0.0.1/share");
        }
    }
}
