/*
 * Drives the compress dialog's folder browsing from start to finish. A file under external storage
 * is compressed from the classical layout, and Browse must start DirSelectionActivity for a
 * result. The picker is then built from that same intent, navigated to a subfolder and confirmed.
 * Its result is handed back to the main activity, so the dialog's Compress button writes the
 * archive into the chosen folder.
 */
package com.melsavio.filemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.fragments.Ui;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The folder picker: the compress dialog's "Browse" opens it, the folder on show when OK is
 * pressed comes back under ret_dir_path and becomes the archive's destination.
 */
@RunWith(RobolectricTestRunner.class)
public class DirSelectionActivityTest {

    @Test
    public void theFolderPickedForACompressIsWhereTheArchiveGoes() throws Exception {
        File dir = new File(StoragePaths.ExternalRoot, "Packed");
        new File(dir, "target").mkdirs();
        new File(dir, "a.txt").createNewFile();
        Ui ui = Ui.start("classical");
        MainActivity main = (MainActivity) ui.activity;
        ui.tap("Internal storage");
        ui.doubleTap("Packed");
        ui.rightClick(ui.text("a.txt"));
        ui.tap("Compress");
        ui.tap("Browse");
        // getNextStartedActivityForResult returns the intent the main activity started for a
        // result; that one intent is used both to build the picker and to deliver its result.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DirSelectionActivity.class.getName(), pick.intent.getComponent().getClassName());

        DirSelectionActivity picker = Robolectric.buildActivity(DirSelectionActivity.class, pick.intent).setup().get();
        Ui pickerUi = new Ui(picker);
        assertTrue(pickerUi.showsSoon("Internal storage"));
        assertFalse(pickerUi.shows("Connect to server"));
        pickerUi.tap("Internal storage");
        pickerUi.doubleTap("Packed");
        pickerUi.doubleTap("target");
        pickerUi.tap("OK");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(new File(dir, "target").getPath(), result.getStringExtra("ret_dir_path"));

        // receiveResult gives the picker's result to the main activity, and settle runs the queued
        // main-looper work so the dialog has taken the new destination before its button is
        // pressed.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, result);
        AppRunner.settle();
        // The index 1 picks the second view whose text is Compress, because that text shows more
        // than once while the dialog is open.
        ui.tap(ui.text("Compress", 1));
        // The archive is written in the background, so this settles up to ten times and stops as
        // soon as target/a.zip appears; the zip takes the name of the selected a.txt.
        for (int i = 0; i < 10 && !new File(dir, "target/a.zip").exists(); i++) {
            AppRunner.settle();
        }
        assertTrue(new File(dir, "target/a.zip").exists());
    }
}
