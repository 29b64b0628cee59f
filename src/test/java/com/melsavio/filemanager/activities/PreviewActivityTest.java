/*
 * Follows a file from the classical browser into PreviewActivity on a Phoenix OS desktop profile.
 * The test writes a folder holding an image, a text file and a binary file, opens the image with
 * Enter, and builds the preview screen from the intent that was started. The pager holds the two
 * files that can be previewed, the arrow keys move between them and update the title, and space
 * closes the screen, after which FragmentHost reports the preview as closed. Space on the binary
 * file then opens a preview that shows only an info card with its name and size.
 */
package com.melsavio.filemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.fragments.FragmentHost;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /**
     * Sends a complete key press, down and then up, then settles the main looper so the press has
     * taken effect before anything is asserted.
     */
    private static void key(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        AppRunner.settle();
    }

    /**
     * Selects the named entry in the content area with a tap and opens it with Enter, the keyboard
     * route rather than a double tap.
     */
    private static void open(Activity activity, String name) {
        AppRunner.tap(activity, AppRunner.find(activity.findViewById(R.id.content_root), name));
        key(activity, KeyEvent.KEYCODE_ENTER);
    }

    @Test
    public void fileOpenedFromTheListIsPreviewedAmongTheFilesOfItsFolder() throws Exception {
        File folder = new File(StoragePaths.ExternalRoot, "Trip");
        folder.mkdirs();
        // A solid blue 40x30 PNG, so any pixel, such as the centre (20, 15), must read back as
        // blue once decoded.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "beach.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(folder, "diary.txt").toPath(), "day one".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "tickets.bin").toPath(), new byte[]{1, 2});

        // Phoenix OS desktop on a small screen: the classical browser, previews in their own screen
        ShadowSystemProperties.override("ro.phoenix.os.branch", "Phoenix.Intel");
        MainActivity main = AppRunner.start("phone");
        AppRunner.tap(main, AppRunner.find(main.findViewById(R.id.navigation), "Internal storage"));
        open(main, "Trip");
        open(main, "beach.png");
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());

        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, preview).setup();
        PreviewActivity activity = controller.get();
        AppRunner.settle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.preview_pager);
        TextView title = (TextView) activity.findViewById(R.id.preview_title);
        // Two pages, beach.png and diary.txt, out of three files; tickets.bin is not among them,
        // and its title is asserted first.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("beach.png", title.getText().toString());
        ImageView image = (ImageView) pager.getChildAt(0).findViewById(R.id.previewer_id);
        // The image decodes off the main thread, so this waits up to 1000 rounds of 10 ms,
        // settling each round, until the drawable is set.
        for (int i = 0; i < 1000 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            AppRunner.settle();
        }
        assertEquals(Color.BLUE, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(20, 15));

        // Right arrow turns to the next page, diary.txt, whose text also arrives later and is
        // awaited in the same way.
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("diary.txt", title.getText().toString());
        for (int i = 0; i < 1000 && AppRunner.find(pager, "day one") == null; i++) {
            Thread.sleep(10);
            AppRunner.settle();
        }
        assertNotNull(AppRunner.find(pager, "day one"));
        key(activity, KeyEvent.KEYCODE_SPACE);
        assertTrue(activity.isFinishing());
        // previewClosed is checked only after destroy, once the activity's whole lifecycle has
        // run.
        controller.destroy();
        assertTrue(FragmentHost.previewClosed);

        // space previews any file: one without a preview shows its info card
        AppRunner.tap(main, AppRunner.find(main.findViewById(R.id.content_root), "tickets.bin"));
        key(main, KeyEvent.KEYCODE_SPACE);
        activity = Robolectric.buildActivity(PreviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppRunner.settle();
        title = (TextView) activity.findViewById(R.id.preview_title);
        assertEquals("tickets.bin", title.getText().toString());
        View card = activity.findViewById(R.id.normal_preview);
        assertEquals("tickets.bin", ((TextView) card.findViewById(R.id.name)).getText().toString());
        // tickets.bin holds the two bytes written above, shown as 2 B.
        assertEquals("2 B", ((TextView) card.findViewById(R.id.size)).getText().toString());
    }
}
