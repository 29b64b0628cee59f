/*
 * Serves documents from one static folder. install() points at the folder, registers under the
 * external storage authority and returns a tree Uri. query, openFile and call then turn each Uri's
 * document id into a file under that folder. Ids look like ROOT:relative/path: file() drops
 * everything up to the first colon, and id() rebuilds an id from a file's path. Folder and change
 * log are static and shared by every instance, so install() must run before any request; it also
 * clears the log left by an earlier test.
 */
package com.melsavio.filemanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the device's storage documents provider (the Storage Access Framework),
 * which Robolectric does not have: documents "ROOT:relative/path" over a folder on disk, reached
 * through tree addresses (query, open, and the create, rename and delete calls of
 * DocumentsContract). It notes each change it makes in {@link #changes}, so a test can tell a
 * write through the tree from a plain file write.
 */
public class DocumentsStandIn extends ContentProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";
    /**
     * Entries read as "create ROOT:a/b", "rename ROOT:a b2", "delete ROOT:x" or "open ROOT:x rw".
     * A create or rename is logged before it is tried, so a failed one still appears.
     */
    public static final List<String> changes = new ArrayList<>();
    private static File volume;

    /**
     * Serves the folder as the volume "ROOT:" and returns the tree address of a folder in it, as
     * the system's folder picker hands it back.
     */
    public static Uri install(File folder, String treePath) {
        volume = folder;
        changes.clear();
        Robolectric.setupContentProvider(DocumentsStandIn.class, AUTHORITY);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "ROOT:" + treePath);
    }

    /** The document a tree address names: .../tree/T/document/D[/children]. */
    private static String documentId(Uri uri) {
        // The decoded segments are tree, T, document, D. For
        // .../tree/ROOT%3Aa/document/ROOT%3Aa%2Fb, index 3 is ROOT:a/b.
        return uri.getPathSegments().get(3);
    }

    private static File file(String id) {
        // An id with no colon is used whole, since indexOf gives -1 and the substring starts at 0.
        return new File(volume, id.substring(id.indexOf(':') + 1));
    }

    private static String id(File file) {
        // With volume /v, the file /v/a/b leaves /a/b, and stripping the leading slashes gives
        // ROOT:a/b; the volume itself becomes ROOT: followed by nothing.
        return "ROOT:" + file.getPath().substring(volume.getPath().length()).replaceAll("^/+", "");
    }

    private static Bundle result(Uri tree, File file) {
        Bundle out = new Bundle();
        // The new document's Uri is built under the request's tree, so the caller can keep
        // addressing it through the same grant.
        out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(tree, id(file)));
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static Object column(File file, String column) {
        switch (column) {
            case Document.COLUMN_DOCUMENT_ID:
                return id(file);
            case Document.COLUMN_DISPLAY_NAME:
                return file.getName();
            case Document.COLUMN_MIME_TYPE:
                // Every non-folder reports the same generic binary type, whatever its name.
                return file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
            case Document.COLUMN_SIZE:
                return file.length();
            case Document.COLUMN_LAST_MODIFIED:
                return file.lastModified();
            case Document.COLUMN_FLAGS:
                // Files and folders alike get the same full set of write, delete, rename and
                // create flags.
                return Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME
                        | Document.FLAG_DIR_SUPPORTS_CREATE;
            default:
                // Unknown columns come back as null instead of failing the query.
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] columns = projection != null ? projection : new String[]{Document.COLUMN_DOCUMENT_ID,
                Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE};
        MatrixCursor cursor = new MatrixCursor(columns);
        File document = file(documentId(uri));
        // More than four segments means a .../children Uri, which lists the folder's entries;
        // otherwise the one row describes the document itself. listFiles gives null for a plain
        // file or a missing path, which leaves the cursor empty.
        File[] files = uri.getPathSegments().size() > 4 ? document.listFiles() : new File[]{document};
        for (int i = 0; files != null && i < files.length; i++) {
            Object[] row = new Object[columns.length];
            for (int j = 0; j < columns.length; j++) {
                row[j] = column(files[i], columns[j]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The open is logged before it runs, so a missing file is recorded even though open then
        // throws FileNotFoundException.
        changes.add("open " + documentId(uri) + " " + mode);
        return ParcelFileDescriptor.open(file(documentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        File document = file(documentId(uri));
        try {
            switch (method) {
                case "android:createDocument": {
                    // The display name becomes the file name unchanged: no extension is added and
                    // no clash is resolved.
                    File created = new File(document, extras.getString(Document.COLUMN_DISPLAY_NAME));
                    changes.add("create " + id(created));
                    boolean made = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))
                            ? created.mkdir() : created.createNewFile();
                    // An existing name makes mkdir or createNewFile return false, and the call
                    // then returns null.
                    return made ? result(uri, created) : null;
                }
                case "android:renameDocument": {
                    // A rename stays in the document's own folder; only the last name changes.
                    File renamed = new File(document.getParentFile(), extras.getString(Document.COLUMN_DISPLAY_NAME));
                    changes.add("rename " + id(document) + " " + renamed.getName());
                    return document.renameTo(renamed) ? result(uri, renamed) : null;
                }
                case "android:deleteDocument":
                    changes.add("delete " + id(document));
                    document.delete();
                    // The result of delete is not checked, so an empty bundle comes back whether
                    // or not the file was removed.
                    return new Bundle();
                default:
                    return null;
            }
        } catch (IOException e) {
            // An IOException from createNewFile yields null, just as a refused create does.
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
