/*
 * Checks the desktop launcher's file view. install registers a fake package with the shadowed
 * package manager. The test seeds a file in the desktop folder, a SHORT_LIST preference of
 * shortcut packages (one installed, one not) and a SHORT_NEEDDOWNLOAD_LIST of packages still to
 * download. It then builds the Launcher activity, settles it and inspects the text dump of its
 * views.
 */
package com.melsavio.filemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.launcher.Launcher;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The desktop of Phoenix OS: its own files, the app shortcuts the user put there, and the games
 * still to download, each once.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultAppFolderTest {

    static void install(String packageName, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        // nonLocalizedLabel supplies the label "Notes" that the launcher is expected to show for
        // this package.
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void theDesktopShowsFilesShortcutsAndEachGameOnce() throws Exception {
        AppRunner.setDevice("desktop");
        Context context = RuntimeEnvironment.getApplication();
        new File(StoragePaths.DesktopDir).mkdirs();
        new File(StoragePaths.DesktopDir, "plan.txt").createNewFile();
        install("com.example.notes", "Notes");
        // com.example.removed is never installed. After launch it is expected to be dropped from
        // SHORT_LIST, as the last assertion checks.
        PreferenceUtils.putStringSet(context, "SHORT_LIST",
                new HashSet<>(Arrays.asList("com.example.notes", "com.example.removed")));
        PreferenceUtils.putStringSet(context, "SHORT_NEEDDOWNLOAD_LIST",
                new HashSet<>(Arrays.asList("com.tencent.tmgp.sgame")));

        // setup() drives the activity through create, start and resume before the dump is taken.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        AppRunner.settle();

        String views = AppRunner.viewTree(launcher);
        assertTrue(views, views.contains("\"plan.txt\""));
        assertTrue(views, views.contains("\"Notes\""));
        // Equal first and last indexes mean the game's label appears at most once; the next
        // assertion makes it exactly once.
        assertEquals(views, views.indexOf("\"Honor of Kings\""), views.lastIndexOf("\"Honor of Kings\""));
        assertTrue(views, views.contains("\"Honor of Kings\""));
        // A marker file named "needdownload_symbolic##" plus the package is expected in the
        // desktop folder, while that name itself must not appear among the views.
        assertFalse(views, views.contains("needdownload_symbolic"));
        assertTrue(new File(StoragePaths.DesktopDir, "needdownload_symbolic##com.tencent.tmgp.sgame").exists());
        assertEquals(new HashSet<>(Arrays.asList("com.example.notes")),
                PreferenceUtils.getStringSet(context, "SHORT_LIST"));
    }
}
