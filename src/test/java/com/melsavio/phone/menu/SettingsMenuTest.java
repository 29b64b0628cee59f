package com.melsavio.phone.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melsavio.filemanager.activities.AboutActivity;
import com.melsavio.filemanager.activities.BrowserTransportActivity;
import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.activities.NewFeedbackActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.PhoneUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    /**
     * The settings button of the phone home page opens the settings menu. Hidden files shows
     * the dot files of the next folder listed; about, feedback and browser transfer open their
     * screens; the update check reports that no answer came; exit closes the program.
     */
    @Test
    public void eachItemDoesItsAction() throws Exception {
        PhoneUi.folder("Docs", ".secret", "plain.txt");
        MainActivity main = PhoneUi.start();
        // a screen missing from the manifest can't be started, as on a device
        shadowOf(main.getApplication()).checkActivities(true);

        pick(main, R.string.settings_show_hidden_file);
        assertEquals(main.getString(R.string.show_files_tips), ShadowToast.getTextOfLatestToast());
        PhoneUi.open(main, "Internal storage");
        PhoneUi.open(main, "Docs");
        View content = main.findViewById(R.id.content_recycler);
        assertNotNull(AppRunner.find(content, ".secret"));
        PhoneUi.tapId(main, R.id.phone_second_page_backhome);

        assertEquals(AboutActivity.class.getName(), started(main, R.string.settings_about));
        assertEquals(NewFeedbackActivity.class.getName(), started(main, R.string.settings_feedback));
        assertEquals(BrowserTransportActivity.class.getName(), started(main, R.string.browser_transport));
        pick(main, R.string.settings_check_for_update);
        assertEquals(main.getString(R.string.update_check_failed), ShadowToast.getTextOfLatestToast());
        pick(main, R.string.exit);
        assertTrue(main.isFinishing());
    }

    private static void pick(MainActivity main, int title) {
        PhoneUi.tapId(main, R.id.phone_home_page_settings);
        PhoneUi.pick(main.getString(title));
    }

    private static String started(MainActivity main, int title) {
        pick(main, title);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        return intent.getComponent().getClassName();
    }
}
