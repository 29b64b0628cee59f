package com.melsavio.filemanager.misc;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The address bar shows the sidebar entry a folder lies under, then one crumb per folder below
 * it; the status bar counts what the folder holds.
 */
@RunWith(RobolectricTestRunner.class)
public class CrumbsTest {

    @Test
    public void anEmptyFolderOpenedByPathShowsItsStorageTheFoldersOnTheWayAndNoFiles() throws Exception {
        new File(StoragePaths.ExternalRoot, "Alpha/Beta").mkdirs();
        MainActivity main = AppRunner.start("classical");
        ClassicalFragment classical = (ClassicalFragment) main.getCurrentFragment();

        classical.messageHandler.obtainMessage(1,
                FileSystemObject.createFromPath(StoragePaths.ExternalRoot + "Alpha/Beta")).sendToTarget();
        AppRunner.settle();

        List<String> crumbs = new ArrayList<>();
        collect(main.getWindow().getDecorView().findViewById(R.id.crumb), crumbs);
        List<String> expected = new ArrayList<>();
        expected.add("Internal storage");
        expected.add("Alpha");
        expected.add("Beta");
        assertEquals(expected, crumbs);
        assertEquals("0 folders, 0 files", ((TextView) main.findViewById(R.id.status_text)).getText().toString());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.crumb_item_text) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
