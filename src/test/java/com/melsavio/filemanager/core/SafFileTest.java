/*
 * Checks that files on a removable card, which the app cannot write directly, are created, moved,
 * renamed and deleted through a document tree the user grants. startOnCard bind-mounts a backing
 * folder read-only at the card path, installs DocumentsStandIn on that backing folder and
 * registers an activity for tree requests. SecondVolume reports the card as a second volume. A
 * create on the card starts a tree request, which askedForTree takes off the activity and the test
 * answers through onActivityResult. DocumentsStandIn.changes logs each operation in order, and
 * unmount clears the static state and the mount after each test.
 */
package com.melsavio.filemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.DocumentsStandIn;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.phone.PhoneUi;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * In phone mode, on a removable card that the program can only read, as on a device: New
 * folder or New file there asks the system's folder picker for the card's tree (request 2); the
 * card's root is taken, the queued operation runs through the tree, and later writes on the card
 * go through it too; files elsewhere stay plain files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SafFileTest.SecondVolume.class)
public class SafFileTest {
    /**
     * Writable folder behind the card, which DocumentsStandIn is installed on, so anything written
     * through the granted tree lands here.
     */
    private File backing;
    /**
     * Read-only bind mount of backing: it shows what the tree wrote but refuses direct writes;
     * unmount() undoes the mount only when this is set.
     */
    private File card;

    @Test
    public void aFolderQueuedOnTheCardIsMadeThroughTheGrantedTreeAndSoAreLaterWrites() throws Exception {
        MainActivity main = startOnCard();
        // The source lies under ExternalRoot, off the card, so the later move goes from a plain
        // file into a SafFile folder.
        File source = new File(StoragePaths.ExternalRoot, "song.mp3");
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        // Opening Sub first puts the new folder at card/Sub, which is why the log below expects
        // "ROOT:Sub/Music".
        PhoneUi.open(main, "Sub");

        // The card path cannot be written, so the folder is not made yet; askedForTree next
        // expects a tree request instead.
        newFolder(main, "Music");
        // Granting the card's root tree runs the queued creation through it.
        main.onActivityResult(askedForTree(main), Activity.RESULT_OK, new Intent().setData(cardRoot()));
        PhoneUi.waitUntil(() -> PhoneUi.find(main.findViewById(R.id.content_recycler), "Music") != null);
        // Checked through the read-only mount, which reflects the write made to backing.
        assertTrue(new File(card, "Sub/Music").isDirectory());

        // With a grant held for the card, a path on it now resolves to a SafFile.
        FileSystemObject music = FileSystemObject.createFromPath(card.getPath() + "/Sub/Music");
        assertTrue(music instanceof SafFile);
        // A path off the card stays a plain file even after the grant.
        assertFalse(FileSystemObject.createFromPath(source.getPath()) instanceof SafFile);
        // The move writes through the tree: the log shows a create and an open for write of
        // song.mp3, and the three bytes written above arrive, hence length 3.
        FileSystemObject.createFromPath(source.getPath()).moveTo(FileSystemObject.childOf(music, "song.mp3"),
                null, null, null, false, null);
        assertEquals(3, new File(card, "Sub/Music/song.mp3").length());
        FileSystemObject.createFromPath(card.getPath() + "/Sub/Music/song.mp3").rename("tune.mp3");
        assertTrue(new File(card, "Sub/Music/tune.mp3").exists());
        // preCopy with null arguments deletes here: the file is gone and the log records "delete".
        FileSystemObject.createFromPath(card.getPath() + "/Sub/Music/tune.mp3").preCopy(null, null);
        assertFalse(new File(card, "Sub/Music/tune.mp3").exists());

        // the grant is the card's, not the folder's: a file at the card's root needs no new grant
        PhoneUi.tapId(main, R.id.phone_second_back);
        // Waits until the secondary panel is back at the card's root, so the next file is made
        // there.
        PhoneUi.waitUntil(() -> card.getName().equals(main.getSecondaryPanel().getCurrentNode().getName()));
        newFile(main);
        PhoneUi.waitUntil(() -> new File(card, "New file.txt").isFile());
        // If anything was started after the grant, it must not be another tree request.
        ShadowActivity.IntentForResult last = shadowOf(main).peekNextStartedActivityForResult();
        assertTrue(last == null || !Intent.ACTION_OPEN_DOCUMENT_TREE.equals(last.intent.getAction()));

        // The expected log has seven entries, in order. The source's removal is not among them
        // because it was a plain file.
        String music1 = "ROOT:Sub/Music";
        assertEquals("[create " + music1 + ", create " + music1 + "/song.mp3, open " + music1 + "/song.mp3 w, rename "
                + music1 + "/song.mp3 tune.mp3, delete " + music1 + "/tune.mp3, create ROOT:New file.txt, open "
                + "ROOT:New file.txt w]", DocumentsStandIn.changes.toString());
    }

    @Test
    public void aCancelRunsNothingAndAnotherTreeIsAskedForAgain() throws Exception {
        MainActivity main = startOnCard();

        // a bad name is refused with its message: no tree is asked for, nothing is queued
        newFolder(main, "Pho:tos");
        PhoneUi.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_error_msg) != null);
        assertEquals(main.getString(R.string.error_newname_contain_illegal_char),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_error_msg)).getText().toString());
        // The refused name leaves UndoManager unpaused.
        assertFalse(UndoManager.isPaused());
        // Closes the error dialog so the next newFolder call sees its own dialog as the latest.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_error_button).performClick();

        newFolder(main, "Photos");
        // A cancelled picker shows the auth-failed toast, leaves nothing pending in UndoManager
        // and leaves the folder unmade.
        main.onActivityResult(askedForTree(main), Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.error_auth_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(UndoManager.isPaused());
        assertNull(UndoManager.takePending());
        assertFalse(new File(card, "Photos").exists());

        newFile(main);
        // A tree for a root other than the card's ("primary%3A") is refused with the
        // should-be-sd-root toast.
        main.onActivityResult(askedForTree(main), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + DocumentsStandIn.AUTHORITY + "/tree/primary%3A")));
        assertEquals(main.getString(R.string.error_permission_grant_should_be_sd_root), ShadowToast.getTextOfLatestToast());
        // askedForTree must find a fresh tree request after the refused one; the card's root then
        // runs the queued file creation.
        main.onActivityResult(askedForTree(main), Activity.RESULT_OK, new Intent().setData(cardRoot()));
        PhoneUi.waitUntil(() -> PhoneUi.find(main.findViewById(R.id.content_recycler), "New file.txt") != null);
        assertTrue(new File(card, "New file.txt").isFile());
        // Only the file's two entries are logged; the cancelled folder left nothing.
        assertEquals("[create ROOT:New file.txt, open ROOT:New file.txt w]", DocumentsStandIn.changes.toString());
    }

    /**
     * The card: a second volume, a read-only view (a bind mount) of a folder that the documents
     * stand-in writes, as the system's provider does; a folder picker is installed. The program
     * starts on the card.
     */
    private MainActivity startOnCard() throws Exception {
        // The temporary directory holds backing and card side by side.
        File root = Files.createTempDirectory("card").toFile();
        backing = new File(root, "backing");
        card = new File(root, "1234-5678");
        // The app's files folder is made under backing so it exists on the card at the path
        // SecondVolume reports; Sub is made for the first test to open.
        new File(backing, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files").mkdirs();
        new File(backing, "Sub").mkdir();
        card.mkdir();
        // A read-only bind mount: same contents as backing, but no writes by path. The next two
        // checks make sure the mount succeeded and the card really refuses writes.
        Process mount = new ProcessBuilder("mount", "--bind", "-o", "ro", backing.getPath(), card.getPath())
                .inheritIO().start();
        assertEquals(0, mount.waitFor());
        assertFalse(card.canWrite());
        // Set before the activity starts, since SecondVolume reads it on every call.
        SecondVolume.card = card;
        // Marks the card's storage state as mounted.
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        DocumentsStandIn.install(backing, "");
        // An activity is registered for ACTION_OPEN_DOCUMENT_TREE so that the tree intent resolves
        // through the package manager.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.documentsui";
        picker.activityInfo.name = "com.android.documentsui.picker.PickActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), picker);

        MainActivity main = PhoneUi.start();
        // Opens the card by its folder name, so every test starts on the card's root.
        PhoneUi.open(main, card.getName());
        return main;
    }

    /**
     * The host knows one volume only: this gives the app's files folder on the card as well, as a
     * device with a card does.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class SecondVolume extends ShadowContextImpl {
        /**
         * Static because the shadow is created by Robolectric; startOnCard sets it.
         */
        static File card;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // The first entry is the host's own files folder, the second the same relative folder
            // on the card, which makes the card the second volume.
            return new File[]{getExternalFilesDir(type),
                    new File(card, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files")};
        }
    }

    @After
    public void unmount() throws Exception {
        // SafFile.entries and pendingSideIcons are static and would otherwise carry a grant or
        // icons into the next test.
        SafFile.entries.clear();
        StoragePaths.pendingSideIcons.clear();
        if (card != null) {
            new ProcessBuilder("umount", card.getPath()).inheritIO().start().waitFor();
        }
    }

    private static Uri cardRoot() {
        // Tree URI whose document id "ROOT:" is also the prefix of every path in the changes log.
        return DocumentsContract.buildTreeDocumentUri(DocumentsStandIn.AUTHORITY, "ROOT:");
    }

    private static void newFolder(MainActivity main, String name) {
        // Opens the page's more menu, picks New folder, types the name and confirms; callers then
        // wait for the tree request or the error.
        PhoneUi.tapId(main, R.id.phone_second_page_more);
        PhoneUi.pick(main.getString(R.string.new_folder));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.folder_name)).setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
    }

    private static void newFile(MainActivity main) {
        PhoneUi.tapId(main, R.id.phone_second_page_more);
        PhoneUi.pick(main.getString(R.string.new_file));
        // Confirms the dialog's default name, which the tests expect as "New file.txt".
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
    }

    /**
     * Waits for the request for a tree, which no error message goes before, and gives its request
     * code.
     */
    private static int askedForTree(MainActivity main) {
        // Waits for any activity started for result.
        PhoneUi.waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // Also takes the same start off the list of started activities, so a later peek in the
        // first test sees only newer starts.
        shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.intent.getAction());
        // The request code must be 2, and it is returned so onActivityResult gets back the same
        // code.
        assertEquals(2, asked.requestCode);
        // No showing dialog may carry an error sub-message when the tree is asked for.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog.findViewById(R.id.dialog_error_sub_msg) != null);
        }
        return asked.requestCode;
    }
}
