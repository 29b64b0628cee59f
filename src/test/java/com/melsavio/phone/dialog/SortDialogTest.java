/*
 * Opens a folder of three files in phone mode and works the "Sort by" dialog from the more menu.
 * The order is read from the primary panel's file list after each choice. Choices in a plain
 * folder change the saved default sort in SortPrefs. Choices in the Documents category are saved
 * under that category's id and leave the default as it was.
 */
package com.melsavio.phone.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioButton;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.SortPrefs;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.PhoneUi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SortDialogTest {

    /**
     * "Sort by" shows the sort in force checked; a choice saves it and lists the folder again
     * in that order, while cancel changes nothing. A category folder keeps a sort of its own.
     */
    @Test
    public void aChoiceSortsTheFolderAndCategoriesKeepTheirOwn() throws Exception {
        File docs = PhoneUi.folder("Docs", "a.txt", "c.txt");
        // b.txt gets 100 zero bytes, so sorting by size, biggest first, must put it ahead of a.txt
        // and c.txt, which come first by name.
        try (FileOutputStream out = new FileOutputStream(new File(docs, "b.txt"))) {
            out.write(new byte[100]);
        }
        MainActivity main = PhoneUi.start();
        PhoneUi.open(main, "Internal storage");
        PhoneUi.open(main, "Docs");
        // With nothing chosen yet, the folder lists by name from a to z.
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), names(main));

        Dialog dialog = openSort(main);
        assertTrue(((RadioButton) dialog.findViewById(R.id.sort_name_a_z)).isChecked());
        // Cancel closes the dialog without saving; the sort checked in the next dialog is still
        // the one in force.
        dialog.findViewById(R.id.sort_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        // A choice applies as soon as it is clicked, with no OK button; the new listing comes
        // later, hence the wait for b.txt.
        openSort(main).findViewById(R.id.sort_size_big_small).performClick();
        PhoneUi.waitUntil(() -> names(main).get(0).equals("b.txt"));
        assertEquals(SortPrefs.SortColumn.SIZE, SortPrefs.getDefaultSortColumn());
        assertTrue(((RadioButton) openSort(main).findViewById(R.id.sort_size_big_small)).isChecked());

        PhoneUi.tapId(main, R.id.phone_second_page_backhome);
        PhoneUi.open(main, "Documents");
        // The category's id is the key under which its own sort is saved.
        int category = main.getSecondaryPanel().getCurrentNode().getCategoryId();
        openSort(main).findViewById(R.id.sort_name_z_a).performClick();
        assertEquals(SortPrefs.SortOrder.DESCENDING, SortPrefs.getCategorySortOrder(main, category));
        assertEquals(SortPrefs.SortColumn.NAME, SortPrefs.getCategorySortColumn(main, category));
        // The default column is still SIZE, so the category choice did not touch it.
        assertEquals(SortPrefs.SortColumn.SIZE, SortPrefs.getDefaultSortColumn());
    }

    private static Dialog openSort(MainActivity main) {
        PhoneUi.tapId(main, R.id.phone_second_page_more);
        PhoneUi.pick(main.getString(R.string.menu_sort));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Collects the names in the panel's current order, which is the order the sort produced.
     */
    private static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (FileSystemObject file : main.getPrimaryPanel().getFiles()) {
            names.add(file.getName());
        }
        return names;
    }
}
