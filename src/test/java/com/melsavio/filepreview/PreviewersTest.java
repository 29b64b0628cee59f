/*
 * Builds each previewer's view in a bare Robolectric activity and polls until its progress view
 * hides. Each round idles the main looper so results posted from the loader's thread get applied.
 * shownText reads the text view for the text and document previewers. The GIF and image tests
 * repeat the polling inline, then check the decoded frame cache or the scaled bitmap. The cases
 * covered are charset detection, the length cut, error text, docx runs, .doc extraction, GIF
 * frames with a truncated file, and downscaling of a large image.
 */
package com.melsavio.filepreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filepreview.docFileViewer.DocFilePreviewController;
import com.melsavio.filepreview.docFileViewer.DocxFilePreviewController;
import com.melsavio.filepreview.docFileViewer.TextFilePreviewController;
import com.melsavio.filepreview.gif.GifDecoder;
import com.melsavio.filepreview.gif.GifPreviewController;
import com.melsavio.filepreview.image.ImagePreviewer;
import com.melsavio.filepreview.image.ScrollableImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One activity serves as the Context and view host for every previewer in a test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Runs the main looper until the previewer's thread has handed its text over. */
    private String shownText(FilePreviewer previewer) throws Exception {
        View container = previewer.createView(activity);
        TextView text = container.findViewById(R.id.doc_view);
        View progress = container.findViewById(R.id.preview_progress);
        // The loop runs at most 3000 rounds of 10 ms, about 30 s. If the view is still VISIBLE
        // afterwards, the assert below fails instead of the test hanging.
        for (int i = 0; i < 3000 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, progress.getVisibility());
        return text.getText().toString();
    }

    private File write(String name, byte[] data) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void textInAnotherCharsetIsDetectedAndDecoded() throws Exception {
        String chinese = "文件管理器可以浏览、复制、移动和删除文件，也可以预览图片和文档。";
        StringBuilder body = new StringBuilder();
        // Twenty repeated lines give the detector plenty of GB18030 bytes; the check only needs
        // the first line decoded.
        for (int i = 0; i < 20; i++) {
            body.append(chinese).append('\n');
        }
        File f = write("notes.txt", body.toString().getBytes(Charset.forName("GB18030")));

        String shown = shownText(new TextFilePreviewController(activity, f.getPath()));

        assertTrue(shown, shown.startsWith(chinese));

        String french = "Le café crème coûte deux euros à la gare.";
        // windows-1252 gives one byte per accented letter. The UTF-16LE file starts with a BOM,
        // and the expected text has none, so the preview must drop it.
        File latin = write("menu.txt", french.getBytes("windows-1252"));
        assertEquals(french, shownText(new TextFilePreviewController(activity, latin.getPath())));
        File unicode = write("unicode.txt", ("\uFEFF" + french).getBytes("UTF-16LE"));
        assertEquals(french, shownText(new TextFilePreviewController(activity, unicode.getPath())));
    }

    @Test
    public void longTextIsCutAndMissingFileShowsTheError() throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            body.append("line ").append(i).append('\n');
        }
        File f = write("long.log", body.toString().getBytes("US-ASCII"));
        assertEquals(10240, shownText(new TextFilePreviewController(activity, f.getPath())).length());

        String missing = new File(tmp.getRoot(), "gone.txt").getPath();
        // A missing file shows the error_in_loading string as its text.
        assertEquals(activity.getString(R.string.error_in_loading),
                shownText(new TextFilePreviewController(activity, missing)));
    }

    @Test
    public void docxShowsEachTextRunOnItsOwnLine() throws Exception {
        File f = tmp.newFile("letter.docx");
        // A minimal docx: a zip holding only word/document.xml with two paragraphs of one run
        // each. Each run is expected to end with a newline.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w=\"w\"><w:body>"
                    + "<w:p><w:r><w:t>Dear reader,</w:t></w:r></w:p>"
                    + "<w:p><w:r><w:t>the files are ready.</w:t></w:r></w:p>"
                    + "</w:body></w:document>").getBytes("UTF-8"));
        }

        assertEquals("Dear reader,\nthe files are ready.\n",
                shownText(new DocxFilePreviewController(activity, f.getPath())));
    }

    @Test
    public void fileThatIsNoDocxStillEndsTheSpinner() throws Exception {
        File f = write("broken.docx", "not a zip".getBytes("US-ASCII"));
        // A file that is not a zip ends with empty text but still hides the spinner. A zip without
        // word/document.xml shows error_in_loading instead.
        assertEquals("", shownText(new DocxFilePreviewController(activity, f.getPath())));

        File zipWithoutDocument = tmp.newFile("other.docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipWithoutDocument))) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
        }
        assertEquals(activity.getString(R.string.error_in_loading),
                shownText(new DocxFilePreviewController(activity, zipWithoutDocument.getPath())));
    }

    @Test
    public void wordDocumentTextIsExtracted() throws Exception {
        File f = tmp.newFile("report.doc");
        // report.doc is read from the test resources and copied to a real file path.
        try (InputStream in = getClass().getResourceAsStream("/report.doc")) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        String shown = shownText(new DocFilePreviewController(activity, f.getPath()));

        assertTrue(shown, shown.contains("Quarterly report for the file manager"));
    }

    @Test
    public void gifIsDecodedIntoItsFrames() throws Exception {
        File gif = tmp.newFile("blink.gif");
        try (InputStream in = getClass().getResourceAsStream("/blink.gif")) {
            Files.copy(in, gif.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        GifPreviewController previewer = new GifPreviewController(activity, gif.getPath());
        // The cache folder is derived from the file path before decoding starts, so its contents
        // can be inspected afterwards.
        String cache = GifDecoder.getCacheFolder(activity, gif.getPath());

        View container = previewer.createView(activity);
        View progress = container.findViewById(R.id.preview_progress);
        for (int i = 0; i < 3000 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(GifDecoder.isFolderCached(cache, false));
        // The info file has one line per frame: a frame image path, a space, then a second field.
        // Two lines mean two frames, and the first frame's second field is 200.
        List<String> info = Files.readAllLines(new File(cache, "info").toPath());
        assertEquals(2, info.size());
        assertTrue(info.get(0), info.get(0).endsWith(" 200"));
        Bitmap first = BitmapFactory.decodeFile(info.get(0).split(" ")[0]);
        Bitmap second = BitmapFactory.decodeFile(info.get(1).split(" ")[0]);
        assertEquals(8, first.getWidth());
        // The 8-pixel-wide frames are checked at their centre pixel (4,4): red dominates in the
        // first frame, blue in the second.
        assertTrue(Color.red(first.getPixel(4, 4)) > 200 && Color.blue(first.getPixel(4, 4)) < 60);
        assertTrue(Color.blue(second.getPixel(4, 4)) > 200 && Color.red(second.getPixel(4, 4)) < 60);

        // A GIF cut off inside its colour table is a format error, not a crash of the loader.
        byte[] cut = Arrays.copyOf(Files.readAllBytes(gif.toPath()), 16);
        // The first 16 bytes alone must make decode return a nonzero result. It writes to a
        // separate "-cut" folder so the earlier cache is left alone.
        assertTrue(new GifDecoder().decode(new ByteArrayInputStream(cut), cache + "-cut", null) != 0);
    }

    @Test
    public void largeImageIsScaledDownAndShown() throws Exception {
        // 3000 x 2200 is over the 6291456-pixel cap, so it is decoded at half size.
        Bitmap photo = Bitmap.createBitmap(3000, 2200, Bitmap.Config.ARGB_8888);
        // A solid green fill lets a single pixel check confirm the decoded content.
        photo.eraseColor(Color.GREEN);
        File f = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // PreviewManager chooses the previewer from the path; a .png must get ImagePreviewer.
        FilePreviewer previewer = PreviewManager.createFilePreviewer(activity, f.getPath());
        assertTrue(previewer instanceof ImagePreviewer);

        View container = previewer.createView(activity);
        View progress = container.findViewById(R.id.preview_progress);
        for (int i = 0; i < 3000 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ScrollableImageView image = container.findViewById(R.id.previewer_id);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // 3000 × 2200 is 6,600,000 pixels, over the cap. Halving gives 1500 × 1100, which is
        // 1,650,000 pixels.
        assertEquals(1500, shown.getWidth());
        assertEquals(1100, shown.getHeight());
        assertEquals(Color.GREEN, shown.getPixel(700, 500));
    }
}
