package com.melsavio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.launcher.fragment.LauncherFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launcher activity, the home screen of a Phoenix OS desktop.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private static ActivityController<Launcher> startLauncher() {
        AppRunner.setDevice("desktop");
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        AppRunner.settle();
        return controller;
    }

    /** The guide's window, if one is on the screen. */
    private static View guide() {
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View view : views) {
            if (view.findViewById(R.id.begin_guide_pager) != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void theDesktopShowsWhateverModeTheFileManagerKept() {
        PreferenceUtils.putInt(RuntimeEnvironment.getApplication(), "FRAGMENT_TYPE_KEY", 3);

        Launcher launcher = startLauncher().get();

        assertTrue(launcher.getCurrentFragment() instanceof LauncherFragment);
        assertEquals(3, PreferenceUtils.getInt(launcher, "FRAGMENT_TYPE_KEY", 0));
    }

    @Test
    public void theGuideShowsOnTheFirstStartOnlyWhenItIsEnabled() {
        startLauncher().pause().stop().destroy();
        assertNull(guide());

        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "show_begin_guide", true);
        ActivityController<Launcher> first = startLauncher();
        View guide = guide();
        guide.findViewById(R.id.img_next).performClick();
        assertEquals(1, ((ViewPager) guide.findViewById(R.id.begin_guide_pager)).getCurrentItem());
        guide.findViewById(R.id.img_pre).performClick();
        guide.findViewById(R.id.img_pre).performClick();
        assertEquals(2, ((ViewPager) guide.findViewById(R.id.begin_guide_pager)).getCurrentItem());
        guide.findViewById(R.id.img_exit).performClick();
        AppRunner.settle();
        assertNull(guide());
        first.pause().stop().destroy();

        startLauncher();
        assertNull(guide());
    }
}
