/*
 * Starts the app in phone mode twice and checks the desktop-shortcut prompt: it shows on the first
 * start, and its "Add" button leads to one shortcut pinned through ShortcutManager and to a stored
 * preference flag of false. After ShadowDialog is reset, the second start must show no prompt.
 */
package com.melsavio.phone.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.phoenixos.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogInstallShortcutTest {

    /**
     * The first start on a phone asks whether to put a shortcut on the desktop; "Add" asks
     * the launcher to pin one, and after an answer the next start asks no more.
     */
    @Test
    public void askedOnceAndAddPinsTheShortcut() {
        MainActivity main = AppRunner.start("phone");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(main.getString(R.string.install_shortcut_message),
                ((android.widget.TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // The positive button is the dialog's "Add"; settling lets the pin request and the
        // preference write complete.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.settle();

        List<ShortcutInfo> pinned = main.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(main.getString(R.string.app_name), pinned.get(0).getShortLabel().toString());
        // The flag is read with a default of true, so false means the answer was stored.
        assertFalse(PreferenceUtils.getBoolean(main, "is:need:install:shortcut", true));

        // Resetting forgets the first prompt, so getLatestDialog afterwards can only return a
        // dialog from the second start.
        ShadowDialog.reset();
        AppRunner.start("phone");
        Dialog again = ShadowDialog.getLatestDialog();
        // Either no dialog at all or one that is not showing counts as no prompt.
        assertTrue(again == null || !again.isShowing());
    }
}
