/*
 * Builds a BaseTask and an ActivityPasteErrorCallback on a bare activity. It raises paste errors,
 * answers each prompt through Desk.click, and then reads getOption as the copy thread would. The
 * expected codes are 1 for Skip, 0 for Skip every such file, and 3 for Cancel. Each answer is
 * checked against the boolean kind argument of getOption.
 */
package com.melsavio.filemanager.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.BaseTask;
import com.melsavio.filemanager.tasks.Desk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The prompt a paste shows when a file of a share cannot be written: the copy polls the
 * answer from its thread, 2 while none is given, as FileSystemObject.copyRecursive does.
 */
@RunWith(RobolectricTestRunner.class)
public class PasteErrorPromptTest {

    @Test
    public void skipAnswersOnceSkipEveryAnswersForTheKindAndCancelStopsTheTask() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The task is never run; it is there so that Cancel has a task to cancel.
        BaseTask task = new BaseTask(activity, null, R.string.task_copy, "/a", "/b", 2);
        ActivityPasteErrorCallback prompt = new ActivityPasteErrorCallback(activity, "Paste");
        FileSystemObject file = FileSystemObject.createFromPath(Desk.write("a.txt", "a").getPath());
        // The storage root stands in as the folder whose error is raised with the kind flag true.
        FileSystemObject folder = FileSystemObject.createFromPath(Desk.storage("").getPath());

        assertEquals(2, prompt.getOption(false, task));
        prompt.onPasteError(file, file);
        Desk.click("Skip");
        // A Skip answer is read once: 1, then back to 2 on the next call.
        assertEquals(1, prompt.getOption(false, task));
        assertEquals(2, prompt.getOption(false, task));

        prompt.onPasteError(file, file);
        Desk.click("Skip every such file");
        assertEquals(0, prompt.getOption(false, task));
        assertEquals(0, prompt.getOption(false, task));
        // Skip every such file was given for a file error (flag false), so the other kind still
        // has no answer.
        assertEquals(2, prompt.getOption(true, task));

        prompt.onPasteError(folder, folder);
        Desk.click("Cancel");
        // Cancel answers 3 and must also cancel the task passed to getOption.
        assertEquals(3, prompt.getOption(true, task));
        assertTrue(task.isCancelled());
    }
}
