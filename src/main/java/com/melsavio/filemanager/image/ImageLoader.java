/*
 * Keeps one loader for the app, with a two-thread pool, an LRU bitmap cache and a main-thread
 * handler. loadImage and loadMultiImage tag the view with their key, then show either a cached
 * bitmap at once or a default image. On a cache miss they decode on the pool. deliver caches the
 * result and sets it on the main thread only if the view's tag still matches. decode reads the
 * image bounds first to choose a power-of-two sample size, and falls back to a video frame when no
 * image size is found.
 */
package com.melsavio.filemanager.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.melsavio.filemanager.phoenixos.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails of images and videos off the main thread into ImageViews, with a memory
 * cache. A view shows the default icon until its thumbnail is ready; a view that was rebound to
 * another path meanwhile keeps its new content.
 */
public class ImageLoader {
    private static final int THUMB_SIZE = 256;
    private static ImageLoader instance;

    private final LruCache<String, Bitmap> cache;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
        // The cache budget is an eighth of the heap limit in KB, and sizeOf counts KB too. For
        // example, a 256 x 256 ARGB_8888 tile is 262144 bytes, so it costs 256.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Thumbnail of an image or video file.
     */
    public void load(Context context, String path, ImageView view, int defaultRes) {
        loadImage(context, path, view, defaultRes);
    }

    public void loadImage(Context context, final String path, final ImageView view, int defaultRes) {
        // The tag is set first, even for a null path or a cache hit, so an older load still
        // running for this view no longer matches in deliver.
        view.setTag(R.id.image_loader_key, path);
        Bitmap cached = path == null ? null : cache.get(path);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(defaultRes);
        // A null path leaves the default image and starts no work.
        if (path == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // decode may return null, and deliver drops a null result.
                deliver(path, decode(path), view);
            }
        });
    }

    /**
     * Up to four images drawn as a 2 x 2 tile, cached under key.
     */
    public void loadMultiImage(Context context, final ImageView view, final List<String> paths, final String key) {
        view.setTag(R.id.image_loader_key, key);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(R.drawable.pic_image_large);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap tile = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(tile);
                int half = THUMB_SIZE / 2;
                // With fewer than four paths the rest of the tile stays empty, and paths beyond
                // four are ignored. Index 0 goes to (0,0), 1 to (128,0), 2 to (0,128) and 3 to
                // (128,128).
                for (int i = 0; i < Math.min(4, paths.size()); i++) {
                    Bitmap part = decode(paths.get(i));
                    if (part != null) {
                        int x = (i % 2) * half, y = (i / 2) * half;
                        // Each part is scaled into its 128 x 128 quarter, whatever its shape.
                        canvas.drawBitmap(part, null, new Rect(x, y, x + half, y + half), null);
                    }
                }
                deliver(key, tile, view);
            }
        });
    }

    public void clear() {
        cache.evictAll();
    }

    private void deliver(final String key, final Bitmap bitmap, final ImageView view) {
        // A failed decode is not cached, so a later load tries again, and the view keeps its
        // default image.
        if (bitmap == null) {
            return;
        }
        cache.put(key, bitmap);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A view rebound to another key while this work ran keeps its new content, though
                // the bitmap is still cached.
                if (key.equals(view.getTag(R.id.image_loader_key))) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }

    private static Bitmap decode(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // A width that is not positive means the bounds pass found no image, so a video frame
            // is tried instead; that can also be null.
            if (options.outWidth <= 0) {
                return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            }
            int sample = 1;
            // The sample doubles while both halved sides stay at least THUMB_SIZE. For example, a
            // 1000 x 800 image gets sample 2 and decodes at 500 x 400.
            while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        } catch (Throwable e) {
            return null;
        }
    }
}
