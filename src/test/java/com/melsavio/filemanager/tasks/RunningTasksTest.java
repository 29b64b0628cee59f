/*
 * Holds a copy open by copying a named pipe made with mkfifo, so the copy only gets as many bytes
 * as the test writes. The first test sends the copy to the background and reads the service's
 * foreground notification. It opens RunningTasksActivity from that notification, checks the
 * activity's listener after recreation, and cancels the task. The second test makes a later file
 * of the same paste fail, and checks that the failure stays listed.
 */
package com.melsavio.filemanager.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.melsavio.filemanager.activities.RunningTasksActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Tasks in the background: the progress dialog's Background button leaves the task running
 * with a notification, which opens the running tasks, where the task can be cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class RunningTasksTest {

    @Before
    public void setUp() {
        Desk.reset();
    }

    @Test
    public void aTaskSentToTheBackgroundIsListedFromTheNotificationAndCancelled() throws Exception {
        Desk.storage("Docs").mkdirs();
        Desk.storage("Target").mkdirs();
        File pipe = Desk.storage("Docs/stream.bin");
        // mkfifo must exit with 0, so the test needs a system with mkfifo on its path.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        Desk desk = Desk.open("Docs");
        desk.select("stream.bin");
        desk.key(KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON);
        desk.tap(desk.text("Up"));
        desk.enter("Target");
        desk.key(KeyEvent.KEYCODE_V, KeyEvent.META_CTRL_ON);

        File part = Desk.storage("Target/stream.bin");
        // Opening a FIFO for writing blocks until a reader opens it, so this returns only once the
        // copy has started reading the pipe.
        try (OutputStream source = new FileOutputStream(pipe)) {
            source.write(new byte[1000]);
            // Exactly 1000 bytes were written, so the copy is stuck mid-file when Background is
            // clicked.
            Desk.waitFor("a part of the copy", () -> part.length() == 1000);
            Desk.click("Background");
            BackgroundTaskNotificationService service = Desk.runServices(BackgroundTaskNotificationService.class);
            Notification shown = shadowOf(service).getLastForegroundNotification();
            assertEquals("1 task is running in the background",
                    shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            // The saved intent is the one the notification would launch, so the screen is built as
            // a tap on it would build it.
            Intent open = shadowOf(shown.contentIntent).getSavedIntent();
            ActivityController<RunningTasksActivity> screen = Robolectric.buildActivity(RunningTasksActivity.class, open).setup();
            // get(0) relies on this copy being the only running task, as the notification text
            // just confirmed.
            AbstractFileTask running = TaskManager.getInstance(screen.get()).getRunningTasks().get(0);
            RunningTasksActivity turned = screen.get();
            // turned, the screen is built again: the task reports to the new one, not the old
            screen.recreate();
            RunningTasksActivity tasks = screen.get();
            // The task must drop the destroyed screen and report to its replacement; otherwise
            // updates would go to a dead activity.
            assertFalse(running.listeners.contains(turned));
            assertTrue(running.listeners.contains(tasks));
            assertNotNull(Desk.find(tasks.getWindow().getDecorView(), "Copying stream.bin"));
            Desk.find(tasks.getWindow().getDecorView(), "Cancel task").performClick();
            // Extra bytes after Cancel let the copy's pending read return. Closing the writer at
            // the end of the try then gives it end of file.
            source.write(new byte[1000]);
        }
        // Cancelling removes the partial target, leaves Target empty, and ends with the service
        // stopping itself.
        Desk.waitFor("the part to go", () -> !part.exists());
        assertArrayEquals(new String[0], Desk.storage("Target").list());
        assertTrue(shadowOf(Desk.runServices(BackgroundTaskNotificationService.class)).isStoppedBySelf());
    }

    /**
     * A background task that fails turns into a failed entry on the running-tasks screen, and
     * stays listed there when the screen opens again.
     */
    @Test
    public void aBackgroundTaskThatFailsIsListedWithItsError() throws Exception {
        Desk.storage("Target").mkdirs();
        // z.txt is deleted after Ctrl+C but before the paste, so that part of the paste must fail.
        File gone = Desk.write("Docs/z.txt", "z");
        File pipe = Desk.storage("Docs/stream.bin");
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        Desk desk = Desk.open("Docs");
        // stream.bin is selected first, so the pipe holds the task open until the writer is
        // closed.
        desk.select("stream.bin", "z.txt");
        desk.key(KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON);
        assertTrue(gone.delete());
        desk.tap(desk.text("Up"));
        desk.enter("Target");
        desk.key(KeyEvent.KEYCODE_V, KeyEvent.META_CTRL_ON);

        RunningTasksActivity tasks;
        try (OutputStream source = new FileOutputStream(pipe)) {
            source.write(new byte[1000]);
            Desk.waitFor("a part of the copy", () -> Desk.storage("Target/stream.bin").length() == 1000);
            Desk.click("Background");
            // Built without the notification intent, and while the pipe is still open. Closing the
            // writer lets the copy of stream.bin finish, after which z.txt fails.
            tasks = Robolectric.buildActivity(RunningTasksActivity.class).setup().get();
        }
        View screen = tasks.getWindow().getDecorView();
        Desk.waitFor("the failure", () -> Desk.texts(screen).stream().anyMatch(t -> t.contains("z.txt")));
        // A failed entry offers no Cancel button.
        assertNull(Desk.find(screen, "Cancel task"));
        // A freshly built screen still lists the failure, so it outlives the first screen.
        View again = Robolectric.buildActivity(RunningTasksActivity.class).setup().get().getWindow().getDecorView();
        assertTrue(Desk.texts(again).stream().anyMatch(t -> t.contains("z.txt")));
    }
}
