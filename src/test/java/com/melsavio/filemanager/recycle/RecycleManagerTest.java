package com.melsavio.filemanager.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // FileManagerApplication is not in the build yet
public class RecycleManagerTest {

    /**
     * ExtractTask records the origin under the file's path in the bin, and RestoreTask looks it up
     * by the bin file's name; emptying the bin forgets every origin.
     */
    @Test
    public void originRecordedAtRecycleIsFoundByTheBinNameUntilTheBinIsEmptied() {
        RecycleManager bin = RecycleManager.getInstance(RuntimeEnvironment.getApplication());
        bin.saveOriginPath("/sdcard/.recycle/a (1).txt", "/sdcard/Documents/a.txt");
        bin.saveOriginPath("/sdcard/.recycle/b", "/sdcard/Music/b");

        assertEquals("/sdcard/Documents/a.txt", bin.getOriginPath("a (1).txt"));
        assertTrue(bin.getRecycledNames().contains("b"));

        bin.removeOriginPath("a (1).txt");
        assertNull(bin.getOriginPath("a (1).txt"));
        assertEquals("/sdcard/Music/b", bin.getOriginPath("b"));

        bin.commit();
        assertNull(bin.getOriginPath("b"));
        assertTrue(bin.getRecycledNames().isEmpty());
    }
}
