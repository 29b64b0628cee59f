/*
 * Picks layouts with the title bar's radios and reads back, through FileTypeQuery.queryFileType,
 * what is stored for the folder on show. The list layout fills its rows with file_name views and
 * the icon layout with name_text views, so the test tells which layout is on show by the view id
 * that gives the file names. Leaving Views for its parent and coming back checks that the choice
 * belongs to Views alone.
 */
package com.melsavio.phoenix_one.fragment;

import static com.melsavio.phoenix_one.PhoenixUi.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phoenix_one.PhoenixUi;
import com.melsavio.phoenix_one.helper.FileTypeQuery;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The layout radios of the title bar keep a view type per folder in the provider's
 * phoenix_one_display table.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewTypePerFolderTest {

    @Test
    public void eachFolderKeepsTheLayoutPickedForIt() throws Exception {
        PhoenixUi.folder("Views", "a.txt");
        MainActivity main = PhoenixUi.start();
        PhoenixUi.tapHome(main, "Internal storage");
        PhoenixUi.waitFor(main, "Internal storage");
        PhoenixUi.open(main, "Views");
        View list = main.findViewById(R.id.content_recycler);
        assertTrue(((RadioButton) main.findViewById(R.id.phoenix_one_content_layout_type_list)).isChecked());
        assertEquals(Arrays.asList("a.txt"), texts(list, R.id.file_name));

        PhoenixUi.click(main, R.id.phoenix_one_content_layout_type_icon);
        // The icon layout is stored for this folder as 1000, and the rows switch to name_text
        // views.
        assertEquals(1000, FileTypeQuery.queryFileType(main, main.getSecondaryPanel().getCurrentNode()));
        assertEquals(Arrays.asList("a.txt"), texts(list, R.id.name_text));

        PhoenixUi.tap(main, R.id.phoenix_one_content_path_container, "Internal storage");
        PhoenixUi.waitUntil(() -> !"Views".equals(main.getSecondaryPanel().getCurrentNode().getName())
                && main.getPrimaryPanel().isLoaded());
        // The parent still shows the list layout, so the icon choice was kept for Views only.
        assertTrue(((RadioButton) main.findViewById(R.id.phoenix_one_content_layout_type_list)).isChecked());
        assertTrue(texts(list, R.id.file_name).contains("Views"));

        PhoenixUi.open(main, "Views");
        assertTrue(((RadioButton) main.findViewById(R.id.phoenix_one_content_layout_type_icon)).isChecked());
        assertEquals(Arrays.asList("a.txt"), texts(list, R.id.name_text));

        PhoenixUi.click(main, R.id.phoenix_one_content_layout_type_detail_list);
        // Detail list is stored as 1002 and adds the column header; its rows use file_name as the
        // list layout does.
        assertEquals(1002, FileTypeQuery.queryFileType(main, main.getSecondaryPanel().getCurrentNode()));
        assertTrue(main.findViewById(R.id.node_list_title).isShown());
        assertEquals(Arrays.asList("a.txt"), texts(list, R.id.file_name));
    }
}
