package com.melsavio.filepreview.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.melsavio.filepreview.FilePreviewer;
import com.melsavio.filepreview.Previewer;
import com.melsavio.filepreview.decode.BitmapUtils;

/**
 * Still images (jpg, png, bmp, webp): decoded off the main thread, no larger than the device can
 * show (BitmapUtils.decodeScaled), then shown in a ScrollableImageView.
 */
public class ImagePreviewer extends FilePreviewer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImagePreviewer(Context context, String filePath) {
        super(context, filePath);
    }

    @Override
    protected Previewer createPreviewer(Context context) {
        return new ScrollableImageView(context);
    }

    @Override
    protected void onViewCreated(Context context) {
        super.onViewCreated(context);
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapUtils.decodeScaled(filePath);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An undecodable file leaves the page empty.
                        if (bitmap != null) {
                            ((ScrollableImageView) previewer).setImageBitmap(bitmap);
                        }
                        hideProgress();
                    }
                });
            }
        }).start();
    }
}
