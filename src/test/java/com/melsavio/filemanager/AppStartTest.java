/*
 * One parameterized test runs per UI mode. Each starts the program through AppRunner and compares
 * the fragment switcher's current type with the number paired with that mode. It then saves a
 * screenshot and a view dump under the start.dir folder, which defaults to target/start.
 */
package com.melsavio.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.melsavio.filemanager.activities.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher activity leads to the main screen in the mode the device gives. Each
 * run writes target/start/MODE.png and MODE-views.txt. `-Dstart.mode=MODE` starts one mode only.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> modes() {
        // With start.mode set, the single row gets its expected type from expectedType, so that
        // switch must stay in step with the table below; for example -Dstart.mode=tv gives {tv,
        // 4}.
        String only = System.getProperty("start.mode");
        if (only != null && !only.isEmpty()) {
            return Arrays.asList(new Object[][] {{only, expectedType(only)}});
        }
        return Arrays.asList(new Object[][] {
                {"phone", 3}, {"classical", 1}, {"tv", 4}, {"phoenixone", 5}, {"desktop", 1},
                {"launcher", 2}});
    }

    private static int expectedType(String mode) {
        switch (mode) {
            case "classical":
            case "desktop":
                return 1;
            case "tv":
                return 4;
            case "phoenixone":
                return 5;
            case "launcher":
                return 2;
            default:
                // Phone and any mode not named above expect type 3, as AppRunner falls back to the
                // phone layout for them.
                return 3;
        }
    }

    private final String mode;
    private final int type;

    public AppStartTest(String mode, int type) {
        this.mode = mode;
        this.type = type;
    }

    @Test
    public void startsIntoTheModeOfTheDevice() throws Exception {
        // start() blocks until the looper and background tasks settle, so the current fragment is
        // final when it is read.
        MainActivity main = AppRunner.start(mode);

        assertEquals(type, main.fragmentSwitcher.getCurrentType());
        assertNotNull(main.getCurrentFragment());
        File dir = new File(System.getProperty("start.dir", "target/start"));
        AppRunner.screenshot(main, new File(dir, mode + ".png"));
        Files.write(new File(dir, mode + "-views.txt").toPath(),
                AppRunner.viewTree(main).getBytes(StandardCharsets.UTF_8));
    }
}
