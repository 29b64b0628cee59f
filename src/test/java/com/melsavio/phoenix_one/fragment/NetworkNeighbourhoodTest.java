/*
 * Exercises the network page against a Samba server that is started once for the class in a
 * temporary folder and stopped after all tests. Each test saves a server entry through SmbServers,
 * starts the program, opens Network and waits for the "nas" row; smbRows reads the name texts of
 * the SMB list so assertions compare whole lists, headers included. Opening a share records it in
 * SmbRecentManager, and that record is what brings up the "Recent folders" section after going
 * back. alias fills and confirms the alias dialog; favourite finds a favourite's list row for
 * long-press menus.
 */
package com.melsavio.phoenix_one.fragment;

import static com.melsavio.phoenix_one.PhoenixUi.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.SambaServer;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.shared.SmbServers;
import com.melsavio.phoenix_one.PhoenixUi;
import com.melsavio.phone.cache.SmbRecentManager;
import com.melsavio.phone.core.NetNeighborItem;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The network neighbourhood page and the favourite shares beside it, against Debian's Samba
 * (smbd) serving a guest share on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkNeighbourhoodTest {

    /**
     * A class rule wraps the BeforeClass and AfterClass methods, so the folder exists before
     * startSamba and is deleted after stopSamba: the server's root lives as long as the server.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static SambaServer samba;
    /**
     * The port is read from the running server; the saved entry in openNetwork points at it.
     */
    private static int port;

    @BeforeClass
    public static void startSamba() throws Exception {
        samba = new SambaServer(tmp.getRoot(), null);
        port = samba.port;
    }

    @AfterClass
    public static void stopSamba() throws Exception {
        samba.stop();
    }

    /** A saved server, as the add-server dialog stores it, then the network page on show. */
    private static MainActivity openNetwork() {
        SmbServers.getServers(RuntimeEnvironment.getApplication()).add("nas##127.0.0.1:" + port + "/share");
        MainActivity main = PhoenixUi.start();
        PhoenixUi.tapHome(main, "Network");
        // The list may fill after the tap, so the helper polls until the saved server's row shows.
        PhoenixUi.waitUntil(() -> smbRows(main).contains("nas"));
        return main;
    }

    private static List<String> smbRows(MainActivity main) {
        // Section headers such as "Servers" come back among the names, as the assertions show.
        return texts(main.findViewById(R.id.smb_container), R.id.phoenix_one_smb_item_name);
    }

    @Test
    public void serversAndTheRecentFoldersOpenedAreListedAndRecentOnesDeleted() {
        MainActivity main = openNetwork();
        // Just the last two rows are compared, so rows listed above the servers section do not
        // affect this check.
        assertEquals(Arrays.asList("Servers", "nas"), smbRows(main).subList(smbRows(main).size() - 2, smbRows(main).size()));

        PhoenixUi.tap(main, R.id.smb_container, "nas");
        // Waiting on the recent store as well makes sure the visit is recorded before going back,
        // which the "Recent folders" check relies on.
        PhoenixUi.waitUntil(() -> main.getSecondaryPanel().getCurrentNode() instanceof DateFileItem
                && !SmbRecentManager.getInstance(main).getRecent().isEmpty());
        PhoenixUi.click(main, R.id.phoenix_one_content_backward);
        PhoenixUi.waitUntil(() -> smbRows(main).contains("Recent folders"));
        // Expected order: the Recent folders header, the visited share, then the Servers header
        // and the saved nas entry.
        assertEquals(Arrays.asList("Recent folders", "share", "Servers", "nas"), smbRows(main));

        // Deleting the single recent entry removes the whole section, header included, and empties
        // the store.
        PhoenixUi.click(main, R.id.phoenix_one_smb_delete);
        PhoenixUi.waitUntil(() -> !smbRows(main).contains("Recent folders"));
        assertTrue(SmbRecentManager.getInstance(main).getRecent().isEmpty());

        // A second visit makes a fresh recent entry so delete-all has something to clear;
        // afterwards only the servers section remains.
        PhoenixUi.tap(main, R.id.smb_container, "nas");
        PhoenixUi.waitUntil(() -> !SmbRecentManager.getInstance(main).getRecent().isEmpty());
        PhoenixUi.click(main, R.id.phoenix_one_content_backward);
        PhoenixUi.waitUntil(() -> smbRows(main).contains("Recent folders"));
        PhoenixUi.click(main, R.id.phoenix_one_smb_delete_all);
        PhoenixUi.waitUntil(() -> smbRows(main).equals(Arrays.asList("Servers", "nas")));
    }

    @Test
    public void scanNowListsTheServersAgainAndAddAsksForAServer() {
        MainActivity main = openNetwork();
        // Scan now reloads the primary panel; afterwards the saved server is listed again and the
        // secondary panel is on the neighbourhood node.
        AppRunner.find(main.findViewById(R.id.smb_container), "Scan now").performClick();
        PhoenixUi.waitUntil(() -> main.getPrimaryPanel().isLoaded() && smbRows(main).contains("nas"));
        assertTrue(main.getSecondaryPanel().getCurrentNode() instanceof NetNeighborItem);

        AppRunner.find(main.findViewById(R.id.smb_container), "Add").performClick();
        AppRunner.settle();
        // The test checks that Add shows a dialog; its fields are left empty.
        assertTrue(PhoenixUi.dialog().isShowing());
    }

    /**
     * The title bar names a share by its saved alias. On a share, "add this folder" keeps it among the favourites under an alias; a favourite
     * opens its share, and its menu renames or removes it.
     */
    @Test
    public void aShareIsFavouredUnderAnAliasRenamedOpenedAndRemoved() {
        MainActivity main = openNetwork();
        View favourites = main.findViewById(R.id.favour_area);
        // On the network page the favourites area shows but the add-current-folder button does
        // not; it needs an open share.
        assertTrue(favourites.isShown());
        assertFalse(main.findViewById(R.id.add_current_dir_favour).isShown());
        // an alias saved for the share names it in the title bar
        SmbServers.saveAlias(main, "share", "Shared music");
        PhoenixUi.tap(main, R.id.smb_container, "nas");
        PhoenixUi.waitUntil(() -> main.getSecondaryPanel().getCurrentNode() instanceof DateFileItem);
        // The share's path is kept so that opening the favourite later can be checked against the
        // same place.
        String share = main.getSecondaryPanel().getCurrentNode().getPath();
        assertEquals("Shared music", ((TextView) main.findViewById(R.id.phoenix_one_content_current_dir_title)).getText().toString());

        PhoenixUi.click(main, R.id.add_current_dir_favour);
        Dialog dialog = PhoenixUi.dialog();
        // An empty alias keeps the dialog open with the empty-name error shown; "music" then
        // closes it and adds one favourite.
        alias(dialog, "");
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.empty_error_tips).isShown());
        alias(dialog, "music");
        assertFalse(dialog.isShowing());
        PhoenixUi.waitUntil(() -> texts(favourites, R.id.one_smb_right_area_title).equals(Arrays.asList("music")));

        // A long-press on the favourite's row opens its menu; renaming turns the one title from
        // music into tunes.
        favourite(main, "music").performLongClick();
        PhoenixUi.pick("Set alias");
        alias(PhoenixUi.dialog(), "tunes");
        PhoenixUi.waitUntil(() -> texts(favourites, R.id.one_smb_right_area_title).equals(Arrays.asList("tunes")));

        // Leaving the share and coming back to Network makes opening the favourite a real
        // navigation, checked by path.
        PhoenixUi.click(main, R.id.phoenix_one_back_to_home);
        PhoenixUi.tapHome(main, "Network");
        PhoenixUi.waitUntil(() -> main.getSecondaryPanel().getCurrentNode() instanceof NetNeighborItem);
        PhoenixUi.tap(main, R.id.favour_area, "tunes");
        PhoenixUi.waitUntil(() -> share.equals(main.getSecondaryPanel().getCurrentNode().getPath()));

        favourite(main, "tunes").performLongClick();
        PhoenixUi.pick("Remove from favourites");
        PhoenixUi.waitUntil(() -> texts(favourites, R.id.one_smb_right_area_title).isEmpty());
    }

    private static void alias(Dialog dialog, String alias) {
        ((EditText) dialog.findViewById(R.id.edit1)).setText(alias);
        // connect_positive confirms the alias; settling lets the dialog close or show its error
        // before the caller asserts.
        dialog.findViewById(R.id.connect_positive).performClick();
        AppRunner.settle();
    }

    private static View favourite(MainActivity main, String alias) {
        // find returns the view showing the alias; climbing parents up to the direct child of the
        // RecyclerView gives the whole row, so the long-click goes to the list item rather than
        // the label.
        View row = AppRunner.find(main.findViewById(R.id.favour_area), alias);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
