/*
 * Drives the title bar through the PhoenixUi helpers: the backward button, the home button, the
 * dashboard's back icon and the more menu. The first test goes from Internal storage into Trip and
 * back, then home, forward again with the back icon and home once more, and checks that Back at
 * home shows a confirm-exit toast while the activity keeps running. The second compares the menu
 * titles on the Images category and in a plain folder, then makes a folder through the menu's
 * dialog and checks it on disk.
 */
package com.melsavio.phoenix_one.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.phoenix_one.PhoenixUi;
import com.melsavio.phoenix_one.item.FileHomeRoot;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TitleFragmentTest {

    /**
     * Back returns along the way the user came, home opens the dashboard, and back on the
     * dashboard asks for a second press before the program exits.
     */
    @Test
    public void backGoesTheWayBackAndHomeOpensTheDashboard() throws Exception {
        PhoenixUi.folder("Trip", "x.txt");
        MainActivity main = PhoenixUi.start();
        PhoenixUi.tapHome(main, "Internal storage");
        PhoenixUi.waitFor(main, "Internal storage");
        PhoenixUi.open(main, "Trip");
        // The title bar names the open folder.
        assertEquals("Trip", ((TextView) main.findViewById(R.id.phoenix_one_content_current_dir_title)).getText().toString());

        PhoenixUi.click(main, R.id.phoenix_one_content_backward);
        PhoenixUi.waitFor(main, "Internal storage");
        // Backward returns to the folder the user came from, with Trip still in its list.
        assertTrue(PhoenixUi.rows(main).contains("Trip"));

        PhoenixUi.click(main, R.id.phoenix_one_back_to_home);
        PhoenixUi.waitUntil(() -> main.getSecondaryPanel().getCurrentNode() instanceof FileHomeRoot);
        assertTrue(main.findViewById(R.id.phoenix_one_header_at_home).isShown());
        // On the dashboard the back icon returns to the page the user left, Internal storage,
        // instead of exiting.
        PhoenixUi.click(main, R.id.fragment_back_icon);
        PhoenixUi.waitFor(main, "Internal storage");
        PhoenixUi.click(main, R.id.phoenix_one_content_backward);
        PhoenixUi.waitUntil(() -> main.getSecondaryPanel().getCurrentNode() instanceof FileHomeRoot);

        // The first back press at home shows the confirm-exit toast and the activity keeps
        // running.
        PhoenixUi.click(main, R.id.fragment_back_icon);
        assertEquals(main.getString(R.string.confirm_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    /**
     * The "more" menu lists what the folder allows, and its items act on the folder on show.
     */
    @Test
    public void theMoreMenuOffersWhatTheFolderAllowsAndMakesANewFolder() throws Exception {
        PhoenixUi.folder("Work");
        MainActivity main = PhoenixUi.start();
        PhoenixUi.tapHome(main, "Images");
        // Waits until the category page, not the home root, is on show and loaded before the menu
        // is opened.
        PhoenixUi.waitUntil(() -> main.getPrimaryPanel().isLoaded() && !(main.getSecondaryPanel().getCurrentNode() instanceof FileHomeRoot));
        PhoenixUi.click(main, R.id.phoenix_one_content_menu);
        // A category offers just Properties and hides the layout radios; the folder's menu below
        // has five items in this order.
        assertEquals(Arrays.asList("Properties"), PhoenixUi.menu());
        assertFalse(main.findViewById(R.id.phoenix_one_layout_radio_area).isShown());

        PhoenixUi.click(main, R.id.phoenix_one_back_to_home);
        PhoenixUi.tapHome(main, "Internal storage");
        PhoenixUi.waitFor(main, "Internal storage");
        PhoenixUi.open(main, "Work");
        PhoenixUi.click(main, R.id.phoenix_one_content_menu);
        assertEquals(Arrays.asList("New file", "New folder", "Sort", "Select all", "Properties"), PhoenixUi.menu());
        PhoenixUi.pick("New folder");
        Dialog dialog = PhoenixUi.dialog();
        ((EditText) dialog.findViewById(R.id.folder_name)).setText("Plans");
        dialog.findViewById(R.id.positive).performClick();
        PhoenixUi.waitUntil(() -> PhoenixUi.rows(main).contains("Plans"));
        assertTrue(new File(StoragePaths.ExternalRoot, "Work/Plans").isDirectory());
    }
}
