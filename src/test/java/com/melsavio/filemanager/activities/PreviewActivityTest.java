package com.melsavio.filemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.melsavio.filemanager.fragments.FragmentHost;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.views.NormalPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void previewSwipesThroughThePreviewableFilesOfTheFolder() throws Exception {
        File folder = tmp.newFolder("holiday");
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "beach.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(folder, "diary.txt").toPath(), "day one".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "tickets.bin").toPath(), new byte[]{1, 2});
        new File(folder, "more").mkdir();

        FragmentHost.previewPath = new File(folder, "diary.txt").getPath();
        FragmentHost.previewTitle = "diary.txt";
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        PreviewActivity activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.preview_pager);
        TextView title = (TextView) activity.findViewById(R.id.preview_title);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(FragmentHost.previewClosed);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("diary.txt", title.getText().toString());

        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("beach.png", title.getText().toString());

        // a file without a preview shows its info card
        FragmentHost.previewPath = new File(folder, "tickets.bin").getPath();
        FragmentHost.previewTitle = "tickets.bin";
        controller.newIntent(new android.content.Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getAdapter().getCount());
        NormalPreview card = (NormalPreview) pager.findViewById(R.id.normal_preview);
        assertEquals("tickets.bin", ((TextView) card.findViewById(R.id.name)).getText().toString());
        assertEquals("2 B", ((TextView) card.findViewById(R.id.size)).getText().toString());

        controller.destroy();
        assertTrue(FragmentHost.previewClosed);
    }
}
