/*
 * Checks the two search entry points of the phone UI and their scope. The fixture folders put
 * matches for "report" and "other" both inside and outside Docs. The test searches from the home
 * page's search field, then from the search item of the Docs more menu. search types the term,
 * fires the keyboard's done action and waits for the primary panel to load. Results are read from
 * the content list and from the panel's current node.
 */
package com.melsavio.phone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.IdentifiedFile;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.PhoneUi;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The search field of the home page searches the whole storage, the search item of a
     * folder's more menu searches that folder; the results page is titled "Search". A blank term
     * searches nothing.
     */
    @Test
    public void findsNamesHoldingTheTermUnderTheFolderSearched() throws Exception {
        // "report" matches in Docs and in its subfolder Sub. "other" matches in Docs and in Music,
        // so each scope has a file it must leave out.
        File docs = PhoneUi.folder("Docs", "report.txt", "other.txt");
        PhoneUi.folder("Docs/Sub", "old report.doc");
        PhoneUi.folder("Music", "other song.mp3");
        MainActivity main = PhoneUi.start();
        View content = main.findViewById(R.id.content_recycler);

        PhoneUi.tapId(main, R.id.phone_home_page_search);
        FileSystemObject home = main.getSecondaryPanel().getCurrentNode();
        // A term of only spaces must leave the very same node object current, so no results page
        // is opened.
        search(main, "   ");
        assertSame(home, main.getSecondaryPanel().getCurrentNode());
        search(main, "report");
        // A home-page search reaches the nested Docs/Sub file and leaves out other.txt, which
        // lacks the term.
        PhoneUi.waitUntil(() -> AppRunner.find(content, "old report.doc") != null);
        assertNotNull(AppRunner.find(content, "report.txt"));
        assertNull(AppRunner.find(content, "other.txt"));
        assertEquals(main.getString(R.string.search),
                ((TextView) main.findViewById(R.id.phone_second_page_label)).getText().toString());

        PhoneUi.tapId(main, R.id.phone_second_page_backhome);
        PhoneUi.open(main, "Internal storage");
        PhoneUi.open(main, "Docs");
        PhoneUi.tapId(main, R.id.phone_second_page_more);
        PhoneUi.pick(main.getString(R.string.search));
        search(main, "other");
        // A folder search makes the current node an IdentifiedFile whose base folder is Docs. Both
        // paths pass through File so they compare the same way, and the Music match must be
        // absent.
        PhoneUi.waitUntil(() -> main.getSecondaryPanel().getCurrentNode() instanceof IdentifiedFile
                && AppRunner.find(content, "other.txt") != null);
        assertEquals(docs.getPath(), new File(((IdentifiedFile) main.getSecondaryPanel().getCurrentNode()).getBaseFolder().getPath()).getPath());
        assertTrue(AppRunner.find(content, "other song.mp3") == null);
    }

    /**
     * The search view must be visible before typing, or the field has nothing to send.
     * IME_ACTION_DONE does what the keyboard's done key would.
     */
    private static void search(MainActivity main, String term) {
        EditText field = (EditText) main.findViewById(R.id.phone_home_page_text_search2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.phone_home_page_search_view).getVisibility());
        field.setText(term);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        PhoneUi.waitUntil(() -> main.getPrimaryPanel().isLoaded());
    }
}
