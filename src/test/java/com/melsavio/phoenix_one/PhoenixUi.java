package com.melsavio.phoenix_one;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.phoenix_one.item.FileHomeRoot;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * Drives Phoenix One mode as a user does: a finger on the page on show (home, content or network
 * neighbourhood), popup menus and dialogs; and reads the rows and crumbs the pages show.
 */
public final class PhoenixUi {

    private PhoenixUi() {
    }

    /** Starts the program on a Phoenix One device and waits until its home page is listed. */
    public static MainActivity start() {
        MainActivity main = AppRunner.start("phoenixone");
        waitUntil(() -> main.getSecondaryPanel().getCurrentNode() instanceof FileHomeRoot);
        return main;
    }

    /** A folder under the device's storage, made with the given files in it. */
    public static File folder(String name, String... files) throws Exception {
        File dir = new File(StoragePaths.ExternalRoot, name);
        dir.mkdirs();
        for (String file : files) {
            new File(dir, file).createNewFile();
        }
        return dir;
    }

    /**
     * Settles until the condition holds; folders list on Rx io threads. The services the program
     * starts run meanwhile, as the system runs them (the media service reports finished tasks).
     */
    @SuppressWarnings("unchecked")
    public static void waitUntil(Callable<Boolean> condition) {
        for (int i = 0; i < 50; i++) {
            AppRunner.settle();
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                try {
                    Robolectric.buildService((Class<? extends Service>) Class.forName(started.getComponent().getClassName()),
                            started).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        fail("the screen never reached the state waited for");
    }

    /** A finger's tap on the view that shows the text under the root (a page of the pager). */
    public static void tap(MainActivity main, int root, String text) {
        View view = AppRunner.find(main.findViewById(root), text);
        assertNotNull("no view shows \"" + text + "\"", view);
        AppRunner.tap(main, view);
    }

    /** Clicks the view with the id (a button), then settles. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppRunner.settle();
    }

    /** Taps the view with the text on the home page. */
    public static void tapHome(MainActivity main, String text) {
        tap(main, R.id.fragment_file_manager_home_layout, text);
    }

    /** Taps the row or crumb with the text on the content page and waits until it is listed. */
    public static void open(MainActivity main, String name) {
        tap(main, R.id.phoenix_one_content_container, name);
        waitFor(main, name);
    }

    /** Waits until the folder of the name is on show and listed. */
    public static void waitFor(MainActivity main, String name) {
        waitUntil(() -> {
            FileSystemObject node = main.getSecondaryPanel().getCurrentNode();
            return node != null && name.equals(node.getName()) && main.getPrimaryPanel().isLoaded();
        });
    }

    /** A finger held for a second on the row that shows the name. */
    public static void longPress(MainActivity main, String name) {
        View view = AppRunner.find(main.findViewById(R.id.content_recycler), name);
        assertNotNull("no row shows \"" + name + "\"", view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        main.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.settle();
    }

    /** The titles of the popup menu on show. */
    public static List<String> menu() {
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertNotNull("no popup menu", popup);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popup.getListView().getCount(); i++) {
            titles.add(String.valueOf(popup.getListView().getItemAtPosition(i)));
        }
        return titles;
    }

    /** Picks the item with the title in the popup menu on show. */
    public static void pick(String title) {
        int index = menu().indexOf(title);
        if (index < 0) {
            fail("the menu has no item \"" + title + "\"");
        }
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(index);
        AppRunner.settle();
    }

    /** The dialog on show. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** The names the content list shows, top to bottom. */
    public static List<String> rows(MainActivity main) {
        return texts(main.findViewById(R.id.content_recycler), R.id.file_name, R.id.name_text);
    }

    /** The crumbs of the path bar, left to right. */
    public static List<String> crumbs(MainActivity main) {
        return texts(main.findViewById(R.id.phoenix_one_content_path_container), R.id.crumb_item_text);
    }

    /** The texts of the visible views with one of the ids under the root, in layout order. */
    public static List<String> texts(View root, int... ids) {
        assertNotNull(root);
        List<String> out = new ArrayList<>();
        collect(root, ids, out);
        return out;
    }

    private static void collect(View view, int[] ids, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int id : ids) {
            if (view.getId() == id && view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<View> children = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(group.getChildAt(i));
            }
            if (view instanceof RecyclerView) {
                children.sort((a, b) -> a.getTop() != b.getTop() ? a.getTop() - b.getTop() : a.getLeft() - b.getLeft());
            }
            for (View child : children) {
                collect(child, ids, out);
            }
        }
    }
}
