/*
 * Detects the archive format from a stream's first bytes and returns a ZipArchive or RarArchive;
 * getArchive gives the format used for packing. Both formats share BaseArchive. Its createEntry
 * turns each entry name into a target file or folder, skips names with "..", and asks about
 * existing files. Its copy streams the bytes. Call attach before extracting if the user should be
 * asked about existing files: until then the conflict callback is null and existing files are
 * overwritten silently. Zip unpacks with zip4j and can also pack, with AES when a password is
 * given. Rar unpacks with junrar and can also run a sizing pass.
 */
package com.melsavio.filemanager.archive;

import android.app.Activity;

import com.github.junrar.rarfile.FileHeader;
import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.dialogs.OperationDialog;
import com.melsavio.filemanager.misc.ActivityDialogCallback;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.TaskListener;
import com.melsavio.filepreview.decode.PreviewException;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.LocalFileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Picks the Archive for a format: zip (zip4j, with passwords, also for packing) and rar (junrar,
 * unpacking only).
 */
public class ArchiveFactory {

    public static final int TYPE_ZIP = 0;

    private static final byte[] ZIP_MAGIC = {'P', 'K', 3, 4};
    private static final byte[] RAR_MAGIC = {'R', 'a', 'r', '!', 0x1a, 0x07};

    /**
     * The format of the archive the stream starts with, or null; the stream is closed.
     */
    public static Archive detect(InputStream in) throws IOException {
        byte[] head = new byte[8];
        try {
            int n = 0;
            // Reads until the buffer is full or read returns 0 or -1. A stream shorter than 8
            // bytes leaves zeros at the end, which match neither magic because both start with a
            // letter.
            for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0; ) {
                n += r;
            }
        } finally {
            in.close();
        }
        // startsWith compares only the prefix's length, at most 6 of the 8 bytes.
        if (startsWith(head, ZIP_MAGIC)) {
            return new ZipArchive();
        } else if (startsWith(head, RAR_MAGIC)) {
            return new RarArchive();
        }
        return null;
    }

    /**
     * The archive that packs files for a compress type, or null.
     */
    public static Archive getArchive(int type) {
        // Only TYPE_ZIP packs. Any other type gives null, because RarArchive inherits the throwing
        // pack method.
        return type == TYPE_ZIP ? new ZipArchive() : null;
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writing entries into the target folder, asking about existing files once attached.
     */
    abstract static class BaseArchive implements Archive, ActivityAware {

        private OperationDialog.OperationListener conflicts;

        @Override
        public void attach(Activity activity) {
            // Until this runs, conflicts stays null and createEntry overwrites existing files
            // without asking.
            conflicts = new ActivityDialogCallback(activity, activity.getString(R.string.task_decompress));
        }

        @Override
        public void extract(List<FileSystemObject> files, FileSystemObject target, String password, int mode,
                            TaskHandle handle, TaskListener listener) throws Exception {
            // Default for formats that cannot pack: RarArchive does not override it, so packing to
            // rar reports an unsupported option.
            throw new PreviewException(ResourceUtils.getString(R.string.error_option_not_surport));
        }

        /**
         * The stream to write the entry name to, or null when it is a folder (made here) or the
         * user skips it.
         */
        protected OutputStream createEntry(FileSystemObject target, String name, boolean directory,
                                           TaskHandle handle) throws Exception {
            // A folder name gets a trailing slash, for example "docs" becomes "docs/", before it
            // is resolved under target.
            if (directory && !name.endsWith("/")) {
                name += "/";
            }
            // Splits on both / and \ so a ".." part in either style skips the entry. For example,
            // "a/../../x" returns null, so nothing is written outside target.
            for (String part : name.split("[/\\\\]")) {
                if (part.equals("..")) {
                    return null;
                }
            }
            FileSystemObject out = FileSystemObject.childOf(target, name);
            // delete() makes the folder with its parents, as FileSystemObject names it.
            if (directory) {
                if (!out.exists()) {
                    out.delete();
                }
                return null;
            }
            // Polls every half second while the answer is still 2, reporting the conflict again on
            // each pass. Cancelling through the handle depends on getOperation.
            if (out.exists() && conflicts != null) {
                ask:
                while (true) {
                    // 0 overwrites, 2 means no answer yet, anything else skips the entry.
                    switch (conflicts.getOperation(false, handle)) {
                        case 0:
                            break ask;
                        case 2:
                            conflicts.onConflict(out, out);
                            Thread.sleep(500);
                            break;
                        default:
                            return null;
                    }
                }
            }
            // Makes the parent folder first, because a file entry can come before its folder
            // entry, or with none at all.
            FileSystemObject parent = FileSystemObject.createFromPath(out.getParentPath());
            if (parent != null && !parent.exists()) {
                parent.delete();
            }
            return out.openOutputStream();
        }

        /**
         * Copies in 64 KiB chunks until end of input or cancellation. The output is always closed,
         * but the input is left to the caller. A cancel leaves a partial file. The listener may be
         * null.
         */
        static void copy(InputStream in, OutputStream out, TaskHandle handle, TaskListener listener)
                throws IOException {
            try {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) != -1 && !handle.isCancelled(); ) {
                    out.write(buffer, 0, n);
                    if (listener != null) {
                        listener.addBytes(n);
                    }
                }
            } finally {
                out.close();
            }
        }

        /**
         * Null or empty both become null, which both libraries take as no password.
         */
        static char[] toPassword(String password) {
            return password == null || password.isEmpty() ? null : password.toCharArray();
        }
    }

    static class ZipArchive extends BaseArchive {

        @Override
        public void extract(FileSystemObject source, FileSystemObject target, String password, TaskHandle handle,
                            final TaskListener listener) throws Exception {
            // Progress counts the packed bytes read, as the task's total is the archive's size.
            InputStream counted = new FilterInputStream(source.openInputStream()) {
                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    // Only positive counts are reported, so the -1 at end of stream adds nothing.
                    int n = super.read(b, off, len);
                    if (n > 0) {
                        listener.addBytes(n);
                    }
                    return n;
                }
            };
            ZipInputStream zip = new ZipInputStream(counted, toPassword(password));
            try {
                LocalFileHeader entry;
                // Cancellation is checked between entries here, and within an entry by copy.
                while (!handle.isCancelled() && (entry = zip.getNextEntry()) != null) {
                    OutputStream out = createEntry(target, entry.getFileName(), entry.isDirectory(), handle);
                    if (out != null) {
                        // The listener is null here because the counting stream already reports
                        // the packed bytes; counting again would double the progress. copy closes
                        // only out, so zip stays open for the next entry.
                        copy(zip, out, handle, null);
                    }
                }
            } catch (ZipException e) {
                // A wrong password becomes a readable message; any other zip error is rethrown
                // unchanged.
                if (e.getType() == ZipException.Type.WRONG_PASSWORD) {
                    throw new PreviewException(ResourceUtils.getString(R.string.error_wrong_password));
                }
                throw e;
            } finally {
                DeviceUtils.closeQuietly(zip);
            }
        }

        @Override
        public void extract(List<FileSystemObject> files, FileSystemObject target, String password, int mode,
                            TaskHandle handle, TaskListener listener) throws Exception {
            ZipParameters params = new ZipParameters();
            // Mode 1 maps to no compression, 2 to maximum, and any other value, including 0, to
            // normal.
            params.setCompressionLevel(mode == 1 ? CompressionLevel.NO_COMPRESSION
                    : mode == 2 ? CompressionLevel.MAXIMUM : CompressionLevel.NORMAL);
            char[] secret = toPassword(password);
            // Without a password the entries are stored unencrypted; with one, every entry uses
            // AES.
            if (secret != null) {
                params.setEncryptFiles(true);
                params.setEncryptionMethod(EncryptionMethod.AES);
            }
            ZipOutputStream zip = new ZipOutputStream(target.openOutputStream(), secret);
            try {
                for (FileSystemObject file : files) {
                    // Each chosen file or folder goes in at the archive root, with an empty folder
                    // prefix.
                    add(zip, params, file, "", handle, listener);
                }
            } finally {
                // Closed in finally, so the archive is also ended after a cancel or an error, with
                // whatever entries were written.
                zip.close();
            }
        }

        /**
         * Adds file recursively under the name prefix folder. For example, folder "photos" holding
         * "a.jpg" gives entries "photos/" and "photos/a.jpg". The cancel check at each call stops
         * the whole walk.
         */
        private void add(ZipOutputStream zip, ZipParameters params, FileSystemObject file, String folder,
                         TaskHandle handle, TaskListener listener) throws Exception {
            if (handle.isCancelled()) {
                return;
            }
            // Each entry gets its own copy, so its name and time don't change the shared template
            // passed to the children.
            ZipParameters entry = new ZipParameters(params);
            entry.setLastModifiedFileTime(file.getModifiedTime());
            if (file.isDirectory()) {
                String name = folder + file.getName() + "/";
                entry.setFileNameInZip(name);
                zip.putNextEntry(entry);
                zip.closeEntry();
                List<FileSystemObject> children = file.listChildren(true);
                // A null child list still leaves the empty folder entry in the archive.
                if (children != null) {
                    for (FileSystemObject child : children) {
                        add(zip, params, child, name, handle, listener);
                    }
                }
                return;
            }
            entry.setFileNameInZip(folder + file.getName());
            zip.putNextEntry(entry);
            InputStream in = file.openInputStream();
            try {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) != -1 && !handle.isCancelled(); ) {
                    zip.write(buffer, 0, n);
                    listener.addBytes(n);
                }
            } finally {
                in.close();
            }
            // On cancel the loop stops early, and the entry is closed with only the bytes written
            // so far.
            zip.closeEntry();
        }

        /**
         * Whether the first file in the archive is encrypted (folders are not).
         */
        @Override
        public boolean isEncrypted(FileSystemObject file) throws Exception {
            // Opened without a password. Reading an encrypted entry then throws WRONG_PASSWORD,
            // which the catch below turns into true.
            ZipInputStream zip = new ZipInputStream(file.openInputStream(), (char[]) null);
            try {
                // The first non-folder entry decides. An empty or folder-only archive counts as
                // not encrypted.
                for (LocalFileHeader entry; (entry = zip.getNextEntry()) != null; ) {
                    if (!entry.isDirectory()) {
                        return entry.isEncrypted();
                    }
                }
                return false;
            } catch (ZipException e) {
                return e.getType() == ZipException.Type.WRONG_PASSWORD;
            } finally {
                DeviceUtils.closeQuietly(zip);
            }
        }
    }

    static class RarArchive extends BaseArchive implements PreparableArchive {

        @Override
        public void extract(FileSystemObject source, FileSystemObject target, String password, TaskHandle handle,
                            TaskListener listener) throws Exception {
            com.github.junrar.Archive rar = new com.github.junrar.Archive(source.openInputStream(),
                    password == null || password.isEmpty() ? null : password);
            try {
                long total = 0;
                for (FileHeader header : rar.getFileHeaders()) {
                    if (handle.isCancelled()) {
                        break;
                    }
                    // When the listener is keep-running, this is a sizing pass: nothing is
                    // written, and the unpacked sizes are summed. For example, entries of 10 and
                    // 30 bytes give addTotal(40) after the loop.
                    if (listener.isKeepRunning()) {
                        total += header.getFullUnpackSize();
                        continue;
                    }
                    // The unicode name is used when present. Backslashes become slashes, so
                    // "dir\a.txt" is created as "a.txt" inside "dir".
                    String name = (header.isUnicode() ? header.getFileNameW() : header.getFileName()).replace('\\', '/');
                    OutputStream out = createEntry(target, name, header.isDirectory(), handle);
                    if (out != null) {
                        InputStream in = rar.getInputStream(header);
                        try {
                            // Unlike zip, progress here counts the unpacked bytes, so the totals
                            // of the sizing pass match.
                            copy(in, out, handle, listener);
                        } finally {
                            // copy closes only the output, so the entry's input stream is closed
                            // here.
                            in.close();
                        }
                    }
                }
                if (listener.isKeepRunning()) {
                    listener.addTotal(total);
                }
            } finally {
                rar.close();
            }
        }

        @Override
        public boolean isEncrypted(FileSystemObject file) throws Exception {
            // Opened without a password, so the check uses only junrar's isPasswordProtected.
            com.github.junrar.Archive rar = new com.github.junrar.Archive(file.openInputStream());
            try {
                return rar.isPasswordProtected();
            } finally {
                rar.close();
            }
        }
    }
}
