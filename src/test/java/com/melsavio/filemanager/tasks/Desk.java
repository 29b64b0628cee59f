package com.melsavio.filemanager.tasks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * The program in classical mode, driven as a user does: the sidebar, clicks and right clicks on
 * the file list, its popup menu, keys, and the buttons of the dialogs that open.
 */
public class Desk {
    public final MainActivity main;

    private Desk(MainActivity main) {
        this.main = main;
    }

    /**
     * Empties the storage, the clipboard and the undo history and puts the sidebar back on My
     * computer, as a new process has them: they outlive a test (the storage root is the first
     * test's, fixed in StoragePaths).
     */
    public static void reset() {
        com.melsavio.filemanager.navigation.NavigationState.getInstance().setCurrentRoot("#");
        deleteUnder(new File(StoragePaths.ExternalRoot));
        File bin = new File(StoragePaths.RecycleDir);
        deleteUnder(bin);
        bin.delete();
        com.melsavio.filemanager.model.Clipboard.clear();
        try {
            // The task list keeps the context of the application it began with.
            java.lang.reflect.Field tasks = TaskManager.class.getDeclaredField("instance");
            tasks.setAccessible(true);
            tasks.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        com.melsavio.filemanager.undo.UndoManager.clearHistory();
    }

    private static void deleteUnder(File folder) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                deleteUnder(file);
            }
            file.delete();
        }
    }

    /** Writes a file under the storage root. */
    public static File write(String path, String text) throws java.io.IOException {
        return write(storage(path), text);
    }

    public static File write(File file, String text) throws java.io.IOException {
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return file;
    }

    /** The text of a file, or null when it cannot be read. */
    public static String read(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** A file under the storage root the program lists as "Internal storage". */
    public static File storage(String path) {
        return new File(StoragePaths.ExternalRoot, path);
    }

    /** Starts the program and opens a folder under "Internal storage" by its names. */
    public static Desk open(String... folders) {
        return openIn("classical", folders);
    }

    /** The same in another mode of the classical screen ("desktop": Phoenix OS on a desktop). */
    public static Desk openIn(String mode, String... folders) {
        Desk desk = new Desk(AppRunner.start(mode));
        desk.tap(desk.text("Internal storage"));
        for (String folder : folders) {
            desk.enter(folder);
        }
        return desk;
    }

    /** Selects the folder and presses Enter. */
    public void enter(String folder) {
        select(folder);
        key(KeyEvent.KEYCODE_ENTER, 0);
        waitFor("the folder " + folder, () -> screen().getCurrentNode().getPath().endsWith("/" + folder));
    }

    private com.melsavio.filemanager.fragments.ClassicalFragment screen() {
        return (com.melsavio.filemanager.fragments.ClassicalFragment) main.getCurrentFragment();
    }

    private boolean selected(String name) {
        for (com.melsavio.filemanager.core.FileSystemObject node : screen().currentFragment.getSelectedNodes()) {
            if (name.equals(node.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clicks the first name and control-clicks the others; a click the list missed while it
     * reloaded is made again.
     */
    public void select(String... names) {
        for (int i = 0; i < names.length; i++) {
            for (int attempt = 0; attempt < 3; attempt++) {
                press(listed(names[i]), i == 0 ? 0 : KeyEvent.META_CTRL_ON, 0);
                AppRunner.settle();
                if (selected(names[i])) {
                    break;
                }
            }
        }
    }

    /** Right-clicks the first name (or the empty list) and picks the popup entry with this title. */
    public void menu(String name, String entry) {
        AbsListView list = list();
        float x = 1, y = list.getHeight() - 1;
        if (name != null) {
            int[] at = new int[2], listAt = new int[2];
            listed(name).getLocationInWindow(at);
            list.getLocationInWindow(listAt);
            x = at[0] - listAt[0] + 2;
            y = at[1] - listAt[1] + 2;
        }
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x, y, 0, MotionEvent.BUTTON_SECONDARY));
        list.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, x, y, 0, 0));
        AppRunner.settle();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        ListView items = popup.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getChildAt(i), i, i);
                AppRunner.settle();
                return;
            }
        }
        throw new AssertionError("no \"" + entry + "\" in the menu");
    }

    /**
     * Holds the mouse on the first name until the drag starts, and drops what the drag carries on
     * the second name as the window manager hands a drop to the window.
     */
    public void drag(String name, String onto) {
        View item = listed(name);
        int[] at = new int[2];
        item.getLocationInWindow(at);
        float x = at[0] + 2, y = at[1] + 2;
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x, y, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        android.content.ClipData clip = org.robolectric.shadows.ShadowWindowManagerGlobal.getLastDragClipData();
        if (clip == null) {
            throw new AssertionError("no drag started from " + name);
        }
        listed(onto).getLocationInWindow(at);
        View window = main.getWindow().getDecorView();
        int[] actions = {android.view.DragEvent.ACTION_DRAG_STARTED, android.view.DragEvent.ACTION_DRAG_LOCATION,
                android.view.DragEvent.ACTION_DROP, android.view.DragEvent.ACTION_DRAG_ENDED};
        for (int action : actions) {
            window.dispatchDragEvent(org.robolectric.shadows.DragEventBuilder.newBuilder().setAction(action)
                    .setX(at[0] + 2).setY(at[1] + 2).setClipDescription(clip.getDescription())
                    .setClipData(action == android.view.DragEvent.ACTION_DROP ? clip : null)
                    .setResult(true).build());
        }
        main.dispatchTouchEvent(event(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0, 0));
        AppRunner.settle();
    }

    /** A key with control (or other meta state) pressed, sent to the file list. */
    public void key(int keyCode, int meta) {
        long t = SystemClock.uptimeMillis();
        list().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        list().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, keyCode, 0, meta));
        AppRunner.settle();
    }

    /** Types a name into the list's name field open for editing and ends it as Done does. */
    public void typeAndDone(String text) {
        View edit = first(list(), v -> v.getId() == com.melsavio.filemanager.phoenixos.R.id.name_edit);
        if (edit == null) {
            throw new AssertionError("no name is open for editing:\n" + AppRunner.viewTree(main));
        }
        ((android.widget.EditText) edit).setText(text);
        ((android.widget.EditText) edit).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        AppRunner.settle();
    }

    /** The names the file list shows. */
    public List<String> names() {
        List<String> names = new ArrayList<>();
        AbsListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), names);
        }
        return names;
    }

    private static void collect(View view, List<String> names) {
        if (view.getId() == com.melsavio.filemanager.phoenixos.R.id.name && view instanceof TextView
                && view.getVisibility() == View.VISIBLE) {
            names.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    /** The file list on screen. */
    public AbsListView list() {
        AbsListView found = (AbsListView) first(main.getWindow().getDecorView(), v -> v instanceof AbsListView
                && v.getId() == com.melsavio.filemanager.phoenixos.R.id.node_list && onScreen(v));
        if (found == null) {
            throw new AssertionError("no file list on screen:\n" + AppRunner.viewTree(main));
        }
        return found;
    }

    /**
     * Runs the services the program started, as the system does, and returns the last one of
     * this class.
     */
    @SuppressWarnings("unchecked")
    public static <T extends android.app.Service> T runServices(Class<T> wanted) {
        T last = null;
        android.content.Intent intent;
        while ((intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>)
                        Class.forName(intent.getComponent().getClassName());
                android.app.Service service = org.robolectric.Robolectric.buildService(type, intent).create()
                        .startCommand(0, 1).get();
                if (wanted.isInstance(service)) {
                    last = (T) service;
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        AppRunner.settle();
        return last;
    }

    /** Runs the main looper until the condition holds, while the tasks' threads work. */
    public static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        AppRunner.settle();
    }

    /** The last showing dialog with a view that shows this text, or null. */
    public static Dialog dialogWith(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && find(shown.get(i).getWindow().getDecorView(), text) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Whether any dialog shown so far, open or closed, showed a text that starts so. */
    public static boolean shown(String start) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (Desk.texts(d.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(start))) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the button that shows this text in the last showing dialog that has one. */
    public static void click(String text) {
        waitFor("a dialog with \"" + text + "\"", () -> dialogWith(text) != null);
        View decor = dialogWith(text).getWindow().getDecorView();
        View button = first(decor, v -> v.isClickable() && shows(v, text));
        (button != null ? button : find(decor, text)).performClick();
        AppRunner.settle();
    }

    /** Types into the field with this id of the last showing dialog that has it. */
    public static void fill(int id, String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View field = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (field != null && field.isShown()) {
                ((TextView) field).setText(text);
                return;
            }
        }
        throw new AssertionError("no such field shows");
    }

    /** The texts a view shows, its own and its children's. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The name of an entry of the file list. */
    public View listed(String name) {
        // the list of a folder just opened fills in the background
        for (long end = System.currentTimeMillis() + 15000; find(list(), name) == null
                && System.currentTimeMillis() < end; ) {
            AppRunner.settle();
        }
        View found = find(list(), name);
        if (found == null) {
            throw new AssertionError("no \"" + name + "\" in the list: " + names());
        }
        return found;
    }

    public View text(String text) {
        View found = find(main.getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" on screen:\n" + AppRunner.viewTree(main));
        }
        return found;
    }

    public static View find(View view, String text) {
        return first(view, v -> shows(v, text) && onScreen(v));
    }

    private static boolean shows(View v, String text) {
        return v instanceof TextView && text.equals(((TextView) v).getText().toString());
    }

    /** The first visible view of the tree, in drawing order, that matches. */
    private static View first(View view, java.util.function.Predicate<View> matches) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (matches.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View f = first(((ViewGroup) view).getChildAt(i), matches);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static boolean onScreen(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[0] >= 0 && at[0] < v.getRootView().getWidth() && at[1] >= 0 && at[1] < v.getRootView().getHeight();
    }

    public void tap(View v) {
        press(v, 0, 0);
        AppRunner.settle();
    }

    private void press(View v, int meta, int buttons) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x, y, meta, buttons));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        main.dispatchTouchEvent(event(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, meta, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private static MotionEvent event(long down, long t, int action, float x, float y, int meta, int buttons) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[0].toolType = buttons != 0 ? MotionEvent.TOOL_TYPE_MOUSE : MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = x;
        coords[0].y = y;
        coords[0].pressure = 1;
        coords[0].size = 1;
        return MotionEvent.obtain(down, t, action, 1, props, coords, meta, buttons, 1, 1, 0, 0,
                buttons != 0 ? InputDevice.SOURCE_MOUSE : InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
