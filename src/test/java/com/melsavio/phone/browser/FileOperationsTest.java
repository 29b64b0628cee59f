package com.melsavio.phone.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.recycle.RecycleManager;
import com.melsavio.phoenix_one.PhoenixUi;
import com.melsavio.phone.PhoneUi;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {

    /**
     * A long press shows the edit bar; copy and move put the item on the clipboard and show
     * the paste bar, paste in another folder copies or moves it there, and delete sends the
     * checked items to the recycle bin; each list shows the result.
     */
    @Test
    public void copyMovePasteAndRecycleFromTheBars() throws Exception {
        File docs = PhoneUi.folder("Docs", "a.txt", "b.txt");
        File dest = PhoneUi.folder("Dest");
        MainActivity main = PhoneUi.start();
        View content = main.findViewById(R.id.content_recycler);
        PhoneUi.open(main, "Internal storage");
        PhoneUi.open(main, "Docs");

        PhoneUi.longPress(main, "a.txt");
        assertEquals(View.VISIBLE, main.findViewById(R.id.phone_edit_bar).getVisibility());
        PhoneUi.tap(main, "Copy");
        assertEquals(main.getString(R.string.copy_suc), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.phone_paste_bar).getVisibility());
        pasteIn(main, "Dest");
        PhoneUi.waitUntil(() -> AppRunner.find(content, "a.txt") != null);
        assertTrue(new File(dest, "a.txt").exists() && new File(docs, "a.txt").exists());
        assertEquals(View.GONE, main.findViewById(R.id.phone_paste_bar).getVisibility());

        PhoneUi.tapId(main, R.id.phone_second_back);
        PhoneUi.open(main, "Docs");
        PhoneUi.longPress(main, "b.txt");
        PhoneUi.tap(main, "Move");
        assertEquals(main.getString(R.string.cut_suc), ShadowToast.getTextOfLatestToast());
        pasteIn(main, "Dest");
        PhoneUi.waitUntil(() -> AppRunner.find(content, "b.txt") != null);
        assertTrue(new File(dest, "b.txt").exists());
        assertFalse(new File(docs, "b.txt").exists());

        // several checked items (two files and a folder) go to the recycle bin together
        new File(dest, "Sub").mkdir();
        PhoneUi.tapId(main, R.id.phone_second_back);
        PhoneUi.open(main, "Dest");
        PhoneUi.longPress(main, "a.txt");
        PhoneUi.tap(main, "b.txt");
        PhoneUi.tap(main, "Sub");
        PhoneUi.tap(main, "Delete");
        PhoneUi.waitUntil(() -> AppRunner.find(content, "a.txt") == null && AppRunner.find(content, "b.txt") == null
                && AppRunner.find(content, "Sub") == null);
        RecycleManager bin = RecycleManager.getInstance(main);
        for (String name : new String[]{"a.txt", "b.txt", "Sub"}) {
            assertFalse(new File(dest, name).exists());
            assertTrue(new File(StoragePaths.RecycleDir, name).exists());
            assertEquals(new File(dest, name).getPath(), bin.getOriginPath(name));
        }
        assertEquals(View.GONE, main.findViewById(R.id.phone_edit_bar).getVisibility());
    }

    /**
     * In the recycle bin, from the Phoenix One recycle bar (phone mode shows no bin): recover
     * puts an item back where it came from, delete asks and then deletes it for good, and
     * cleaning asks and then empties the bin.
     */
    @Test
    public void recoverDeleteAndCleanInTheRecycleBin() throws Exception {
        File docs = PhoneUi.folder("Docs");
        File bin = new File(StoragePaths.RecycleDir);
        bin.mkdirs();
        for (String name : new String[]{"old.txt", "gone.txt", "junk.txt"}) {
            new File(bin, name).createNewFile();
        }
        RecycleManager.getInstance(RuntimeEnvironment.getApplication())
                .saveOriginPath(new File(bin, "old.txt").getPath(), new File(docs, "old.txt").getPath());
        MainActivity main = PhoenixUi.start();
        PhoenixUi.tapHome(main, "Recycle bin");
        PhoenixUi.waitUntil(() -> PhoenixUi.rows(main).contains("old.txt"));

        PhoenixUi.longPress(main, "old.txt");
        PhoenixUi.click(main, R.id.phoenix_one_recover);
        PhoenixUi.waitUntil(() -> new File(docs, "old.txt").exists() && !PhoenixUi.rows(main).contains("old.txt"));

        PhoenixUi.longPress(main, "gone.txt");
        PhoenixUi.click(main, R.id.phoenix_one_delete);
        PhoenixUi.dialog().findViewById(R.id.positive).performClick();
        PhoenixUi.waitUntil(() -> !new File(bin, "gone.txt").exists() && !PhoenixUi.rows(main).contains("gone.txt"));

        PhoenixUi.longPress(main, "junk.txt");
        PhoenixUi.click(main, R.id.phoenix_one_clean_recycle);
        PhoenixUi.dialog().findViewById(R.id.positive).performClick();
        PhoenixUi.waitUntil(() -> bin.list().length == 0);
    }

    /**
     * The paste bar stays while the user goes on to another folder, but a category takes no
     * paste and no new folder: an error dialog tells each reason, and nothing is written.
     */
    @Test
    public void aCategoryRefusesPasteAndNewFolder() throws Exception {
        PhoneUi.folder("Notes", "n.txt");
        MainActivity main = PhoneUi.start();
        PhoneUi.open(main, "Internal storage");
        PhoneUi.open(main, "Notes");
        PhoneUi.longPress(main, "n.txt");
        PhoneUi.tap(main, "Copy");
        PhoneUi.tapId(main, R.id.phone_second_page_backhome);
        PhoneUi.open(main, "Documents");
        assertEquals(View.VISIBLE, main.findViewById(R.id.phone_paste_bar).getVisibility());

        PhoneUi.tap(main, "Paste");
        assertEquals(main.getString(R.string.error_category_can_not_paste), errorShown());
        PhoneUi.tap(main, main.getString(R.string.new_folder));
        assertEquals(main.getString(R.string.error_no_write_permission), errorShown());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.folder_name));
    }

    private static String errorShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.dialog_error_sub_msg)).getText().toString();
        dialog.findViewById(R.id.dialog_error_button).performClick();
        return message;
    }

    private static void pasteIn(MainActivity main, String folder) {
        PhoneUi.tapId(main, R.id.phone_second_back);
        PhoneUi.open(main, folder);
        PhoneUi.tap(main, "Paste");
    }
}
