package com.melsavio.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.activities.SplashActivity;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.launcher.Launcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Starts the program as a device does, in the UI mode a device state gives, and lets tests wait
 * for its background work, look at its views and take pictures of them.
 *
 * Modes (the device state DeviceUtils reads): "phone" (a small screen), "classical" (a screen of
 * at least 600 dp), "tv" (a television), "phoenixone" (ro.phoenix.os.branch = Phoenix.One),
 * "desktop" (Phoenix OS on a desktop: ro.phoenix.os.branch = Phoenix.Intel); "launcher" starts the
 * home screen of such a desktop.
 */
public class AppRunner {

    public static void setDevice(String mode) {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // A 32 GB disk with 12 GB free (Robolectric's StatFs reports 0 bytes for any path).
        ShadowStatFs.registerStats("/", 8 * 1024 * 1024, 3 * 1024 * 1024, 3 * 1024 * 1024);
        switch (mode) {
            case "classical":
                RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
                break;
            case "tv":
                RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-television-mdpi");
                break;
            case "phoenixone":
                ShadowSystemProperties.override("ro.phoenix.os.branch", "Phoenix.One");
                RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
                break;
            case "desktop":
                ShadowSystemProperties.override("ro.phoenix.os.branch", "Phoenix.Intel");
                RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
                break;
            default:
                RuntimeEnvironment.setQualifiers("w411dp-h731dp-port-mdpi");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Launches the launcher activity from the manifest's launcher intent and follows it to the
     * main screen.
     */
    public static MainActivity start(String mode) {
        if ("launcher".equals(mode)) {
            // the launcher mode is the home screen of a Phoenix OS desktop: the HOME intent
            setDevice("desktop");
            // a fresh device's desktop is empty: one folder and one file on it show the grid
            new File(StoragePaths.DesktopDir, "Projects").mkdirs();
            try {
                new File(StoragePaths.DesktopDir, "notes.txt").createNewFile();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            MainActivity launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
            settle();
            return launcher;
        }
        setDevice(mode);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, launch).setup();
        settle();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("the splash screen started nothing");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        return main;
    }

    /**
     * Runs the main looper and waits for the background executors until both are quiet.
     */
    public static void settle() {
        for (int round = 0; round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            boolean busy = false;
            if (FileManagerApplication.taskExecutor instanceof ThreadPoolExecutor) {
                busy = ((ThreadPoolExecutor) FileManagerApplication.taskExecutor).getActiveCount() > 0;
            }
            if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) {
                if (round > 5) {
                    return;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The visible views, one a line, indented by depth: class, id, text and bounds.
     */
    public static String viewTree(Activity activity) {
        StringBuilder out = new StringBuilder();
        dump(activity.getWindow().getDecorView(), 0, out);
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        out.append(" [").append(at[0]).append(',').append(at[1]).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append("]\n");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /**
     * The first visible view that shows this text, or null.
     */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A finger's tap at the middle of the view, through the activity, then settle().
     */
    public static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }
}
