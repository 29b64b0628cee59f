/*
 * Works the name dialogs of the phone browser on temporary folders: "New folder" and "New file"
 * from the more menu, and "Rename" from the edit bar. Each test checks the default name and its
 * selected part, submits, and then reads both the list and the disk. The helpers find the name
 * field of the latest dialog, press OK and wait for the name to be listed, or expect a refusal
 * toast with the dialog left open.
 */
package com.melsavio.phone.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.PhoneUi;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewFolderAndFileTest {

    /**
     * "New folder" of the more menu asks a name (the default one preselected) and creates
     * the folder; "Rename" of the edit bar offers the name with only its base selected and renames
     * the file; the list shows each result.
     */
    @Test
    public void createsAFolderAndRenamesAFile() throws Exception {
        File docs = PhoneUi.folder("Docs", "a.txt");
        MainActivity main = open("Docs");

        PhoneUi.tapId(main, R.id.phone_second_page_more);
        PhoneUi.pick(main.getString(R.string.new_folder));
        // The selection ends at the text's length, so the whole default name is selected.
        EditText name = nameField();
        assertEquals(main.getString(R.string.new_folder_name), name.getText().toString());
        assertEquals(name.length(), name.getSelectionEnd());
        name.setText("Projects");
        // submit waits for the list to show the new name before the disk is checked.
        submit(main, "Projects");
        assertTrue(new File(docs, "Projects").isDirectory());

        PhoneUi.longPress(main, "a.txt");
        PhoneUi.tap(main, main.getString(R.string.rename));
        name = nameField();
        assertEquals("a.txt", name.getText().toString());
        // The selection 0 to 1 covers "a", the base before ".txt", so typing replaces the base and
        // keeps the extension.
        assertEquals(0, name.getSelectionStart());
        assertEquals(1, name.getSelectionEnd());
        name.setText("c.txt");
        submit(main, "c.txt");
        assertTrue(new File(docs, "c.txt").exists());
        assertFalse(new File(docs, "a.txt").exists());
    }

    /**
     * Names with "/" or a character of *?\<>|:", blank names and names of existing files are
     * refused with their message and the dialog stays open; a name reaching the length limit
     * warns while it is typed.
     */
    @Test
    public void badNamesAreRefusedWithTheirMessage() throws Exception {
        File names = PhoneUi.folder("Names", "a.txt", "b.txt");
        MainActivity main = open("Names");
        PhoneUi.longPress(main, "a.txt");
        PhoneUi.tap(main, main.getString(R.string.rename));
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Each case sets the name and presses OK, then expects its own toast with the dialog still
        // open: a colon or slash is an illegal character, blanks count as empty, and b.txt already
        // exists.
        assertRefused(main, "b:c", R.string.error_newname_contain_illegal_char);
        assertRefused(main, "b/c", R.string.error_newname_contain_illegal_char);
        assertRefused(main, "   ", R.string.error_cannot_rename_empty_name);
        assertRefused(main, "b.txt", R.string.error_file_already_exist);
        // A name of 255 characters warns at setText alone, without OK being pressed.
        char[] longName = new char[255];
        Arrays.fill(longName, 'n');
        nameField().setText(new String(longName));
        assertEquals(main.getString(R.string.error_too_long_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // None of the refused names renamed a.txt.
        assertTrue(new File(names, "a.txt").exists());
    }

    /**
     * "New file" of the more menu offers "New file.txt" with its base name selected, creates
     * the empty file and lists it.
     */
    @Test
    public void createsTheNamedFile() throws Exception {
        File docs = PhoneUi.folder("Files", "a.txt");
        MainActivity main = open("Files");

        PhoneUi.tapId(main, R.id.phone_second_page_more);
        PhoneUi.pick(main.getString(R.string.new_file));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The new-file dialog keeps its name in file_name; nameField reads folder_name, which the
        // folder and rename dialogs use.
        EditText name = (EditText) dialog.findViewById(R.id.file_name);
        assertEquals("New file.txt", name.getText().toString());
        // "New file" has 8 characters, so the selection ends just before ".txt".
        assertEquals("New file".length(), name.getSelectionEnd());
        dialog.findViewById(R.id.positive).performClick();

        PhoneUi.waitUntil(() -> AppRunner.find(main.findViewById(R.id.content_recycler), "New file.txt") != null);
        assertTrue(new File(docs, "New file.txt").isFile());
        assertFalse(dialog.isShowing());
    }

    private static MainActivity open(String folder) {
        MainActivity main = PhoneUi.start();
        PhoneUi.open(main, "Internal storage");
        PhoneUi.open(main, folder);
        return main;
    }

    /**
     * Returns the name field of the newest dialog, failing at once if that dialog has no
     * folder_name field.
     */
    private static EditText nameField() {
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.folder_name);
        assertNotNull(name);
        return name;
    }

    /**
     * Presses OK on the newest dialog, waits until the list shows the given name, and checks the
     * dialog closed.
     */
    private static void submit(MainActivity main, String shown) {
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        PhoneUi.waitUntil(() -> AppRunner.find(main.findViewById(R.id.content_recycler), shown) != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The toast record is reset first, so the wait ends on this attempt's toast and not on the one
     * from an earlier call.
     */
    private static void assertRefused(MainActivity main, String name, int message) {
        ShadowToast.reset();
        nameField().setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        PhoneUi.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(message), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
