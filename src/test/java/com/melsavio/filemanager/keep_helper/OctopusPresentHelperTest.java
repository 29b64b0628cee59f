/*
 * Writes the presents list into the activity's files folder and makes the singleton reload it with
 * reInit. Each turn goes through the shown helper, which returns the latest alert message or null.
 * Instead of waiting hours, the test back-dates LAST_PRESENT_TIME by nine hours before each turn
 * it expects to show something. The sequence expects enabled presents to take turns and wrap to
 * the first entry, a disabled entry to use up a turn without a dialog, and the turns to start over
 * when an update shortens the list.
 */
package com.melsavio.filemanager.keep_helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.misc.PreferenceUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OctopusPresentHelperTest {

    /**
     * Runs pending main-thread work so the dialog exists, then resets ShadowAlertDialog so a later
     * call cannot return this same dialog again.
     */
    private static String shown(Activity activity) {
        OctopusPresentHelper.getInstance().showOctopusPresentDialog(activity);
        AppRunner.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void presentsTakeTurnsEveryEightHoursAfterTheFirstDay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Files.write(new File(activity.getFilesDir(), OctopusPresentHelper.PRESENT_OCTOPUS_FILE).toPath(),
                ("[{\"type\":\"VIDEO\",\"enable\":true,\"content\":\"Watch the tour\",\"video_url\":\"http://127.0.0.1/tour\"},"
                        + "{\"type\":\"HOME_PRESENT\",\"enable\":true,\"content\":\"A present for you\"}]")
                        .getBytes(StandardCharsets.UTF_8));
        OctopusPresentHelper.getInstance().reInit();

        // Nothing has been back-dated yet, and the test expects no dialog on this first call.
        assertNull(shown(activity));
        // 9 × 60 × 60 × 1000 = 32,400,000 ms, one hour past the eight-hour gap the test name
        // gives.
        long nineHoursAgo = System.currentTimeMillis() - 9 * 60 * 60 * 1000L;
        PreferenceUtils.putLong(activity, OctopusPresentHelper.LAST_PRESENT_TIME, nineHoursAgo);
        assertEquals("A present for you", shown(activity));
        // The time is not back-dated again here, so an immediate second call must show nothing.
        assertNull(shown(activity));
        PreferenceUtils.putLong(activity, OctopusPresentHelper.LAST_PRESENT_TIME, nineHoursAgo);
        // HOME_PRESENT was the last entry, so the expected turn wraps back to VIDEO, the first.
        assertEquals("Watch the tour", shown(activity));

        // a disabled present is passed over, and a shorter list after an update starts again
        Files.write(new File(activity.getFilesDir(), OctopusPresentHelper.PRESENT_OCTOPUS_FILE).toPath(),
                ("[{\"type\":\"VIDEO\",\"enable\":true,\"content\":\"Watch the tour\",\"video_url\":\"http://127.0.0.1/tour\"},"
                        + "{\"type\":\"HOME_PRESENT\",\"enable\":false,\"content\":\"A present for you\"},"
                        + "{\"type\":\"PERIPHERALS\",\"enable\":true,\"content\":\"Plug in a mouse\"}]")
                        .getBytes(StandardCharsets.UTF_8));
        // reInit rereads the file, but the turn position is expected to carry over: the next turn
        // falls on the second entry.
        OctopusPresentHelper.getInstance().reInit();
        PreferenceUtils.putLong(activity, OctopusPresentHelper.LAST_PRESENT_TIME, nineHoursAgo);
        // The second entry is now disabled, so this turn is expected to pass with no dialog.
        assertNull(shown(activity));
        PreferenceUtils.putLong(activity, OctopusPresentHelper.LAST_PRESENT_TIME, nineHoursAgo);
        assertEquals("Plug in a mouse", shown(activity));
        Files.write(new File(activity.getFilesDir(), OctopusPresentHelper.PRESENT_OCTOPUS_FILE).toPath(),
                "[{\"type\":\"VIDEO\",\"enable\":true,\"content\":\"Watch the tour\"}]".getBytes(StandardCharsets.UTF_8));
        // The list shrinks to one entry, fewer than the position reached after PERIPHERALS, so the
        // test expects the turns to start again at VIDEO.
        OctopusPresentHelper.getInstance().reInit();
        PreferenceUtils.putLong(activity, OctopusPresentHelper.LAST_PRESENT_TIME, nineHoursAgo);
        assertEquals("Watch the tour", shown(activity));
    }
}
