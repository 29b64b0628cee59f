package com.melsavio.phone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListPopupWindow;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.activities.TaskActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.phone.core.PhoneHomePage;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * Drives phone mode as a user does: taps the views that show a text, picks popup menu items,
 * answers dialogs, and waits for the folder on show to be listed.
 */
public final class PhoneUi {

    private PhoneUi() {
    }

    /**
     * Starts the program on a phone, whose shared storage is mounted, and declines the
     * desktop-shortcut prompt it shows first.
     */
    public static MainActivity start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = AppRunner.start("phone");
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (prompt != null && prompt.isShowing()) {
            ((android.app.AlertDialog) prompt).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        waitUntil(() -> main.getSecondaryPanel().getCurrentNode() instanceof PhoneHomePage
                && main.getPrimaryPanel().isLoaded());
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

    /** Settles until the condition holds, for at most 30 s; the folders list on Rx io threads. */
    public static void waitUntil(Callable<Boolean> condition) {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            AppRunner.settle();
            runStarted();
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

    /**
     * Runs what the program asked the system to start: the task screen that runs a file task,
     * and the services (the media service that reports finished tasks).
     */
    @SuppressWarnings("unchecked")
    public static void runStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (intent != null && intent.getComponent() != null
                && TaskActivity.class.getName().equals(intent.getComponent().getClassName())) {
            Robolectric.buildActivity(TaskActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            AppRunner.settle();
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        AppRunner.settle();
    }

    /** A finger's tap on the visible view of the activity that shows the text. */
    public static void tap(Activity activity, String text) {
        View view = AppRunner.find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows \"" + text + "\"", view);
        AppRunner.tap(activity, view);
    }

    /** Clicks the view that shows the text in another window (a dialog), then settles. */
    public static void tapIn(View root, String text) {
        View view = AppRunner.find(root, text);
        assertNotNull("no view shows \"" + text + "\"", view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRunner.settle();
    }

    /** The first visible view under root that shows the text, or null. */
    public static View find(View root, String text) {
        return AppRunner.find(root, text);
    }

    /** Taps the view with the id, then settles. */
    public static void tapId(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        AppRunner.settle();
    }

    /** Opens a folder of the list on show by tapping it, and waits until it is listed. */
    public static void open(MainActivity main, String name) {
        waitUntil(() -> AppRunner.find(main.findViewById(R.id.content_recycler), name) != null);
        tap(main, name);
        waitUntil(() -> main.getSecondaryPanel().getCurrentNode() != null
                && name.equals(main.getSecondaryPanel().getCurrentNode().getName())
                && main.getPrimaryPanel().isLoaded());
    }

    /** Picks the item with the title in the popup menu on show. */
    public static void pick(String title) {
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertNotNull("no popup menu", popup);
        for (int i = 0; i < popup.getListView().getCount(); i++) {
            if (title.equals(String.valueOf(popup.getListView().getItemAtPosition(i)))) {
                popup.performItemClick(i);
                AppRunner.settle();
                return;
            }
        }
        fail("the menu has no item \"" + title + "\"");
    }

    /** The dialog on show. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** A finger held for a second on the row that shows the name: it is checked, the edit bar shows. */
    public static void longPress(Activity activity, String name) {
        View view = AppRunner.find(activity.getWindow().getDecorView(), name);
        assertNotNull("no row shows \"" + name + "\"", view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.settle();
    }
}
