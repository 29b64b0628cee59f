/*
 * Previews a GIF by decoding the file once into its cache folder on a background thread, then
 * pointing the GifDisplayView at that folder. A folder that already holds an info file is reserved
 * and reused without decoding. onShow stops playback, or turns auto-start off while the view is
 * idle, and onHide starts it, or turns auto-start on.
 */
package com.melsavio.filepreview.gif;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melsavio.filepreview.FilePreviewer;
import com.melsavio.filepreview.Previewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class GifPreviewController extends FilePreviewer {

    public GifPreviewController(Context context, String filePath) {
        super(context, filePath);
    }

    /**
     * Posts results from the decoding thread back to the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected Previewer createPreviewer(Context context) {
        return new GifDisplayView(context);
    }

    @Override
    protected void onViewCreated(Context context) {
        super.onViewCreated(context);
        final String previewRoot = GifDecoder.getCacheFolder(context, filePath);

        // Reserves the folder only when it is already cached.
        if (!GifDecoder.isFolderCached(previewRoot, true)) {
            // If the file is missing, nothing is decoded and no progress is shown.
            if (new File(filePath).exists()) {
                loadGif(previewRoot);
            }
        } else {
            GifDisplayView view = (GifDisplayView) previewer;
            view.setSrc(previewRoot);
        }
    }

    @Override
    public void onShow() {
        if (previewer != null) {
            GifDisplayView view = (GifDisplayView) previewer;
            if (view.isIdle()) {
                view.setAutoStart(false);
            } else {
                view.stop();
            }
        }
    }

    @Override
    public void onHide() {
        if (previewer != null) {
            GifDisplayView view = (GifDisplayView) previewer;
            if (view.isIdle()) {
                view.setAutoStart(true);
            } else {
                view.start();
            }
        }
    }

    private void loadGif(final String path) {
        showProgress();

        new Thread(new Runnable() {
            @Override
            public void run() {
                GifDecoder decoder = new GifDecoder();
                try {
                    // 0 is STATUS_OK. decode closes the stream itself.
                    int status = decoder.decode(new FileInputStream(filePath), path, null);
                    if (status == 0) {
                        // The bitmaps are no longer needed once the frames are on disk, and this
                        // decoder is not reused.
                        decoder.release();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((GifDisplayView) previewer).setSrc(path);
                            }
                        });
                    }
                } catch (FileNotFoundException e) {
                    Log.e("GifPreviewController", "Error decoding gif: ", e);
                }

                // Posted after the setSrc runnable on the same handler, so the progress is hidden
                // after the source is set, whatever the outcome.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
            }
        }).start();
    }

}
