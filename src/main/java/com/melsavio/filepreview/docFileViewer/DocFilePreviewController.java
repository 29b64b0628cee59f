/*
 * Previews a legacy Word .doc file as plain text. createPreviewer inflates the text view and
 * returns it at once, while a background thread extracts the text with WordExtractor into the
 * inherited text field and then hands the view to showText.
 */
package com.melsavio.filepreview.docFileViewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;

import com.melsavio.resources.AppResources;
import com.melsavio.filepreview.FilePreviewer;
import com.melsavio.filepreview.Previewer;

import java.io.FileInputStream;

import org.textmining.text.extraction.WordExtractor;

public class DocFilePreviewController extends FilePreviewer {

    public DocFilePreviewController(Context context, String filePath) {
        super(context, filePath);
    }

    @SuppressLint("InflateParams")
    @Override
    protected Previewer createPreviewer(final Context context) {
        final DocFileView view = (DocFileView) LayoutInflater.from(context).inflate
                (AppResources.layout.doc_view_container, null);
        showProgress();
        // Extraction runs off the calling thread; the view is returned before the text is ready.
        new Thread() {
            @Override
            public void run() {
                FileInputStream in = null;
                try {
                    in = new FileInputStream(filePath);
                    WordExtractor transform = new WordExtractor();
                    text = transform.extractText(in);
                } catch (Exception e) {
                    Log.e("DocFilePreviewController", "Error while decoding doc file: " + filePath,
                            e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            Log.e("DocFilePreviewController", "Error while closing doc file: " + filePath,
                                    e);
                        }
                    }
                    // In finally, so showText runs after the stream is closed whether extraction
                    // succeeded or not; on failure text keeps whatever value it already had.
                    showText(context, view);
                }
            }
        }.start();

        return view;
    }

}
