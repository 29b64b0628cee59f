/*
 * Checks switching between the phone mode (type 3) and the classic mode (type 1). The switch uses
 * the tab labelled "Classic" or "Phone" and is checked through MainActivity's fragmentSwitcher,
 * its current fragment and, for phone, the secondary panel's current node. The first test carries
 * the Docs folder across both directions, then hides the tab bar from the switch dialog and brings
 * it back from the settings menu. The second test shows the classic home turning into the phone
 * home page.
 */
package com.melsavio.phone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.HomeFolder;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.phone.PhoneUi;
import com.melsavio.phone.core.PhoneHomePage;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchModeTest {

    /**
     * The tab bar swaps phone and classic mode in place and each opens the folder the other
     * was in; the switch button's dialog hides the bar, and the settings menu shows it again.
     */
    @Test
    public void tabsKeepTheFolderAndTheBarHidesAndShowsAgain() throws Exception {
        File docs = PhoneUi.folder("Docs", "a.txt");
        MainActivity main = PhoneUi.start();
        PhoneUi.open(main, "Internal storage");
        PhoneUi.open(main, "Docs");

        // The classic fragment must open Docs. The stored FRAGMENT_TYPE_KEY of 1 is what stays
        // saved for that mode.
        PhoneUi.tap(main, "Classic");
        assertEquals(1, main.fragmentSwitcher.getCurrentType());
        assertTrue(main.getCurrentFragment() instanceof ClassicalFragment);
        PhoneUi.waitUntil(() -> main.getCurrentFragment().getCurrentFolder() != null
                && docs.getPath().equals(new File(main.getCurrentFragment().getCurrentFolder().getPath()).getPath()));
        assertEquals(1, PreferenceUtils.getInt(main, "FRAGMENT_TYPE_KEY", 0));

        PhoneUi.tap(main, "Phone");
        assertEquals(3, main.fragmentSwitcher.getCurrentType());
        PhoneUi.waitUntil(() -> "Docs".equals(main.getSecondaryPanel().getCurrentNode().getName()));
        // The bar is taken as the grandparent of the view labelled "Switch", so its visibility can
        // be checked after it is hidden.
        View bar = (View) AppRunner.find(main.getWindow().getDecorView(), "Switch").getParent().getParent();

        PhoneUi.tap(main, "Switch");
        // Hide both hides the bar and clears the StoragePaths flag. The assertions check both.
        PhoneUi.tapIn(PhoneUi.dialog().getWindow().getDecorView(), "Hide");
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(StoragePaths.isSwitchViewMode());

        // The settings button sits on the home page, so the test goes home before opening the
        // settings menu.
        PhoneUi.tapId(main, R.id.phone_second_page_backhome);
        PhoneUi.tapId(main, R.id.phone_home_page_settings);
        PhoneUi.pick(main.getString(R.string.show_mode_switch));
        AppRunner.settle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(StoragePaths.isSwitchViewMode());
    }

    /**
     * The classical home ("My computer") becomes the phone home page when the phone tab opens
     * where classic mode was.
     */
    @Test
    public void theClassicalHomeOpensAsThePhoneHome() throws Exception {
        PhoneUi.folder("Docs", "a.txt");
        MainActivity main = PhoneUi.start();
        PhoneUi.open(main, "Internal storage");
        PhoneUi.tap(main, "Classic");
        // "My computer" in the classic navigation list makes the current folder a HomeFolder.
        AppRunner.tap(main, AppRunner.find(main.findViewById(R.id.navigation_list), "My computer"));
        PhoneUi.waitUntil(() -> main.getCurrentFragment().getCurrentFolder() instanceof HomeFolder);

        PhoneUi.tap(main, "Phone");
        // The phone side shows PhoneHomePage, with its title bar and the network neighbourhood
        // entry once the panel has loaded.
        PhoneUi.waitUntil(() -> main.getSecondaryPanel().getCurrentNode() instanceof PhoneHomePage
                && main.getPrimaryPanel().isLoaded());
        assertEquals(View.VISIBLE, main.findViewById(R.id.phone_home_page_titlebar).getVisibility());
        assertTrue(AppRunner.find(main.findViewById(R.id.content_recycler), main.getString(R.string.net_neighbor)) != null);
    }
}
