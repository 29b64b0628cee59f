/*
 * Starts one Samba server for the whole class, sharing a temporary folder that holds one file, and
 * drives phone mode's network neighbourhood against it through PhoneUi. Each test begins with
 * openNeighbourhood, which empties the recent folders and saved servers that live on across tests
 * in the one process, and can save a server pointing at the local share. The tests cover three
 * things: the recent-folders group and its fold and refresh controls, opening a share file through
 * the cache, and adding a server from the more menu, which needs Wi-Fi.
 */
package com.melsavio.phone.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.SambaServer;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.shared.SmbServers;
import com.melsavio.phone.PhoneUi;
import com.melsavio.phone.cache.SmbRecentManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The network neighbourhood of phone mode against Debian's Samba (smbd) on 127.0.0.1, sharing a
 * temporary folder to guests.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbFoldersTest {

    /**
     * As a class rule the folder exists before startSamba runs and is removed only after
     * stopSamba, so the share's root outlives every test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static SambaServer samba;
    private static File share;
    private static int port;

    /**
     * Runs once before any test, so all tests see the same share and the same file.
     */
    @BeforeClass
    public static void startSamba() throws Exception {
        samba = new SambaServer(tmp.getRoot(), null);
        share = samba.share;
        port = samba.port;
        // Only the name matters: the tests wait for a row reading sheet.xlsx as the sign that the
        // share has been listed.
        Files.write(new File(share, "sheet.xlsx").toPath(), "cells".getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopSamba() throws Exception {
        samba.stop();
    }

    /**
     * Resets the shared state, optionally saves savedServer as a server (null saves none), starts
     * phone mode and opens the neighbourhood, so no test depends on the order the tests run in.
     */
    private static MainActivity openNeighbourhood(String savedServer) {
        // the tests of this class share one process, where the recent folders live on
        SmbRecentManager.getInstance(RuntimeEnvironment.getApplication()).clear();
        // Without this, the server added by aServerAddedFromTheMenuIsListed would stay saved and
        // show in the lists of later tests.
        SmbServers.getServers(RuntimeEnvironment.getApplication()).clear();
        if (savedServer != null) {
            SmbServers.getServers(RuntimeEnvironment.getApplication()).add(savedServer + "##127.0.0.1:" + port + "/share");
        }
        MainActivity main = PhoneUi.start();
        PhoneUi.open(main, main.getString(R.string.net_neighbor));
        return main;
    }

    /**
     * A share opened from the neighbourhood shows under the recent folders, a group above
     * the servers; tapping a group's label folds it, and its refresh button clears the recent
     * folders.
     */
    @Test
    public void openedSharesShowAsRecentUntilCleared() throws Exception {
        // Both stores were just cleared, so the servers group is listed and the recent group is
        // not.
        MainActivity main = openNeighbourhood("Office");
        View list = main.findViewById(R.id.content_recycler);
        assertNotNull(PhoneUi.find(list, main.getString(R.string.smb_servers)));
        assertNull(PhoneUi.find(list, main.getString(R.string.smb_recent_folders)));

        // Opening the share adds it to the recent folders; going back shows the group, which may
        // appear only after a later layout, hence the waits.
        PhoneUi.open(main, "Office");
        PhoneUi.waitUntil(() -> PhoneUi.find(list, "sheet.xlsx") != null);
        PhoneUi.tapId(main, R.id.phone_second_back);
        PhoneUi.waitUntil(() -> PhoneUi.find(list, main.getString(R.string.smb_recent_folders)) != null);
        View recent = PhoneUi.find(list, main.getString(R.string.smb_recent_folders));
        int rows = ((android.view.ViewGroup) list).getChildCount();
        // Both groups together lay out four child views once the share is recent, so a missing or
        // extra row in either group changes this count.
        assertEquals(4, rows);

        // The recent label is the first row, since that group sits above the servers; folding it
        // hides the row just under it, at index 1.
        PhoneUi.tap(main, main.getString(R.string.smb_recent_folders));
        assertEquals(View.GONE, ((android.view.ViewGroup) list).getChildAt(1).getVisibility());
        ((View) recent.getParent()).findViewById(R.id.phone_smb_group_action).performClick();
        PhoneUi.waitUntil(() -> PhoneUi.find(list, main.getString(R.string.smb_recent_folders)) == null);
        // Refresh clears only the recent folders; the saved server Office is still listed.
        assertNotNull(PhoneUi.find(list, "Office"));
    }

    /**
     * A tap on a file of a share asks to open it as a copy, copies it into the cache while
     * the cache progress dialog shows, and then opens the copy.
     */
    @Test
    public void aShareFileOpensFromTheCache() throws Exception {
        MainActivity main = openNeighbourhood("Office");
        PhoneUi.open(main, "Office");
        PhoneUi.waitUntil(() -> PhoneUi.find(main.findViewById(R.id.content_recycler), "sheet.xlsx") != null);
        PhoneUi.tap(main, "sheet.xlsx");
        // Confirms the dialog that asks to open the file as a copy; the copy into the cache then
        // starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        Intent view = null;
        // The copy runs in the background, so up to 100 settle rounds are tried until an activity
        // is started; getNextStartedActivity hands each started intent over once.
        for (int i = 0; i < 100 && view == null; i++) {
            AppRunner.settle();
            view = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The progress dialog may be closed by the time the copy ends, so every dialog shown is
        // searched for one whose progress message is the file's name.
        boolean progressShown = false;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            View message = shown.findViewById(R.id.progress_message);
            progressShown |= message != null && "sheet.xlsx".equals(((android.widget.TextView) message).getText().toString());
        }
        assertTrue(progressShown);
    }

    /**
     * "Add a server" of the neighbourhood's more menu needs Wi-Fi; there, the server typed
     * in the dialog is tried and added to the list.
     */
    @Test
    public void aServerAddedFromTheMenuIsListed() throws Exception {
        // No server is saved, so only the one added through the dialog can show up later.
        MainActivity main = openNeighbourhood(null);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all, so "Add" shows the no-Wi-Fi error
        // instead of the server dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        addServer(main);
        assertNotNull(PhoneUi.find(PhoneUi.dialog().getWindow().getDecorView(), main.getString(R.string.error_no_wifi_connected)));
        PhoneUi.dialog().dismiss();

        // A connected Wi-Fi network lets the second "Add" open the server dialog.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        addServer(main);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.smb_server)).setText("127.0.0.1:" + port + "/share");
        // The share is open to guests, so the guest option is chosen instead of a user name and
        // password.
        dialog.findViewById(R.id.smb_guest).performClick();
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The server is tried against the real smbd off the main thread, so wall-clock sleeps are
        // needed between settle rounds; 200 rounds of 50 ms allow about ten seconds for the dialog
        // to close.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            AppRunner.settle();
        }
        PhoneUi.waitUntil(() -> PhoneUi.find(main.findViewById(R.id.content_recycler), "share") != null);
    }

    /**
     * Opens the second page's more menu and picks its "Add" entry; the Wi-Fi check happens after
     * this pick.
     */
    private static void addServer(MainActivity main) {
        PhoneUi.tapId(main, R.id.phone_second_page_more);
        PhoneUi.pick(main.getString(R.string.add));
    }
}
