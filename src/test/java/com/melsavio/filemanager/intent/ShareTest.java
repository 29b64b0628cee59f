/*
 * Drives the classical screen through Desk to check the Share entry of the file list's popup menu.
 * Each case selects names, picks Share, and reads the next activity the main activity started. One
 * file must go out as a single content stream typed text/plain. Two files must go out as a list of
 * two streams. A selection that includes a folder must start nothing.
 */
package com.melsavio.filemanager.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.melsavio.filemanager.tasks.Desk;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Share from the selection's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() {
        // Storage, clipboard and task list would otherwise carry over from earlier tests in the
        // process, so each run starts from an empty storage root.
        Desk.reset();
    }

    /** One file goes out with SEND, two with SEND_MULTIPLE; a folder cannot be shared. */
    @Test
    public void shareSendsTheFilesAsContentUrisAndNotFolders() throws Exception {
        Desk.write("Docs/a.txt", "a");
        Desk.write("Docs/b.txt", "b");
        Desk.storage("Docs/sub").mkdirs();
        Desk desk = Desk.open("Docs");
        desk.select("a.txt");
        desk.menu("a.txt", "Share");
        Intent one = shadowOf(desk.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("text/plain", one.getType());
        // Only the scheme is checked: the stream must be a content URI rather than a file URI,
        // whatever its authority.
        assertEquals("content", ((Uri) one.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        desk.select("a.txt", "b.txt");
        desk.menu("a.txt", "Share");
        Intent two = shadowOf(desk.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, two.getAction());
        ArrayList<Uri> streams = two.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());

        // select clicks "sub" and control-clicks "a.txt", so the folder is part of the selection
        // that Share sees.
        desk.select("sub", "a.txt");
        desk.menu("a.txt", "Share");
        // getNextStartedActivity removes what it returns, so the two earlier intents are already
        // gone and null means this Share started nothing.
        assertNull(shadowOf(desk.main).getNextStartedActivity());
    }
}
