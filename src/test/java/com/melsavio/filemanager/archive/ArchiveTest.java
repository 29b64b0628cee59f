/*
 * Covers compressing and extracting, both from the file list and from the extracting screen.
 * Storage is reset before each test. zip() writes a one-entry, AES-encrypted archive with zip4j,
 * and rar() builds a one-file RAR archive byte by byte, so no fixture files are needed. The
 * extract tests cover refusing a missing password, failing on a wrong one and extracting beside
 * the archive with the right one, and a VIEW intent from another app must resolve to
 * DecompressActivity.
 */
package com.melsavio.filemanager.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.DecompressActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.Desk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Compress and extract: a zip with a password, extracting it in the app, and an archive
 * another app opens with the extracting screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    @Before
    public void setUp() {
        Desk.reset();
    }

    @Test
    public void compressWithAPasswordMakesAnEncryptedZipOfTheSelection() throws Exception {
        Desk.write("Docs/a.txt", "a");
        Desk.write("Docs/sub/b.txt", "b");
        Desk desk = Desk.open("Docs");
        // A file and a subfolder are selected; the zip is named after the containing folder, Docs,
        // and is written inside it.
        desk.select("a.txt", "sub");
        desk.menu("a.txt", "Compress");
        Desk.fill(R.id.compress_password, "pw");
        Desk.click("Compress");

        File zip = Desk.storage("Docs/Docs.zip");
        // Waiting for the name in the list, rather than only the file on disk, means the task has
        // finished and the list has refreshed before the zip is opened.
        Desk.waitFor("the zip in the list", () -> desk.names().contains("Docs.zip"));
        ZipFile check = new ZipFile(zip, "pw".toCharArray());
        assertTrue(check.isEncrypted());
        // Extracting with the password shows that both entries, including the nested sub/b.txt,
        // come back intact.
        check.extractAll(Desk.storage("Check").getPath());
        assertEquals("a", Desk.read(Desk.storage("Check/a.txt")));
        assertEquals("b", Desk.read(Desk.storage("Check/sub/b.txt")));
    }

    /**
     * An encrypted zip asks for its password: none is refused at once, a wrong one fails the
     * task, the right one extracts beside the archive.
     */
    @Test
    public void extractAsksThePasswordOfAnEncryptedZip() throws Exception {
        zip(Desk.storage("Arch/x.zip"), "pw", "a.txt", "text");
        Desk desk = Desk.open("Arch");
        desk.select("x.zip");
        desk.menu("x.zip", "Extract");
        Desk.click("Extract");
        // With the password field empty the dialog refuses at once with a toast, before any task
        // starts.
        assertEquals("Enter the password of the archive.", ShadowToast.getTextOfLatestToast());
        Desk.fill(R.id.compress_password, "wrong");
        Desk.click("Extract");
        Desk.waitFor("the error", () -> Desk.dialogWith("The password is wrong.") != null);
        // The failed attempt leaves nothing extracted beside the archive.
        assertFalse(Desk.storage("Arch/a.txt").exists());
        Desk.click("OK");

        desk.menu("x.zip", "Extract");
        Desk.fill(R.id.compress_password, "pw");
        Desk.click("Extract");
        Desk.waitFor("the file", () -> desk.names().contains("a.txt"));
        assertEquals("text", Desk.read(Desk.storage("Arch/a.txt")));
    }

    /**
     * A rar another app opens with VIEW reaches the extracting screen, which closes when done.
     */
    @Test
    public void anArchiveOpenedByAnotherAppIsExtractedByTheExtractingScreen() throws Exception {
        AppRunner.setDevice("phone");
        File rar = Desk.storage("Download/r.rar");
        rar.getParentFile().mkdirs();
        Files.write(rar.toPath(), rar("r.txt", "text in rar".getBytes(StandardCharsets.UTF_8)));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(rar), "application/rar");
        // The manifest must route VIEW on a rar file to DecompressActivity.
        assertEquals(DecompressActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);

        ActivityController<DecompressActivity> screen = Robolectric.buildActivity(DecompressActivity.class, view).setup();
        Desk.click("Extract");
        Desk.waitFor("the screen to close", () -> screen.get().isFinishing());
        // The entry is extracted beside the archive, into Download.
        assertEquals("text in rar", Desk.read(Desk.storage("Download/r.txt")));
    }

    @Test
    public void aWrongPasswordInTheExtractingScreenShowsTheErrorAndCloses() throws Exception {
        AppRunner.setDevice("phone");
        File zip = Desk.storage("Download/x.zip");
        zip(zip, "pw", "a.txt", "text");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(zip), "application/zip");
        ActivityController<DecompressActivity> screen = Robolectric.buildActivity(DecompressActivity.class, view).setup();
        Desk.fill(R.id.compress_password, "wrong");
        Desk.click("Extract");
        Desk.waitFor("the error", () -> Desk.dialogWith("The password is wrong.") != null);
        Desk.click("OK");
        // Dismissing the error closes the screen, and nothing has been extracted.
        assertTrue(screen.get().isFinishing());
        assertFalse(Desk.storage("Download/a.txt").exists());
    }

    /**
     * Writes a single entry holding text under name, AES-encrypted with password; the parent
     * folders are created first.
     */
    static void zip(File zip, String password, String name, String text) throws Exception {
        zip.getParentFile().mkdirs();
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.AES);
        params.setFileNameInZip(name);
        new ZipFile(zip, password.toCharArray()).addStream(
                new java.io.ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), params);
    }

    /** A RAR 4 archive of one stored file, as the format describes it. */
    static byte[] rar(String name, byte[] data) {
        // The output is a fixed signature, a main header block, a file header block, the file's
        // bytes written unchanged, and a fixed closing block.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'R', 'a', 'r', '!', 0x1a, 0x07, 0x00}, 0, 7);
        ByteArrayOutputStream main = new ByteArrayOutputStream();
        main.write(0x73);
        le(main, 0, 2);
        // Equal to the main block's full length: 2 CRC bytes plus an 11-byte body (1 + 2 + 2 + 6).
        le(main, 13, 2);
        le(main, 0, 6);
        block(out, main.toByteArray());
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(data);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(0x74);
        le(file, 0x8000, 2);
        // Equal to the file block's full length: the body is 30 fixed bytes plus the name, and
        // block adds 2 CRC bytes; for r.txt that comes to 37.
        le(file, 32 + n.length, 2);
        le(file, data.length, 4);
        le(file, data.length, 4);
        file.write(0);
        // The CRC32 of the data itself, all four bytes, unlike the two-byte header CRCs.
        le(file, crc.getValue(), 4);
        le(file, 0x21000000L, 4);
        file.write(20);
        file.write(0x30);
        le(file, n.length, 2);
        le(file, 0x20, 4);
        file.write(n, 0, n.length);
        block(out, file.toByteArray());
        // The data follows its header block directly, with no CRC prefix of its own.
        out.write(data, 0, data.length);
        block(out, new byte[]{0x7b, 0x00, 0x40, 0x07, 0x00});
        return out.toByteArray();
    }

    /**
     * Writes the low two bytes of the body's CRC32, least significant first, then the body.
     */
    private static void block(ByteArrayOutputStream out, byte[] body) {
        CRC32 crc = new CRC32();
        crc.update(body);
        le(out, crc.getValue(), 2);
        out.write(body, 0, body.length);
    }

    /**
     * Writes the lowest bytes bytes of value, least significant first; write(int) keeps only the
     * low 8 bits, so 0x8000 over 2 bytes becomes 0x00 then 0x80.
     */
    private static void le(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >> (8 * i)));
        }
    }
}
