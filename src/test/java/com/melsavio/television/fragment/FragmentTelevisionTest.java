/*
 * Drives the television mode of MainActivity, started by AppRunner with "tv". installApp registers
 * fake launchable apps in Robolectric's package manager; homeTiles and grid read the labels shown;
 * openHomeTile, tap and press feed in clicks, touches and keys. Each helper settles the looper
 * after its input so the assertions see the result. Apps must be installed before start so that
 * they are in the first listing. The tests cover the Installed apps tile, D-pad navigation with
 * uninstall, and the about and mode-switch buttons of the TV bar.
 */
package com.melsavio.television.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.television.activity.TVAboutActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The television mode (4): its home tiles, the app pages and the TV bar, worked with the D-pad.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentTelevisionTest {

    /** Installs a launchable app whose label is its name. */
    private static void installApp(String name) {
        // The package is "org.example." plus the lower-cased name, and the class is the name.
        // "Player" becomes org.example.player/Player, which later assertions rely on.
        ComponentName app = new ComponentName("org.example." + name.toLowerCase(), name);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        // ACTION_MAIN with the leanback launcher category is the pair a TV launcher query matches.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        pm.addIntentFilterForActivity(app, filter);
    }

    private static List<String> homeTiles(MainActivity main) {
        ViewGroup tiles = (ViewGroup) main.findViewById(R.id.television_home_tiles);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            // A tile may carry any of three label views. Each visible one adds its text, so the
            // list follows tile order.
            for (int id : new int[]{R.id.tv_three_item_label, R.id.tv_home_category_label, R.id.tv_three_item_label_without_num}) {
                TextView label = (TextView) tiles.getChildAt(i).findViewById(id);
                if (label != null && label.getVisibility() == View.VISIBLE) {
                    labels.add(label.getText().toString());
                }
            }
        }
        return labels;
    }

    private static void openHomeTile(MainActivity main, int index) {
        ViewGroup tiles = (ViewGroup) main.findViewById(R.id.television_home_tiles);
        ((ViewGroup) tiles.getChildAt(index)).getChildAt(0).performClick();
        AppRunner.settle();
    }

    /** The labels of the content grid, in order. */
    private static List<String> grid(MainActivity main) {
        ViewGroup recycler = (ViewGroup) main.findViewById(R.id.content_recycler);
        List<String> labels = new ArrayList<>();
        // Only the attached children are read, and rows without name_text are skipped. Items not
        // laid out are absent.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView name = (TextView) recycler.getChildAt(i).findViewById(R.id.name_text);
            if (name != null) {
                labels.add(name.getText().toString());
            }
        }
        return labels;
    }

    private static void tap(View view) {
        View recycler = (View) view.getParent();
        // getLeft and getTop are relative to the parent, so the centre is in the recycler's
        // coordinates, where the events are dispatched. For example, left 200 and width 100 give x
        // = 250.
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.settle();
    }

    private static void press(MainActivity main, int keyCode) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        AppRunner.settle();
    }

    @Test
    public void homeTilesLeadToTheAppsPageWhoseTilesStartTheirApps() {
        installApp("Player");
        installApp("Browser");
        MainActivity main = AppRunner.start("tv");

        // Seven tiles, so index 6 below is "Installed apps".
        assertEquals(Arrays.asList("Pictures", "Music", "Documents", "Apps", "Internal storage", "Personal space",
                "Installed apps"), homeTiles(main));

        openHomeTile(main, 6);
        assertEquals("Installed apps", ((TextView) main.findViewById(R.id.phone_second_page_label)).getText().toString());
        // The grid lists Browser before Player although Player was installed first, so the names
        // come sorted.
        assertEquals(Arrays.asList("Browser", "Player"), grid(main));
        // Child 1 is Player, and its tap must start exactly that component.
        tap(((ViewGroup) main.findViewById(R.id.content_recycler)).getChildAt(1));
        assertEquals(new ComponentName("org.example.player", "Player"), shadowOf(main).getNextStartedActivity().getComponent());

        press(main, KeyEvent.KEYCODE_BACK);
        // Back from the apps page brings the television home into view again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.television_home).getVisibility());
    }

    @Test
    public void theDpadWalksTheAppGridAndDelUninstallsTheAppInFocus() {
        for (String name : new String[]{"A1", "A2", "A3", "A4", "A5", "A6", "A7", "A8"}) {
            installApp(name);
        }
        // A television has no touch screen.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        MainActivity main = AppRunner.start("tv");
        openHomeTile(main, 6);
        // Focus is put in the grid so that the D-pad keys start from its first tile.
        main.findViewById(R.id.content_recycler).requestFocus();

        // Six tiles a row, the focus on the first: right, then down lands on the eighth; down
        // again finds no tile and stays.
        press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(main, KeyEvent.KEYCODE_DPAD_DOWN);
        press(main, KeyEvent.KEYCODE_DPAD_DOWN);
        // Del on the focused A8 starts an ACTION_DELETE intent for its package. The app only asks,
        // so the test removes the package itself below.
        press(main, KeyEvent.KEYCODE_FORWARD_DEL);
        Intent uninstall = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:org.example.a8"), uninstall.getData());

        // Once it is gone, the page lists the apps again.
        shadowOf(main.getPackageManager()).removeActivity(new ComponentName("org.example.a8", "A8"));
        shadowOf(main.getPackageManager()).removePackage("org.example.a8");
        // The removal broadcast is what makes the page list the apps again.
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.a8")));
        List<String> apps = Arrays.asList("A1", "A2", "A3", "A4", "A5", "A6", "A7");
        // The relisting comes after several looper rounds. Up to 50 settles are tried, and the
        // assert then shows the difference if it never matched.
        for (int i = 0; i < 50 && !apps.equals(grid(main)); i++) {
            AppRunner.settle();
        }
        assertEquals(apps, grid(main));
    }

    @Test
    public void theTvBarOpensTheAboutScreenAndSwitchesToTheClassicView() {
        MainActivity main = AppRunner.start("tv");

        main.findViewById(R.id.tv_home_infomation).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(TVAboutActivity.class.getName(), about.getComponent().getClassName());
        // The about screen is built from the intent it was started with, to check that its version
        // text starts with "Version".
        TVAboutActivity screen = Robolectric.buildActivity(TVAboutActivity.class, about).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.tv_about_version)).getText().toString().startsWith("Version"));

        // The mode switch of the TV bar makes the classic fragment current, as type 1.
        main.findViewById(R.id.tv_home_mode_switch).performClick();
        AppRunner.settle();
        assertEquals(1, main.fragmentSwitcher.getCurrentType());
        assertTrue(main.getCurrentFragment() instanceof ClassicalFragment);
    }
}
