/*
 * Checks which network entries SmbServers.listSmbEntries gives the sidebar for a given device
 * model. SDK_INT is forced to M by reflection for each call and restored after each test.
 */
package com.melsavio.television.device;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.melsavio.filemanager.shared.SmbServers;
import com.melsavio.filemanager.model.SideEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * The network group of the sidebar offers the file share, up to Android M, but not on the
 * television models.
 */
@RunWith(RobolectricTestRunner.class)
public class TvModelsTest {

    /**
     * The value is taken when the test instance is built, before any test changes it, so
     * restoreSdk puts back the real level.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * The model and SDK level are set before the call, and the entry paths are kept in their
     * listed order.
     */
    private static List<String> networkEntries(String model) {
        ShadowBuild.setModel(model);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        List<String> paths = new ArrayList<>();
        for (SideEntry entry : SmbServers.listSmbEntries(RuntimeEnvironment.getApplication())) {
            paths.add(entry.path);
        }
        return paths;
    }

    @Test
    public void theFileShareIsHiddenOnTelevisionModels() {
        // On a tablet model, index 2 holds the file share. The TV model string, trailing space
        // included, gives only two entries.
        assertEquals("fileshare://", networkEntries("Pixel C").get(2));
        assertEquals(2, networkEntries("SHIELD Android TV ").size());
    }
}
