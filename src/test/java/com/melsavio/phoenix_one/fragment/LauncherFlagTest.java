/*
 * Starts the program the way the Phoenix OS launcher does, then presses Back and checks whether
 * MainActivity is finishing. launch builds SplashActivity from the package's launch intent and
 * builds MainActivity from the intent the splash started, settling after each step; back sends a
 * Back key-down and settles. The flag extra reaches MainActivity inside the intent the splash
 * passes on, so that order of steps is what both tests depend on.
 */
package com.melsavio.phoenix_one.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.activities.SplashActivity;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.phoenix_one.PhoenixUi;
import com.melsavio.phoenix_one.item.FileHomeRoot;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Phoenix OS launcher starts the program on its home or on the share folder
 * (from_phoenix_one_launcher_flag); Back at that root closes the program.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherFlagTest {

    /** Launches the program as the Phoenix OS launcher does: its launcher intent with the flag. */
    private static MainActivity launch(String flag, Uri view) {
        // The device mode is set before either activity is built, so both are created under it.
        AppRunner.setDevice("phoenixone");
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("from_phoenix_one_launcher_flag", flag);
        if (view != null) {
            // A VIEW action with a folder uri asks the program to open that folder, which the
            // share test uses.
            intent.setAction(Intent.ACTION_VIEW).setData(view);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        AppRunner.settle();
        // Robolectric does not start the next activity by itself; the splash's started intent,
        // extras included, is taken from its shadow and built here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        AppRunner.settle();
        return main;
    }

    private static void back(MainActivity main) {
        // onKeyDown is called on the activity directly rather than dispatched through the window.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRunner.settle();
    }

    @Test
    public void backOnTheHomeTheLauncherOpenedClosesTheProgram() {
        MainActivity main = launch("flag_filemanager_home", null);
        PhoenixUi.waitUntil(() -> main.getSecondaryPanel().getCurrentNode() instanceof FileHomeRoot);
        PhoenixUi.tapHome(main, "Internal storage");
        PhoenixUi.waitFor(main, "Internal storage");

        // The first Back leaves Internal storage for the home root and the activity stays; the
        // second, at the home the launcher opened, finishes it.
        back(main);
        PhoenixUi.waitUntil(() -> main.getSecondaryPanel().getCurrentNode() instanceof FileHomeRoot);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theShareFolderTheLauncherOpensClosesOnBack() {
        new File(StoragePaths.WifiShareDir).mkdirs();
        // The folder is made first so the VIEW uri names an existing directory.
        MainActivity main = launch("flag_filemanager_share", Uri.fromFile(new File(StoragePaths.WifiShareDir)));
        PhoenixUi.waitUntil(() -> main.getSecondaryPanel().isSplitView() && main.getPrimaryPanel().isLoaded());

        back(main);
        // One Back on the share folder finishes the program, with no stop at home first.
        assertTrue(main.isFinishing());
    }
}
