/*
 * Checks the per-folder layout mode of the phone browser. Layouts are picked through the more menu
 * with pick, and the result is read from LayoutModeManager, keyed by the folder's URL, and from
 * the RecyclerView's layout manager. The order matters: Docs gets three layouts in turn, then back
 * shows that the storage kept its own. Reopening Docs shows that its last pick, double line, came
 * back. Pictures is then checked for a menu without the grid item.
 */
package com.melsavio.phone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListPopupWindow;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.PhoneUi;
import com.melsavio.phone.layout.LayoutModeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

@RunWith(RobolectricTestRunner.class)
public class LayoutModeTest {

    /**
     * The layout items of the more menu show the folder as a grid (as many columns as fit),
     * with the detail columns and their header, or in two lines; each folder keeps its own layout,
     * and the picture albums offer none.
     */
    @Test
    public void eachFolderKeepsTheLayoutPicked() throws Exception {
        PhoneUi.folder("Docs", "a.txt", "b.txt");
        MainActivity main = PhoneUi.start();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.content_recycler);
        PhoneUi.open(main, "Internal storage");
        PhoneUi.open(main, "Docs");
        // The URL of the Docs node is the key under which LayoutModeManager stores its mode.
        String docs = main.getSecondaryPanel().getCurrentNode().getUrl();

        pick(main, R.string.grid_view);
        assertEquals(2, LayoutModeManager.getInstance(main).getLayoutMode(docs));
        // Columns are the list width divided by the minimum tile width, rounded down. For example,
        // a 1080 px list with a 300 px minimum gives 3 columns.
        int columns = list.getWidth() / main.getResources().getDimensionPixelOffset(R.dimen.content_grid_item_min_width);
        assertEquals(columns, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertTrue(columns > 1);

        pick(main, R.string.detail_view);
        // Detail mode shows the column header and gives each row a size cell.
        assertEquals(View.VISIBLE, main.findViewById(R.id.node_list_title).getVisibility());
        assertNotNull(list.getChildAt(0).findViewById(R.id.file_size));

        pick(main, R.string.double_line_view);
        assertEquals(4, LayoutModeManager.getInstance(main).getLayoutMode(docs));
        assertEquals(View.GONE, main.findViewById(R.id.node_list_title).getVisibility());

        // After back, the storage lists in one column and still has the default mode, because only
        // Docs was changed.
        PhoneUi.tapId(main, R.id.phone_second_back);
        PhoneUi.waitUntil(() -> AppRunner.find(list, "Docs") != null);
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(LayoutModeManager.DEFAULT_MODE,
                LayoutModeManager.getInstance(main).getLayoutMode(main.getSecondaryPanel().getCurrentNode().getUrl()));
        PhoneUi.open(main, "Docs");
        // Reopening Docs restores mode 4 from the store into the layout manager.
        assertEquals(4, ((com.melsavio.phone.layoutmanager.PLayoutManager) list.getLayoutManager()).getLayoutMode());

        PhoneUi.tapId(main, R.id.phone_second_page_backhome);
        PhoneUi.open(main, "Pictures");
        PhoneUi.tapId(main, R.id.phone_second_page_more);
        // The menu is the most recent popup shown. No entry of it may equal the grid label.
        ListPopupWindow menu = ShadowListPopupWindow.getLatestListPopupWindow();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            assertFalse(main.getString(R.string.grid_view).equals(menu.getListView().getItemAtPosition(i)));
        }
    }

    private static void pick(MainActivity main, int title) {
        PhoneUi.tapId(main, R.id.phone_second_page_more);
        PhoneUi.pick(main.getString(title));
    }
}
