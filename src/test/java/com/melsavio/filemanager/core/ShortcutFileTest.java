package com.melsavio.filemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.misc.PreferenceUtils;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * An app shortcut on the desktop starts its app, or the activity it names; deleting it only
 * takes it off the desktop.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutFileTest {

    @Test
    public void aShortcutLaunchesItsAppAndDeletingItRemovesOnlyTheShortcut() throws Exception {
        AppRunner.setDevice("desktop");
        // The label given here is the name getName returns below.
        DefaultAppFolderTest.install("com.example.notes", "Notes");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
        ComponentName compose = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Both components get a launcher filter; only the notes package goes through install, the
        // mail one gets just its activity.
        for (ComponentName activity : new ComponentName[]{main, compose}) {
            packages.addActivityIfNotPresent(activity);
            packages.addIntentFilterForActivity(activity, launcher);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The package-only form starts the package's launcher activity, Main.
        ShortcutFile app = (ShortcutFile) FileSystemObject.createFromPath("shortcut://com.example.notes");
        assertEquals("Notes", app.getName());
        app.launch(activity);
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

        // ":-:" separates the package from the activity, so launch targets Compose directly.
        ShortcutFile screen = (ShortcutFile) FileSystemObject.createFromPath(
                "shortcut://com.example.mail:-:com.example.mail.Compose");
        screen.launch(activity);
        assertEquals(compose, shadowOf(activity).getNextStartedActivity().getComponent());

        // No activity is registered for this package, so launch starts nothing.
        ShortcutFile gone = (ShortcutFile) FileSystemObject.createFromPath("shortcut://com.example.gone");
        gone.launch(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        PreferenceUtils.putStringSet(activity, "SHORT_LIST", new HashSet<>(Arrays.asList(
                "com.example.notes", "com.example.mail:-:com.example.mail.Compose")));
        // Deleting the Compose shortcut through preCopy removes only its entry and leaves the
        // notes one.
        screen.preCopy(null, null);
        assertEquals(new HashSet<>(Arrays.asList("com.example.notes")), PreferenceUtils.getStringSet(activity, "SHORT_LIST"));
    }
}
