/*
 * Drives the phone browser with hardware keys: a Docs folder with three files is opened from the
 * home page, and each key goes through key, which sends a down and an up event and then settles
 * the looper. The assertions read focus and selection from the primary panel and the edit bar's
 * visibility, so every step starts from the focus the step before left behind.
 */
package com.melsavio.phone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.PhoneUi;
import com.melsavio.phone.browser.FileOperationHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeySelectionTest {

    /**
     * Arrows move the focus over the list, Enter starts multi-select (the edit bar shows)
     * where arrows move a cursor and Del checks the item under it, Escape leaves it, and Del on
     * the focused item sends it to the recycle bin.
     */
    @Test
    public void keysMoveSelectAndDelete() throws Exception {
        File docs = PhoneUi.folder("Docs", "a.txt", "b.txt", "c.txt");
        MainActivity main = PhoneUi.start();
        PhoneUi.open(main, "Internal storage");
        PhoneUi.open(main, "Docs");
        FileOperationHelper list = main.getPrimaryPanel();

        // The first down arrow moves focus into the list, on its first item, a.txt. The second
        // moves it to b.txt.
        key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(main.findViewById(R.id.content_recycler).hasFocus());
        assertEquals("a.txt", list.getFocusedItem().getName());
        key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("b.txt", list.getFocusedItem().getName());

        key(main, KeyEvent.KEYCODE_ENTER);
        assertEquals(View.VISIBLE, main.findViewById(R.id.phone_edit_bar).getVisibility());
        // In multi-select, down moves the cursor to index 2 (c.txt), and Del checks that item.
        // getFocusedItem still answers b.txt, so the cursor and the focused item are kept apart.
        key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        key(main, KeyEvent.KEYCODE_FORWARD_DEL);
        assertTrue(list.isSelected(2));
        assertEquals("b.txt", list.getFocusedItem().getName());

        key(main, KeyEvent.KEYCODE_ESCAPE);
        assertEquals(View.GONE, main.findViewById(R.id.phone_edit_bar).getVisibility());
        // With multi-select closed, Del acts on the focused b.txt. The move to the recycle bin
        // happens later, so the wait polls both the disk and the list.
        key(main, KeyEvent.KEYCODE_FORWARD_DEL);
        PhoneUi.waitUntil(() -> !new File(docs, "b.txt").exists()
                && AppRunner.find(main.findViewById(R.id.content_recycler), "b.txt") == null);
        assertFalse(new File(docs, "b.txt").exists());
    }

    /**
     * Settling after the up event runs what the handlers posted to the main looper before the
     * caller asserts.
     */
    private static void key(MainActivity main, int code) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        AppRunner.settle();
    }
}
