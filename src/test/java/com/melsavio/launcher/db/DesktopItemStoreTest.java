package com.melsavio.launcher.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Point;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // FileManagerApplication is not in the build yet
public class DesktopItemStoreTest {

    @Test
    public void positionsAreKeptPerOrientation() {
        DesktopItemStore store = DesktopItemStore.getInstance(RuntimeEnvironment.getApplication());
        store.insertItem("/desktop/a.txt", 1, 2, true);
        store.insertItem("/desktop/a.txt", 3, 0, false);
        store.insertItem("/desktop/b.txt", 0, 0, true);

        // A move changes one orientation only; a second insert of a stored path changes nothing.
        store.updatePosition("/desktop/a.txt", 4, 5, true);
        store.insertItem("/desktop/a.txt", 9, 9, false);
        assertEquals(new Point(4, 5), store.loadItems(true).get("/desktop/a.txt"));
        assertEquals(new Point(3, 0), store.loadItems(false).get("/desktop/a.txt"));
        assertEquals("/desktop/b.txt", store.findPathAt(0, 0, true));
        assertNull(store.findPathAt(0, 0, false));

        // A rename keeps both positions; a new layout drops unused paths from both tables and
        // leaves stored positions alone.
        store.renamePath("/desktop/a.txt", "/desktop/c.txt");
        store.replaceLayout(Collections.singletonList("/desktop/b.txt"),
                Collections.singletonMap("/desktop/c.txt", new Point(7, 7)), true);
        Map<String, Point> portrait = store.loadItems(true);
        assertEquals(Arrays.asList("/desktop/c.txt"), Arrays.asList(portrait.keySet().toArray()));
        assertEquals(new Point(4, 5), portrait.get("/desktop/c.txt"));
        assertEquals(new Point(3, 0), store.loadItems(false).get("/desktop/c.txt"));
        assertFalse(store.loadItems(false).containsKey("/desktop/b.txt"));
    }
}
