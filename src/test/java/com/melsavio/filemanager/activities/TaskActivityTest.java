package com.melsavio.filemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.tasks.Desk;
import com.melsavio.phone.PhoneUi;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * On a phone a file task runs in its own window, which closes when the task ends and hands
 * a failure to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    @Test
    public void aRecycleThatFailsClosesTheTaskWindowAndTheMainScreenSaysWhy() throws Exception {
        Desk.reset();
        // A file where the bin should be: nothing can be moved into it.
        Desk.write(new File(StoragePaths.RecycleDir), "not a folder");
        Desk.write("Docs/a.txt", "a");
        MainActivity main = PhoneUi.start();
        PhoneUi.open(main, "Internal storage");
        PhoneUi.open(main, "Docs");
        PhoneUi.longPress(main, "a.txt");
        PhoneUi.tap(main, "Delete");

        Intent task = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
        ActivityController<TaskActivity> window = Robolectric.buildActivity(TaskActivity.class, task).setup();
        Desk.waitFor("the window to close", () -> window.get().isFinishing());
        Desk.waitFor("the alert", () -> Desk.dialogWith("Moving to the recycle bin failed.") != null);
        assertTrue(Desk.storage("Docs/a.txt").exists());
    }
}
