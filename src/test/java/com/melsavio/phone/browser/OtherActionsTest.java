/*
 * Drives the phone browser on a temporary folder through PhoneUi: the more menu's "Select all" and
 * "Properties" and the edit bar's share are used as a user would, while the actions other modes
 * send are called straight on the main activity's presenter, on the selection made by a long
 * press. open and pick are shortcuts for reaching a folder and a more-menu entry, and
 * assertFolderChosen plays the folder chooser's reply into the compress and decompress dialogs.
 */
package com.melsavio.phone.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melsavio.filemanager.activities.DirSelectionActivity;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.model.NavEntry;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.PhoneUi;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OtherActionsTest {

    /**
     * From the phone menus: "Select all" checks every item and shows the edit bar, whose
     * "Share" sends the checked files; "Properties" describes the folder on show.
     */
    @Test
    public void selectAllShareAndProperties() throws Exception {
        PhoneUi.folder("Shared", "a.txt", "b.txt");
        MainActivity main = open("Shared");

        pick(main, R.string.select_all);
        assertEquals(View.VISIBLE, main.findViewById(R.id.phone_edit_bar).getVisibility());
        // Shared holds exactly a.txt and b.txt, so select all checks two items.
        assertEquals(2, main.getPrimaryPanel().getSelectedNodes().size());
        PhoneUi.tap(main, main.getString(R.string.share));
        // Sharing several files starts an ACTION_SEND_MULTIPLE intent with one stream per checked
        // file, here two.
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Cancel leaves selection mode, which hides the edit bar before the more menu is used
        // again.
        PhoneUi.tap(main, main.getString(R.string.cancel));
        assertEquals(View.GONE, main.findViewById(R.id.phone_edit_bar).getVisibility());
        pick(main, R.string.property);
        Dialog properties = ShadowDialog.getLatestDialog();
        assertTrue(properties.isShowing());
        assertNotNull(PhoneUi.find(properties.getWindow().getDecorView(), "Shared"));
    }

    /**
     * The actions the other modes' menus send to the same presenter, on the phone's
     * selection: compress and decompress take their folder from the folder chooser's answer
     * (ret_dir_path), open with offers a chooser, the context menu opens and closes, and undo
     * brings back a file sent to the recycle bin.
     */
    @Test
    public void presenterActionsOnThePhoneSelection() throws Exception {
        File docs = PhoneUi.folder("Docs", "a.txt", "b.zip");
        MainActivity main = open("Docs");
        // The tab panel is used as the presenter, so these calls skip the menus of the other modes
        // and go to the code those menus share.
        OptionMenuPresenter presenter = main.getTabPanel();

        // The long press checks a.txt, which every following action until the recycle takes as its
        // target.
        PhoneUi.longPress(main, "a.txt");
        // Each NavEntry carries only the action's id; the empty title is not looked at in these
        // calls.
        presenter.onOptionSelected(new NavEntry(R.id.compress, ""));
        Dialog compress = ShadowDialog.getLatestDialog();
        assertFolderChosen(main, compress);
        compress.dismiss();
        presenter.onOptionSelected(new NavEntry(R.id.open_mode, ""));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        // Preview toggles the drawer panel: the first call shows it with a.txt selected, the
        // second hides it again.
        presenter.onOptionSelected(new NavEntry(R.id.preview, ""));
        assertTrue(main.getDrawerPanel().isShowing());
        assertEquals("a.txt", main.getDrawerPanel().getSelectedNode().getName());
        presenter.onOptionSelected(new NavEntry(R.id.preview, ""));
        assertFalse(main.getDrawerPanel().isShowing());

        // Recycling a.txt is waited for before undo, so undo has a file in the bin to bring back.
        PhoneUi.tap(main, main.getString(R.string.recycle));
        PhoneUi.waitUntil(() -> !new File(docs, "a.txt").exists());
        presenter.onOptionSelected(new NavEntry(R.id.undo, ""));
        PhoneUi.waitUntil(() -> new File(docs, "a.txt").exists());

        // A new long press makes b.zip the selection for decompress.
        PhoneUi.longPress(main, "b.zip");
        presenter.onOptionSelected(new NavEntry(R.id.uncompress, ""));
        assertFolderChosen(main, ShadowDialog.getLatestDialog());
    }

    /**
     * Clicks the dialog's browse button, checks that the folder chooser was started, then answers
     * it with RESULT_OK and a ret_dir_path of Docs plus "/out"; the dialog's path field must then
     * end with "Docs/out". PhoneUi.folder is called here only for the folder's path.
     */
    private static void assertFolderChosen(MainActivity main, Dialog dialog) throws Exception {
        dialog.findViewById(R.id.browse_path).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(DirSelectionActivity.class.getName(), chooser.getComponent().getClassName());
        String chosen = PhoneUi.folder("Docs").getPath() + "/out";
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("ret_dir_path", chosen));
        assertTrue(((EditText) dialog.findViewById(R.id.path_edit)).getText().toString().endsWith("Docs/out"));
    }

    private static MainActivity open(String folder) {
        MainActivity main = PhoneUi.start();
        PhoneUi.open(main, "Internal storage");
        PhoneUi.open(main, folder);
        return main;
    }

    /**
     * Opens the second page's more menu and picks the entry with the given title.
     */
    private static void pick(MainActivity main, int title) {
        PhoneUi.tapId(main, R.id.phone_second_page_more);
        PhoneUi.pick(main.getString(title));
    }
}
