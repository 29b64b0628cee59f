/*
 * Previews a plain text file: a background thread detects the file's charset with CharsetDetector,
 * reads the first part of the file with FileUtils.readFileHead and decodes those bytes into the
 * inherited text field before calling showText.
 */
package com.melsavio.filepreview.docFileViewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;

import com.melsavio.resources.AppResources;
import com.melsavio.filepreview.FilePreviewer;
import com.melsavio.filepreview.Previewer;
import com.melsavio.filepreview.decode.CharsetDetector;
import com.melsavio.filepreview.decode.FileUtils;

import java.io.File;

public class TextFilePreviewController extends FilePreviewer {

    public TextFilePreviewController(Context context, String filePath) {
        super(context, filePath);
    }

    @SuppressLint("InflateParams")
    @Override
    protected Previewer createPreviewer(final Context context) {
        final DocFileView previewer = (DocFileView) LayoutInflater.from(context).inflate
                (AppResources.layout.doc_view_container, null);
        showProgress();
        new Thread() {
            @Override
            public void run() {
                try {
                    CharsetDetector detector = new CharsetDetector();
                    File file = new File(filePath);
                    // A missing file is turned into an exception so control jumps to the catch and
                    // then to showText without setting text.
                    if (!file.exists()) {
                        Log.e("DocFilePreviewController", "File does not exist!!!:" + filePath);
                        throw new Exception("file not exist");
                    }
                    // Detection may read the whole file, while only the head of at most 21504
                    // bytes is decoded.
                    String charset = detector.detect(file);
                    byte[] fileContent = FileUtils.readFileHead(file);
                    // Without a detected charset the platform default is used; a charset name the
                    // platform doesn't know throws, which ends in the catch.
                    if (!TextUtils.isEmpty(charset)) {
                        text = new String(fileContent, charset);
                    } else {
                        text = new String(fileContent);
                    }
                } catch (Exception e) {
                    Log.e("DocFilePreviewController", "Error while decoding text file: " + filePath,
                            e);
                } finally {
                    showText(context, previewer);
                }
            }
        }.start();

        return previewer;
    }

}
