package com.melsavio.phoenix_one.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.phoenix_one.PhoenixUi;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Another program tells the file manager that a folder changed
 * (com.melsavio.filemanager.refresh.curnode); the folder on show is listed again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverRefreshCurNodeTest {

    private static final String ACTION = "com.melsavio.filemanager.refresh.curnode";

    /**
     * The system's part: it hands another program's broadcast to the receiver the manifest
     * declares for it (Robolectric does not match manifest receivers on data).
     */
    private static void refresh(MainActivity main, File folder) {
        Intent intent = new Intent(ACTION, Uri.fromFile(folder));
        for (BroadcastReceiver receiver : shadowOf(main.getApplication()).getReceiversForIntent(intent)) {
            if (receiver instanceof ReceiverRefreshCurNode) {
                receiver.onReceive(main.getApplication(), intent);
                return;
            }
        }
        throw new AssertionError("the manifest declares no receiver for " + ACTION);
    }

    @Test
    public void onlyTheFolderOnShowIsListedAgain() throws Exception {
        File watched = PhoenixUi.folder("Watched", "a.txt");
        File other = PhoenixUi.folder("Other");
        MainActivity main = PhoenixUi.start();
        PhoenixUi.tapHome(main, "Internal storage");
        PhoenixUi.waitFor(main, "Internal storage");
        PhoenixUi.open(main, "Watched");
        new File(watched, "b.txt").createNewFile();

        refresh(main, other);
        AppRunner.settle();
        assertEquals(Arrays.asList("a.txt"), PhoenixUi.rows(main));

        refresh(main, watched);
        PhoenixUi.waitUntil(() -> PhoenixUi.rows(main).equals(Arrays.asList("a.txt", "b.txt")));
    }
}
