/*
 * Drives the content page of Phoenix One: opening folders from the list and from the crumb bar,
 * and moving, starting and ending multi-select with keys. Each test makes its folders under
 * external storage before start, so they are on disk when the Internal storage tile lists the
 * root. It then reads rows and crumbs through PhoenixUi.
 */
package com.melsavio.phoenix_one.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.phoenix_one.PhoenixUi;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentPhoenixOneContentTest {

    @Test
    public void foldersOpenFromTheListAndFromTheCrumbBar() throws Exception {
        PhoenixUi.folder("Alpha", "inner.txt");
        PhoenixUi.folder("Beta");
        new File(StoragePaths.ExternalRoot, "note.txt").createNewFile();
        MainActivity main = PhoenixUi.start();

        PhoenixUi.tapHome(main, "Internal storage");
        PhoenixUi.waitFor(main, "Internal storage");
        List<String> rows = PhoenixUi.rows(main);
        // The root may hold other entries as well, so only the relative positions of the three
        // made here are compared.
        assertTrue(rows.indexOf("Alpha") < rows.indexOf("Beta") && rows.indexOf("Beta") < rows.indexOf("note.txt"));
        assertEquals(Arrays.asList("Internal storage"), PhoenixUi.crumbs(main));

        PhoenixUi.open(main, "Alpha");
        assertEquals(Arrays.asList("inner.txt"), PhoenixUi.rows(main));
        assertEquals(Arrays.asList("Internal storage", "Alpha"), PhoenixUi.crumbs(main));

        // Tapping the first crumb goes back up to the storage root; the wait compares the node's
        // path with ExternalRoot's File path and requires the primary panel to have loaded.
        PhoenixUi.tap(main, R.id.phoenix_one_content_path_container, "Internal storage");
        PhoenixUi.waitUntil(() -> main.getSecondaryPanel().getCurrentNode().getPath().equals(new File(StoragePaths.ExternalRoot).getPath())
                && main.getPrimaryPanel().isLoaded());
        AppRunner.settle();
        assertTrue(PhoenixUi.rows(main).contains("note.txt"));
    }

    @Test
    public void arrowsMoveTheSelectionEnterStartsMultiSelectAndDelChecksTheCursorRow() throws Exception {
        PhoenixUi.folder("Keys", "a.txt", "b.txt", "c.txt");
        MainActivity main = PhoenixUi.start();
        PhoenixUi.tapHome(main, "Internal storage");
        PhoenixUi.waitFor(main, "Internal storage");
        PhoenixUi.open(main, "Keys");
        main.findViewById(R.id.content_recycler).requestFocus();

        key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        // Two down arrows on the freshly opened list leave the selection on position 1.
        assertEquals(1, main.getPrimaryPanel().getSelectedPosition());

        // Enter starts multi-select, which shows the status bar and its copy action.
        key(main, KeyEvent.KEYCODE_ENTER);
        assertEquals(View.VISIBLE, main.findViewById(R.id.phoenix_one_status_bar).getVisibility());
        assertTrue(main.findViewById(R.id.phoenix_one_menu_copy).isShown());
        key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        // Down moves the cursor to position 2 and forward delete checks that row; the row Enter
        // was pressed on is not among the checked positions.
        key(main, KeyEvent.KEYCODE_FORWARD_DEL);
        assertEquals("[2]", main.getPrimaryPanel().getSelectedPositions().toString());

        // Space ends multi-select and the status bar is gone again.
        key(main, KeyEvent.KEYCODE_SPACE);
        assertEquals(View.GONE, main.findViewById(R.id.phoenix_one_status_bar).getVisibility());
    }

    /**
     * Sends a key's down and up to the activity, then settles so the list's response is in place
     * for the next assertion.
     */
    private static void key(MainActivity main, int code) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        AppRunner.settle();
    }
}
