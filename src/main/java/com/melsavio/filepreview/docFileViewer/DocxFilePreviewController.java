/*
 * Previews a .docx file as plain text by reading the document XML part out of the zip archive.
 * extractDocxText collects the text of each matching element into one string, one line per
 * element, and createPreviewer runs it on a background thread before passing the view to showText.
 */
package com.melsavio.filepreview.docFileViewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;

import com.melsavio.resources.AppResources;
import com.melsavio.filepreview.FilePreviewer;
import com.melsavio.filepreview.Previewer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DocxFilePreviewController extends FilePreviewer {

    public DocxFilePreviewController(Context context, String filePath) {
        super(context, filePath);
    }

    /**
     * Zip, I/O and XML errors are logged and the text gathered so far is returned, an empty string
     * if none; runtime exceptions are not caught here. The zip file is closed whenever it was
     * opened.
     */
    public static String extractDocxText(String filePath) {
        StringBuilder sb = new StringBuilder();
        ZipFile zipFile = null;

        try {
            zipFile = new ZipFile(new File(filePath));
            ZipEntry contentEntry = zipFile.getEntry("word/document.xml");
            InputStream inStream = zipFile.getInputStream(contentEntry);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inStream, "utf-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        // Each <t> element holds a run of document text
                        if (parser.getName().equalsIgnoreCase("t")) {
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, so the following next call moves past it.
                            sb.append(parser.nextText()).append('\n');
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (ZipException e) {
            Log.e("DocxFilePreviewController", "", e);
        } catch (IOException e) {
            Log.e("DocxFilePreviewController", "", e);
        } catch (XmlPullParserException e) {
            Log.e("DocxFilePreviewController", "", e);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Log.e("DocxFilePreviewController", "", e);
                }
            }
        }
        return sb.toString();
    }

    @SuppressLint("InflateParams")
    @Override
    protected Previewer createPreviewer(final Context context) {
        final DocFileView view = (DocFileView) LayoutInflater.from(context)
                .inflate(AppResources.layout.doc_view_container, null);
        showProgress();
        // Runs extraction off the calling thread and returns the view before the text is ready;
        // showText sits in finally so it runs even after a runtime exception.
        new Thread() {
            @Override
            public void run() {
                try {
                    text = extractDocxText(filePath);
                } catch (RuntimeException e) {
                    Log.e("DocxFilePreviewController", "Error while decoding docx file: " + filePath, e);
                } finally {
                    showText(context, view);
                }
            }
        }.start();

        return view;
    }

}
