/*
 * startFor lets the package manager resolve an outside app's intent and asserts that MainActivity
 * is the one chosen. It then makes the intent explicit and builds that activity with it, answering
 * the first-run question as Ui.start does. One test asks it to show a folder. The other asks it to
 * pick an image and checks the result that finishes the activity.
 */
package com.melsavio.filemanager.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The browser that other apps start: at a folder (VIEW), or to pick a file for them
 * (GET_CONTENT), which comes back as a content URI they may read.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicalPickTest {

    /** Starts the activity that the system finds for the intent. */
    private static Ui startFor(Intent intent) {
        // The device mode is set before the activity is built, as AppRunner.start would.
        AppRunner.setDevice("classical");
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // The manifest's filters must route this intent to MainActivity; otherwise the test stops
        // here.
        assertEquals(MainActivity.class.getName(), found.activityInfo.name);
        // The explicit class keeps buildActivity on the component that resolution found.
        intent.setClassName(found.activityInfo.packageName, found.activityInfo.name);
        return new Ui(Robolectric.buildActivity(MainActivity.class, intent).setup().get()).firstRunAnswered();
    }

    @Test
    public void aFolderShownOnRequestOfAnotherApp() throws Exception {
        File dir = new File(StoragePaths.ExternalRoot, "Shown");
        new File(dir, "inside.txt").mkdirs();
        // A file URI with the folder type asks for a browser opened at Shown.
        Ui ui = startFor(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(dir), "resource/folder"));
        assertTrue(ui.showsSoon("inside.txt"));
        // Shown itself is on screen, as the name of the folder being viewed.
        assertTrue(ui.shows("Shown"));
    }

    @Test
    public void aFilePickedForAnotherAppComesBackReadable() throws Exception {
        File dir = new File(StoragePaths.ExternalRoot, "Picked");
        dir.mkdirs();
        new File(dir, "photo.png").createNewFile();
        // An openable image request, the form a gallery-style picker call takes.
        Ui ui = startFor(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE));
        assertTrue(ui.showsSoon("Internal storage"));

        // nothing picked yet: OK says so and the picker stays
        ui.tap("OK");
        // With no selection, OK leaves the picker open.
        assertFalse(ui.activity.isFinishing());

        ui.tap("Internal storage");
        ui.doubleTap("Picked");
        // Opening a file in pick mode returns it instead of viewing it, which finishes the
        // activity.
        ui.doubleTap("photo.png");
        assertTrue(ui.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ui.activity).getResultCode());
        Intent result = shadowOf(ui.activity).getResultIntent();
        // A content URI with FLAG_GRANT_READ_URI_PERMISSION lets the caller read the file without
        // storage access; the file_share_path extra still carries the plain path.
        assertEquals("content", result.getData().getScheme());
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(new File(dir, "photo.png").getPath(), result.getStringExtra("file_share_path"));
    }
}
