/*
 * Drives local file operations with test doubles. progress builds a dynamic-proxy TaskListener
 * that sums the bytes passed to addBytes and can set the cancel flag. handle is a TaskHandle whose
 * isCancelled reads that same flag. Prompt answers conflict questions from a script. setUp makes a
 * fresh temp folder under the external root, so paths there resolve to ProxyLocalFile nodes. write
 * fills files with one known byte, so sizes and contents can be compared after each operation.
 */
package com.melsavio.filemanager.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.dialogs.OperationDialog;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.tasks.TaskListener;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Copy, move, delete, mkdir, create and rename of local nodes, under the names the paste and
 * delete tasks call them by: moveTo copies, copyTo moves, preCopy deletes, delete makes the
 * folders, load creates the file.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyLocalFileTest {

    private File root;
    /**
     * Sum of bytes reported through addBytes; tests compare it against the sizes they wrote.
     */
    private final AtomicLong bytes = new AtomicLong();
    /**
     * Shared by the listener and handle. JUnit builds a new test instance for each test, so it
     * starts false every time.
     */
    private boolean cancelled;

    /** Counts the bytes reported; cancels the task after the first chunk when asked to. */
    private TaskListener progress(final boolean cancelAfterFirstChunk) {
        return (TaskListener) Proxy.newProxyInstance(TaskListener.class.getClassLoader(),
                new Class[]{TaskListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addBytes")) {
                        bytes.addAndGet((Long) args[0]);
                        // OR-assignment sets the flag on the first chunk when asked to, and never
                        // clears a flag already set by cancel.
                        cancelled |= cancelAfterFirstChunk;
                    }
                    // Boolean-returning calls get false and all others get null, so the proxy
                    // reacts only to addBytes.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
    }

    /**
     * cancel sets the same flag the listener may set, so either path makes isCancelled true.
     */
    private final TaskHandle handle = new TaskHandle() {
        public int getProgress() {
            return 0;
        }

        public boolean cancel(boolean interrupt) {
            cancelled = true;
            return true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    };

    /** Answers the conflict prompt from a script; records how often the prompt was shown. */
    private static class Prompt implements OperationDialog.OperationListener {
        /**
         * Answers are polled in order. poll on an empty deque returns null, which the int return
         * cannot unbox, so a Prompt with no answers must never be asked.
         */
        final Deque<Integer> answers = new ArrayDeque<>();
        int shown;

        Prompt(Integer... answers) {
            this.answers.addAll(Arrays.asList(answers));
        }

        public void showFiles(FileSystemObject source, FileSystemObject dest) {
            shown++;
        }

        public int getChoice(boolean isDirectory, TaskHandle task) {
            return answers.poll();
        }
    }

    @Before
    public void setUp() throws Exception {
        AppRunner.setDevice("phone");
        File external = new File(StoragePaths.ExternalRoot);
        external.mkdirs();
        // A new temp folder under the external root for each test keeps trees from colliding.
        root = Files.createTempDirectory(external.toPath(), "plf").toFile();
    }

    private File write(String name, int length) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        byte[] data = new byte[length];
        // The fill byte is the name's length, e.g. "src/sub/b.bin" gives 13, so files of equal
        // size can still differ.
        Arrays.fill(data, (byte) name.length());
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void copiesAFolderTreeWithItsBytesAndKeepsTheSource() throws Exception {
        write("src/a.txt", 1000);
        write("src/sub/b.bin", 3000);
        File dest = new File(root, "dest");
        dest.mkdirs();

        FileSystemObject source = FileSystemObject.createFromPath(new File(root, "src").getPath());
        // The trailing "/" addresses the destination src as a folder under dest.
        FileSystemObject target = FileSystemObject.childOf(FileSystemObject.createFromPath(dest.getPath()), "src/");
        source.moveTo(target, new Prompt(), handle, progress(false), false, null);

        assertArrayEquals(Files.readAllBytes(new File(root, "src/sub/b.bin").toPath()),
                Files.readAllBytes(new File(dest, "src/sub/b.bin").toPath()));
        assertEquals(1000, new File(dest, "src/a.txt").length());
        // 1000 + 3000 = 4000: every file byte is reported exactly once.
        assertEquals(4000, bytes.get());
        assertTrue(new File(root, "src/a.txt").exists());
    }

    @Test
    public void aConflictIsPromptedThenSkippedOrOverwritten() throws Exception {
        File source = write("new/report.txt", 10);
        File existing = write("old/report.txt", 3);
        FileSystemObject from = FileSystemObject.createFromPath(source.getPath());

        Prompt skip = new Prompt(2, 1);
        // With the answers 2 then 1 the prompt is shown once and the 3-byte target is left as it
        // was.
        from.moveTo(FileSystemObject.createFromPath(existing.getPath()), skip, handle, progress(false), false, null);
        assertEquals(1, skip.shown);
        assertEquals(3, existing.length());

        Prompt overwrite = new Prompt(0);
        // With the answer 0 the target is overwritten to 10 bytes while showFiles is not called.
        from.moveTo(FileSystemObject.createFromPath(existing.getPath()), overwrite, handle, progress(false), false, null);
        assertEquals(0, overwrite.shown);
        assertEquals(10, existing.length());
    }

    @Test
    public void cancellingACopyRemovesThePartialTarget() throws Exception {
        // 3 × 1024 × 1024 = 3,145,728 bytes. The listener flags cancellation on the first
        // addBytes, and the copy is expected to stop and remove its partial target.
        File big = write("big.bin", 3 * 1024 * 1024);
        File target = new File(root, "copy/big.bin");

        FileSystemObject.createFromPath(big.getPath()).moveTo(FileSystemObject.createFromPath(target.getPath()),
                new Prompt(), handle, progress(true), false, null);

        assertTrue(cancelled);
        assertFalse(target.exists());
        assertTrue(big.exists());
    }

    @Test
    public void moveDeleteMkdirsCreateAndRename() throws Exception {
        write("music/x.mp3", 500);
        File moved = new File(root, "moved");
        FileSystemObject.createFromPath(new File(root, "music").getPath())
                .copyTo(FileSystemObject.createFromPath(moved.getPath()), new Prompt(), handle, progress(false), null);
        assertFalse(new File(root, "music").exists());
        assertEquals(500, new File(moved, "x.mp3").length());

        // Reset so only the bytes reported by the delete are counted.
        bytes.set(0);
        FileSystemObject.createFromPath(moved.getPath()).preCopy(handle, progress(false));
        assertFalse(moved.exists());
        // preCopy deletes the tree and reports its 500 bytes.
        assertEquals(500, bytes.get());

        FileSystemObject nested = FileSystemObject.createFromPath(new File(root, "a/b/c").getPath());
        // delete creates a/b/c together with its missing parents.
        nested.delete();
        assertTrue(nested.isDirectory());

        FileSystemObject created = FileSystemObject.childOf(nested, "note.txt");
        // load creates the empty file; a second load on the same path must throw.
        created.load();
        assertTrue(created.exists());
        try {
            created.load();
            fail("a second create of the same file must fail");
        } catch (Exception expected) {
            // the file already exists
        }

        // rename updates the node's name as well as the file on disk.
        created.rename("renamed.txt");
        assertEquals("renamed.txt", created.getName());
        assertTrue(new File(root, "a/b/c/renamed.txt").exists());
        FileSystemObject.childOf(nested, "other.txt").load();
        try {
            created.rename("other.txt");
            fail("a rename onto an existing name must fail");
        } catch (Exception expected) {
            // A failed rename leaves the file under its current name.
            assertTrue(new File(root, "a/b/c/renamed.txt").exists());
        }
    }
}
