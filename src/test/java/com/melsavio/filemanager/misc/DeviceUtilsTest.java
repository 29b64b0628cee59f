/*
 * Each case sets one input to DeviceUtils and checks its answers. The input is either a system
 * property through ShadowSystemProperties or the screen configuration through @Config qualifiers.
 * The @After reset clears overridden properties so that an override made in one test cannot change
 * the answers of the next.
 */
package com.melsavio.filemanager.misc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * MainActivity picks the UI mode from these answers (Phoenix One, desktop, TV, large screen,
 * else phone); each comes from the device's state.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetProperties() {
        ShadowSystemProperties.reset();
    }

    @Test
    public void phoenixOsBranchPropertyDecidesDesktopOrPhoenixOne() {
        // With the branch property unset, both answers are expected false.
        assertFalse(DeviceUtils.isPhoenixOne());
        assertFalse(DeviceUtils.isDesktopMode());

        // "Phoenix.Intel" makes desktop mode true but not Phoenix One; "Phoenix.One" below
        // reverses both, so for these values the two answers exclude each other.
        ShadowSystemProperties.override("ro.phoenix.os.branch", "Phoenix.Intel");
        assertTrue(DeviceUtils.isDesktopMode());
        assertFalse(DeviceUtils.isPhoenixOne());

        ShadowSystemProperties.override("ro.phoenix.os.branch", "Phoenix.One");
        assertTrue(DeviceUtils.isPhoenixOne());
        assertFalse(DeviceUtils.isDesktopMode());
    }

    @Test
    public void phoneScreenIsNeitherTvNorLarge() {
        // No qualifiers are given, so the default configuration must count as neither TV nor
        // large.
        assertFalse(DeviceUtils.isTvDevice(context));
        assertFalse(DeviceUtils.isLargeScreen(context));
    }

    @Test
    @Config(qualifiers = "television")
    public void televisionUiModeIsTv() {
        // The "television" qualifier sets the UI mode type to TV.
        assertTrue(DeviceUtils.isTvDevice(context));
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void tabletScreenIsLarge() {
        // A smallest width of 720dp must count as large, yet without the TV UI mode it is not a
        // TV.
        assertTrue(DeviceUtils.isLargeScreen(context));
        assertFalse(DeviceUtils.isTvDevice(context));
    }
}
