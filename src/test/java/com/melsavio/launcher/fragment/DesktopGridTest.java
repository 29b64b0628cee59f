package com.melsavio.launcher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.graphics.Point;
import android.view.DragEvent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.SurfaceControl;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.errors.AlertInfo;
import com.melsavio.filemanager.misc.CalendarIcons;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.receivers.ReceiverShutDown;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.launcher.Launcher;
import com.melsavio.launcher.db.DesktopItemStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The desktop of the launcher (mode 2) on a Phoenix OS desktop: its grid, drag and drop and
 * opening its items.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopGridTest {
    private ActivityController<Launcher> controller;
    private DesktopGridFragment grid;

    /** The desktop folder and the store's database handle outlive a test: each starts anew. */
    @Before
    public void emptyDesktop() {
        deleteChildren(new File(StoragePaths.DesktopDir));
        Object store = ReflectionHelpers.getStaticField(DesktopItemStore.class, "instance");
        if (store != null) {
            ((SQLiteDatabase) ReflectionHelpers.getField(store, "database")).close();
        }
        ReflectionHelpers.setStaticField(DesktopItemStore.class, "instance", null);
    }

    /** A launcher left running would keep watching the desktop folder of the next test. */
    @After
    public void closeLauncher() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteChildren(children[i]);
            children[i].delete();
        }
    }

    private static File desktopFile(String name) throws IOException {
        File file = new File(StoragePaths.DesktopDir, name);
        file.getParentFile().mkdirs();
        if (name.contains(".")) {
            file.createNewFile();
        } else {
            file.mkdirs();
        }
        return file;
    }

    /** Starts the launcher and waits until the desktop shows the items named. */
    private void start(String... shown) throws Exception {
        AppRunner.setDevice("desktop");
        controller = Robolectric.buildActivity(Launcher.class).setup();
        AppRunner.settle();
        grid = ((LauncherFragment) controller.get().getCurrentFragment()).gridPageFragment;
        for (String name : shown) {
            waitFor(name);
        }
    }

    private View tile(String name) {
        for (int i = 0; i < grid.gridLayout.getChildCount(); i++) {
            View child = grid.gridLayout.getChildAt(i);
            TextView label = (TextView) child.findViewById(R.id.name);
            if (label != null && name.contentEquals(label.getText())) {
                return child;
            }
        }
        return null;
    }

    /** The cell (row, column) a tile is drawn in. */
    private Point cellOf(String name) {
        View view = tile(name);
        assertNotNull(name + " is not on the desktop", view);
        return new Point(view.getTop() / grid.getCellWidth(), view.getLeft() / grid.getCellHeight());
    }

    /** Selects the icon with a click and opens it with Enter. */
    private void open(String name) {
        tile(name).performClick();
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void itemsKeepTheirCellsPerOrientation() throws Exception {
        desktopFile("a.txt");
        File b = desktopFile("b.txt");
        DesktopItemStore.getInstance(RuntimeEnvironment.getApplication()).insertItem(b.getPath(), 2, 3, false);
        start("a.txt", "b.txt");
        assertEquals(new Point(2, 3), cellOf("b.txt"));
        assertEquals(new Point(0, 0), cellOf("a.txt"));

        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port-mdpi");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        AppRunner.settle();
        // Portrait has cells of its own: both fill the first column.
        assertEquals(new HashSet<>(Arrays.asList(new Point(0, 0), new Point(1, 0))),
                new HashSet<>(Arrays.asList(cellOf("a.txt"), cellOf("b.txt"))));

        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        AppRunner.settle();
        assertEquals(new Point(2, 3), cellOf("b.txt"));
    }

    @Test
    public void aRenamedItemKeepsItsCell() throws Exception {
        File b = desktopFile("b.txt");
        File folder = desktopFile("Folder");
        desktopFile("Folder/inside.png");
        DesktopItemStore.getInstance(RuntimeEnvironment.getApplication()).insertItem(b.getPath(), 2, 3, false);
        DesktopItemStore.getInstance(RuntimeEnvironment.getApplication()).insertItem(folder.getPath(), 0, 0, false);
        start("b.txt", "Folder");

        tile("b.txt").performClick();
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F2));
        AppRunner.settle();
        EditText name = (EditText) tile("b.txt").findViewById(R.id.name_edit);
        name.setText("c.txt");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("c.txt");
        assertEquals(new Point(2, 3), cellOf("c.txt"));

        // A rename inside a folder opened from the desktop leaves the desktop's cells alone.
        open("Folder");
        waitFor("inside.png");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tile("inside.png").performClick();
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F2));
        AppRunner.settle();
        name = (EditText) tile("inside.png").findViewById(R.id.name_edit);
        name.setText("outside.png");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("outside.png");
        assertEquals(folder.getPath(), DesktopItemStore.getInstance(RuntimeEnvironment.getApplication()).findPathAt(0, 0, false));
    }

    private static DragEvent dragEvent(int action, int x, int y, Object localState, String path) throws Exception {
        ClipData clip = new ClipData("FILEMANAGER_DRAG_NODE_ITEM", new String[]{"text/plain"}, new ClipData.Item(path));
        return ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain",
                ClassParameter.from(int.class, action), ClassParameter.from(float.class, (float) x),
                ClassParameter.from(float.class, (float) y), ClassParameter.from(float.class, 0f),
                ClassParameter.from(float.class, 0f), ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, localState), ClassParameter.from(ClipDescription.class, clip.getDescription()),
                ClassParameter.from(ClipData.class, clip), ClassParameter.from(SurfaceControl.class, null),
                ClassParameter.from(Class.forName("com.android.internal.view.IDragAndDropPermissions"), null),
                ClassParameter.from(boolean.class, false));
    }

    /** Drops on the centre of a cell. */
    private void drop(int row, int column, Object localState, String path) throws Exception {
        int x = column * grid.getCellHeight() + grid.getCellHeight() / 2;
        int y = row * grid.getCellWidth() + grid.getCellWidth() / 2;
        grid.gridLayout.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, x, y, localState, path));
        grid.gridLayout.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, x, y, localState, path));
        grid.gridLayout.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, x, y, localState, path));
    }

    /** Runs the looper until the desktop shows the item (folders are listed on a worker thread). */
    private void waitFor(String name) throws Exception {
        waitFor(name, true);
    }

    private void waitFor(String name, boolean shown) throws Exception {
        for (int i = 0; i < 50 && (tile(name) == null) == shown; i++) {
            Thread.sleep(100);
            AppRunner.settle();
        }
    }

    @Test
    public void dragMovesAnItemAndADropFromOutsideLandsInItsCell() throws Exception {
        StoragePaths.sdCardReady = false;
        desktopFile("a.txt");
        File outside = new File(StoragePaths.DownloadDir, "photo.png");
        outside.getParentFile().mkdirs();
        outside.createNewFile();
        start("a.txt");

        // A long press on the icon picks it up; the drop puts it in the empty cell.
        View icon = tile("a.txt");
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.performLongClick();
        drop(3, 4, new Object(), new File(StoragePaths.DesktopDir, "a.txt").getPath());
        AppRunner.settle();
        assertEquals(new Point(3, 4), cellOf("a.txt"));

        // A file dragged from another window is pasted into the desktop folder, in the cell it was
        // dropped on.
        drop(5, 6, null, outside.getPath());
        waitFor("photo.png");
        assertEquals(new Point(5, 6), cellOf("photo.png"));
    }

    private static void installApp(String packageName) {
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(app, filter);
    }

    @Test
    public void openingAnItemIsBlockedForASecondAfterwards() throws Exception {
        desktopFile("photo.png");
        desktopFile("notes.txt");
        desktopFile("Folder");
        desktopFile("Folder/inside.png");
        installApp("org.example.player");
        PreferenceUtils.putStringSet(RuntimeEnvironment.getApplication(), "SHORT_LIST",
                new HashSet<>(Collections.singleton("org.example.player")));
        start("photo.png", "notes.txt", "Folder", appLabel("org.example.player"));
        ShadowActivity launcher = shadowOf(controller.get());

        open("photo.png");
        Intent view = launcher.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        open("photo.png");
        assertNull(launcher.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        open("photo.png");
        assertEquals(Intent.ACTION_VIEW, launcher.getNextStartedActivity().getAction());

        // Text goes to the text editor on the desktop; an app shortcut starts its app.
        open("notes.txt");
        assertEquals("com.melsavio.texteditor", launcher.getNextStartedActivity().getComponent().getPackageName());
        open(RuntimeEnvironment.getApplication().getPackageManager().getApplicationLabel(
                RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo("org.example.player", 0)).toString());
        assertEquals("org.example.player.Main", launcher.getNextStartedActivity().getComponent().getClassName());

        // A folder opens in place.
        open("Folder");
        AppRunner.settle();
        assertNotNull(tile("inside.png"));
        assertNull(tile("photo.png"));
    }

    @Test
    public void aGameToDownloadOpensTheRecommendingAppOverWifi() throws Exception {
        desktopFile("needdownload_symbolic##com.tencent.tmgp.sgame");
        PreferenceUtils.putStringSet(RuntimeEnvironment.getApplication(), "SHORT_NEEDDOWNLOAD_LIST",
                new HashSet<>(Collections.singleton("com.tencent.tmgp.sgame")));
        installApp("com.melsavio.recommendedapp");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        start("Honor of Kings");

        open("Honor of Kings");
        Intent recommended = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.melsavio.recommendedapp", recommended.getComponent().getPackageName());
        assertEquals("com.tencent.tmgp.sgame", recommended.getStringExtra("pakName"));
    }

    private void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        AppRunner.settle();
    }

    private static String appLabel(String packageName) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
    }

    @Test
    public void theDesktopFollowsShortcutsPackagesAndItsFolder() throws Exception {
        installApp("org.example.player");
        installApp("org.example.notes");
        start();
        String player = appLabel("org.example.player");

        // The shortcuts preinstalled with the system are put on the desktop on the launcher's
        // word.
        PreferenceUtils.putStringSet(RuntimeEnvironment.getApplication(), "SHORT_LIST",
                new HashSet<>(Collections.singleton("org.example.notes")));
        broadcast(new Intent("Laucher.broadcast.action.ADDPRESHORTCUT"));
        waitFor(appLabel("org.example.notes"));
        assertEquals(new Point(0, 0), cellOf(appLabel("org.example.notes")));

        // The Phoenix OS launcher puts an app on the desktop where it was dropped (x is the
        // column, y the row).
        broadcast(new Intent("Laucher.broadcast.action.ADDAPPSHORTCUT").putExtra("pkgName", "org.example.player")
                .putExtra("point_x", 5 * grid.getCellHeight() + 1).putExtra("point_y", 2 * grid.getCellWidth() + 1));
        waitFor(player);
        assertEquals(new Point(2, 5), cellOf(player));

        // A file saved into the desktop folder shows up by itself.
        desktopFile("saved.txt");
        waitFor("saved.txt");
        assertNotNull(tile("saved.txt"));

        // A shortcut to one of its activities takes the place of the plain app entry.
        broadcast(new Intent("Laucher.broadcast.action.ADDAPPSHORTCUT").putExtra("pkgName", "org.example.player")
                .putExtra("className", "org.example.player.Main"));
        assertEquals(new HashSet<>(Arrays.asList("org.example.notes", "org.example.player:-:org.example.player.Main:!:0")),
                PreferenceUtils.getStringSet(RuntimeEnvironment.getApplication(), "SHORT_LIST"));

        // An uninstalled app leaves the desktop.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("org.example.player");
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.player")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(player, false);
        assertNull(tile(player));
        assertEquals(Collections.singleton("org.example.notes"), PreferenceUtils.getStringSet(RuntimeEnvironment.getApplication(), "SHORT_LIST"));
    }

    @Test
    public void aNewDayRedrawsTheCalendarShortcut() throws Exception {
        installApp(CalendarIcons.calendarPackage);
        PreferenceUtils.putStringSet(RuntimeEnvironment.getApplication(), "SHORT_LIST",
                new HashSet<>(Collections.singleton(CalendarIcons.calendarPackage)));
        start(appLabel(CalendarIcons.calendarPackage));
        View before = tile(appLabel(CalendarIcons.calendarPackage));

        broadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        View after = tile(appLabel(CalendarIcons.calendarPackage));
        assertNotNull(after);
        assertNotSame(before, after);
    }

    @Test
    public void noErrorDialogOnceTheDeviceShutsDown() throws Exception {
        start();
        try {
            broadcast(new Intent(Intent.ACTION_SHUTDOWN));
            LogUtils.showAlert(controller.get(), new AlertInfo("The file is gone", "Copy failed", 3));
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            ReceiverShutDown.isShuttingDown = false;
        }
    }

    /** The named row of a list, searched from a root view. */
    private static View row(View root, String name) {
        if (root instanceof TextView && name.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aFolderAddedToTheDesktopInTheFileManagerShowsOnTheLauncher() throws Exception {
        new File(StoragePaths.DownloadDir, "Holiday").mkdirs();
        MainActivity main = AppRunner.start("desktop");
        main.currentFragment.openFile(FileSystemObject.createFromPath(StoragePaths.DownloadDir), false);
        for (int i = 0; i < 50 && row(main.getWindow().getDecorView(), "Holiday") == null; i++) {
            Thread.sleep(100);
            AppRunner.settle();
        }

        // A right click on the folder opens its menu; "Add to desktop" links it on the desktop.
        View folder = row(main.getWindow().getDecorView(), "Holiday");
        View list = folder;
        while (!(list instanceof AbsListView)) {
            list = (View) list.getParent();
        }
        int[] at = new int[2];
        int[] listAt = new int[2];
        folder.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = at[0] - listAt[0] + 2;
        coords.y = at[1] - listAt[1] + 2;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1,
                new MotionEvent.PointerProperties[]{pointer}, new MotionEvent.PointerCoords[]{coords}, 0,
                MotionEvent.BUTTON_SECONDARY, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        AppRunner.settle();
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        View item = row(windows.get(windows.size() - 1), RuntimeEnvironment.getApplication().getString(R.string.add_to_desktop));
        ListView menu = (ListView) item.getParent();
        menu.performItemClick(item, menu.getPositionForView(item), 0);
        AppRunner.settle();

        assertTrue(Files.isSymbolicLink(new File(StoragePaths.DesktopDir, "Holiday").toPath()));
        start("Holiday");
        assertNotNull(tile("Holiday"));
    }
}
