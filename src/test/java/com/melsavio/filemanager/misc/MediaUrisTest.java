/*
 * Creates an empty JPEG and PDF in a fresh folder and asks MediaUris for their addresses.
 * toContentUri must give an images URI for the photo and a generic files URI for the PDF. It must
 * give the same URI on a repeated call, and null for a category node or a missing file.
 * IconUtils.getPath must map the image URI back to its path. toProviderUri must give a URI under
 * the app's file provider authority that opens to the file.
 */
package com.melsavio.filemanager.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Other apps get a file as a media content address, the same one each time it is asked for, or
 * through the app's file provider when shared.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaUrisTest {

    @Test
    public void filesAreHandedOutAsMediaAndProviderAddresses() throws Exception {
        AppRunner.setDevice("phone");
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(StoragePaths.ExternalRoot, "uris-" + System.nanoTime());
        folder.mkdirs();
        File photo = new File(folder, "photo.jpg");
        File report = new File(folder, "report.pdf");
        photo.createNewFile();
        report.createNewFile();

        Uri image = MediaUris.toContentUri(FileSystemObject.createFromPath(photo.getPath()), context);
        // The trailing numeric row id is cut off with the regex, so only the collection part is
        // compared; the id depends on what was inserted before.
        assertEquals("content://media/external/images/media", image.toString().replaceAll("/\\d+$", ""));
        // Equality with the first result means the same row id is given out again.
        assertEquals(image, MediaUris.toContentUri(FileSystemObject.createFromPath(photo.getPath()), context));
        assertEquals(photo.getPath(), IconUtils.getPath(context, image));

        Uri document = MediaUris.toContentUri(FileSystemObject.createFromPath(report.getPath()), context);
        assertEquals("content://media/external/file", document.toString().replaceAll("/\\d+$", ""));
        assertEquals(document, MediaUris.toContentUri(FileSystemObject.createFromPath(report.getPath()), context));

        // "#category:1" is a category node, not a file, so no media address is expected.
        assertNull(MediaUris.toContentUri(FileSystemObject.createFromPath("#category:1"), context));
        // gone.pdf is never created.
        assertNull(MediaUris.toContentUri(FileSystemObject.createFromPath(folder.getPath() + "/gone.pdf"), context));

        Uri shared = MediaUris.toProviderUri(FileSystemObject.createFromPath(report.getPath()), context);
        assertEquals("com.melsavio.filemanager.phoenixos.fileprovider", shared.getAuthority());
        // The stat size read through the provider must equal the file's length, here 0 == 0 since
        // report.pdf is empty.
        assertEquals(report.length(), context.getContentResolver().openFileDescriptor(shared, "r").getStatSize());
    }
}
