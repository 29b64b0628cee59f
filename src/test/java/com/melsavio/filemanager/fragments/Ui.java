package com.melsavio.filemanager.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.filemanager.AppRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What a user does in a test: finds a text on the screen (the newest window first: menus and
 * dialogs lie on top) and touches it, clicks it with the mouse, or types on the keyboard.
 */
public class Ui {
    public final Activity activity;

    public Ui(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the program in the mode (AppRunner.start) and, as a user does, answers the
     * question it asks on its first start (a desktop shortcut) with "No, thanks".
     */
    public static Ui start(String mode) {
        return new Ui(AppRunner.start(mode)).firstRunAnswered();
    }

    public Ui firstRunAnswered() {
        if (shows("No, thanks")) {
            tap("No, thanks");
        }
        return this;
    }

    /** The windows of the activity (its own, its dialogs and menus), the newest first. */
    @SuppressWarnings("unchecked")
    public List<View> windows() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = new ArrayList<>();
            for (View root : (List<View>) views.get(global)) {
                if (owner(root) == activity) {
                    roots.add(0, root);
                }
            }
            return roots;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Activity owner(View root) {
        android.content.Context context = root.getContext();
        try {
            Field window = root.getClass().getDeclaredField("mWindow");
            window.setAccessible(true);
            context = ((android.view.Window) window.get(root)).getContext();
        } catch (ReflectiveOperationException e) {
            // a popup's root: its context is the one of the view it hangs from
        }
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The view on screen that shows this text. */
    public View text(String text) {
        View found = find(text);
        if (found == null) {
            StringBuilder screen = new StringBuilder();
            for (View root : windows()) {
                screen.append(AppRunner.viewTree(activity)).append("----\n");
                break;
            }
            throw new AssertionError("no \"" + text + "\" on screen:\n" + screen);
        }
        return found;
    }

    public View find(String text) {
        for (View root : windows()) {
            if (root.isShown()) {
                View found = find(root, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the n-th view (from 0, in the order of the screen) that shows this text. */
    public void tap(String text, int n) {
        tap(text(text, n));
    }

    /** The n-th view (from 0, in the order of the screen) that shows this text. */
    public View text(String text, int n) {
        List<View> all = new ArrayList<>();
        for (View root : windows()) {
            if (root.isShown()) {
                collect(root, text, all);
            }
        }
        if (all.size() <= n) {
            throw new AssertionError("no " + n + ". \"" + text + "\" on screen:\n" + AppRunner.viewTree(activity));
        }
        return all.get(n);
    }

    private static void collect(View view, String text, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, out);
            }
        }
    }

    /** The text field of the newest window. */
    public android.widget.EditText dialogInput() {
        List<View> fields = new ArrayList<>();
        collectFields(windows().get(0), fields);
        return (android.widget.EditText) fields.get(0);
    }

    private static void collectFields(View view, List<View> out) {
        if (view instanceof android.widget.EditText && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectFields(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The view of this id in the activity's window. */
    public View view(int id) {
        return activity.findViewById(id);
    }

    /** Whether the first text lies above the second one on screen. */
    public boolean above(String upper, String lower) {
        int[] a = new int[2], b = new int[2];
        text(upper).getLocationInWindow(a);
        text(lower).getLocationInWindow(b);
        return a[1] < b[1];
    }

    /** Whether the row (or tile) that shows this text is selected. */
    public boolean selected(String text) {
        View row = text(text);
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        return row.isActivated();
    }

    /** Types the text into the field and presses the key that sends it. */
    public void type(android.widget.EditText field, String text) {
        field.setText(text);
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        AppRunner.settle();
    }

    /** The list or grid that shows this text. */
    public android.widget.AdapterView<?> listOf(String text) {
        for (android.view.ViewParent p = text(text).getParent(); p != null; p = p.getParent()) {
            if (p instanceof android.widget.AdapterView) {
                return (android.widget.AdapterView<?>) p;
            }
        }
        throw new AssertionError("\"" + text + "\" is in no list");
    }

    /** Whether the text shows once the work in the background has had time to end. */
    public boolean showsSoon(String text) {
        for (int i = 0; i < 20 && !shows(text); i++) {
            AppRunner.settle();
        }
        return shows(text);
    }

    public boolean shows(String text) {
        return find(text) != null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            View root = view.getRootView();
            if (at[0] >= 0 && at[0] < root.getWidth() && at[1] >= 0 && at[1] < root.getHeight()) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View f = find(((ViewGroup) view).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A touch on the middle of the view, then the program settles. */
    public void tap(View v) {
        press(v, 0, 0);
        AppRunner.settle();
    }

    public void tap(String text) {
        tap(text(text));
    }

    public void doubleTap(View v) {
        press(v, 0, 0);
        press(v, 0, 0);
        AppRunner.settle();
    }

    public void doubleTap(String text) {
        doubleTap(text(text));
    }

    /** A click of the mouse's secondary button. */
    public void rightClick(View v) {
        press(v, MotionEvent.BUTTON_SECONDARY, 0);
        AppRunner.settle();
    }

    /** A click with control held. */
    public void ctrlClick(View v) {
        press(v, 0, KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON);
        AppRunner.settle();
    }

    /** A touch held on the view as long as a long press takes. */
    public void longPress(View v) {
        press(v, 0, 0, 700);
        AppRunner.settle();
    }

    private void press(View v, int buttons, int meta) {
        press(v, buttons, meta, 20);
    }

    private void press(View v, int buttons, int meta, int hold) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties()};
        pp[0].toolType = buttons == 0 ? MotionEvent.TOOL_TYPE_FINGER : MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords()};
        pc[0].x = at[0] + v.getWidth() / 2f;
        pc[0].y = at[1] + v.getHeight() / 2f;
        int source = buttons == 0 ? InputDevice.SOURCE_TOUCHSCREEN : InputDevice.SOURCE_MOUSE;
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, pp, pc, meta, buttons,
                1, 1, 0, 0, source, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, pp,
                pc, meta, 0, 1, 1, 0, 0, source, 0));
        // a list performs its click once the pressed state is over (125 ms here)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    /** A key pressed and released on the focused view of the newest window, with modifiers. */
    public void key(int keyCode, int meta) {
        View root = windows().get(0);
        long t = SystemClock.uptimeMillis();
        root.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0, meta,
                -1, 0, 0, InputDevice.SOURCE_KEYBOARD));
        root.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, keyCode, 0, meta,
                -1, 0, 0, InputDevice.SOURCE_KEYBOARD));
        AppRunner.settle();
    }

    public void key(int keyCode) {
        key(keyCode, 0);
    }
}
