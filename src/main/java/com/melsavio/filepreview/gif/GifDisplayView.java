/*
 * Plays an animation from a folder whose "info" file lists frame image files and how long each one
 * is shown. setSrc loads that list and resets playback, then either starts the loop or decodes
 * just the first frame. Each frame is decoded in its own AsyncTask. onPostExecute delays the
 * result through frameHandler until the current frame has been on screen long enough, then
 * showFrame swaps it in and, while PLAYING, schedules the next decode. Decoded bitmaps are kept in
 * soft references keyed by frame index. onDetachedFromWindow stops everything and calls
 * GifDecoder.releaseFolder for the folder.
 */
package com.melsavio.filepreview.gif;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.melsavio.filepreview.Previewer;
import com.melsavio.filepreview.decode.BitmapUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class GifDisplayView extends View implements Previewer {
    /**
     * One entry of the info file: a frame image path and its display time in milliseconds.
     */
    class GifFrame {
        public String path;
        public long duration;

        public GifFrame(String path, Long duration) {
            this.path = path;
            // A zero or negative duration falls back to 100 ms. For example, "f0.png 0" is shown
            // for 100 ms.
            this.duration = duration > 0 ? duration : 100;
        }
    }

    /**
     * Messages with what == 1 carry a decoded bitmap in obj and its frame index in arg1.
     * onPostExecute sends them when a frame has to wait.
     */
    private Handler frameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bitmap bitmap = (Bitmap) msg.obj;
                int nextIndex = msg.arg1;
                showFrame(bitmap, nextIndex);
            }
        }
    };

    /**
     * The pending decode. It is set back to null when it finishes, or when it is cancelled while
     * still current.
     */
    AsyncTask<Void, Void, Bitmap> decodeTask = null;
    private ArrayList<GifFrame> frames = new ArrayList<GifFrame>();
    private int gifWidth = 0;
    private int gifHeight = 0;
    /**
     * Reset by setSrc, so the first frame of a new source sets the size again and triggers a
     * layout pass.
     */
    private boolean sizeKnown = false;
    private Bitmap currentFrame = null;
    /**
     * -1 means no frame has been shown yet, so the next decode picks frame 0.
     */
    private int frameIndex = -1;
    private long frameStartTime = -1;
    private String path;
    /**
     * Soft references let the garbage collector reclaim frames under memory pressure, and a
     * cleared entry is simply decoded again.
     */
    private HashMap<Integer, SoftReference<Bitmap>> frameCache = new HashMap<Integer, SoftReference<Bitmap>>();

    private boolean autoStart = false;
    /**
     * IDLE draws nothing. STOPPING keeps drawing the current frame without scheduling more
     * decodes. PLAYING keeps decoding in a loop.
     */
    private int state = IDLE;
    static private final int STOPPING = 2;
    static private final int IDLE = 1;
    static private final int PLAYING = 3;

    private Paint paint = new Paint();
    private Rect bounds = new Rect();

    public GifDisplayView(Context context) {
        super(context);
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public boolean isIdle() {
        return state == IDLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        // stop() cancels the decode and any delayed frame message before the remaining state is
        // cleared.
        stop();
        if (decodeTask != null && !decodeTask.isCancelled()) {
            decodeTask.cancel(true);
        }
        decodeTask = null;
        currentFrame = null;
        frameIndex = -1;
        frames.clear();
        frameCache.clear();
        state = IDLE;
        GifDecoder.releaseFolder(getContext(), path);
        super.onDetachedFromWindow();
    }

    public void stop() {
        // Repeated calls while already stopping do nothing. The last shown frame stays on screen
        // because onDraw still draws in STOPPING.
        if (state != STOPPING) {
            state = STOPPING;
            if (decodeTask != null && !decodeTask.isCancelled()) {
                decodeTask.cancel(true);
            }
            frameHandler.removeMessages(1);
        }
    }

    public void setSrc(String dir) {
        File dirFile = new File(dir);
        // Ignored unless dir is an existing folder whose info file is read without error and
        // lists at least one frame.
        if (dirFile.exists() && dirFile.isDirectory() && loadFrameInfo(dir)) {
            // The new folder is reserved before any earlier folder is released.
            GifDecoder.reserveFolder(dir);
            // A folder shown before is released and its playback and cached frames dropped.
            if (path != null && state != IDLE && !path.equals(dir)) {
                GifDecoder.releaseFolder(getContext(), path);
            }
            // Cancelling here and removing queued messages keeps a frame of the old source from
            // appearing after the switch.
            if (decodeTask != null) {
                decodeTask.cancel(true);
            }
            frameHandler.removeMessages(1);
            frameCache.clear();
            frameIndex = -1;
            state = IDLE;
            path = dir;
            sizeKnown = false;
            if (autoStart) {
                start();
            } else {
                // Without auto-start, STOPPING plus a single decode shows frame 0. showFrame then
                // schedules nothing further because the state is not PLAYING.
                state = STOPPING;
                scheduleDecode();
            }

        }
    }

    public void start() {
        if (state != PLAYING) {
            state = PLAYING;
            // A single-frame decode still running carries on as the first step of playback.
            if (decodeTask == null || decodeTask.isCancelled()) {
                scheduleDecode();
            }
        }
    }

    private void scheduleDecode() {
        decodeTask = new AsyncTask<Void, Void, Bitmap>() {
            int nextIndex;

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap retBitmap = null;
                if (!isCancelled()) {
                    // The index wraps around. With 3 frames, a current index of -1 gives 0, 0
                    // gives 1, 1 gives 2 and 2 gives 0.
                    if (frameIndex < 0 || frameIndex >= frames.size() - 1) {
                        nextIndex = 0;
                    } else {
                        nextIndex = frameIndex + 1;
                    }
                    SoftReference<Bitmap> reference = frameCache.get(nextIndex);
                    if (reference == null || reference.get() == null) {
                        try {
                            Bitmap bitmap = BitmapUtils.decodeBitmap(frames
                                    .get(nextIndex).path);
                            // A failed decode leaves retBitmap null. showFrame still advances the
                            // index and timing but keeps the old bitmap on screen.
                            if (bitmap != null) {
                                reference = new SoftReference<Bitmap>(bitmap);
                                frameCache.put(nextIndex, reference);
                                retBitmap = bitmap;
                            }
                        } catch (Exception e) {
                            Log.e("GifDisplayView", "", e);
                        }
                    } else {
                        retBitmap = reference.get();
                    }
                }
                return retBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                decodeTask = null;
                // delta is how long the current frame has been visible. With a 100 ms frame and a
                // 30 ms decode, the next frame is posted 70 ms later. If the decode took longer
                // than the duration, the frame is shown at once.
                long delta = System.currentTimeMillis() - frameStartTime;
                // Before any frame has been shown the duration is 0, so the first frame appears
                // immediately.
                long duration = frameIndex >= 0 ? frames.get(frameIndex).duration
                        : 0;
                // Hold the next frame back until the current one has been shown long enough
                if (frameIndex >= 0 && delta < duration) {
                    Message msg = Message.obtain(frameHandler, 1, nextIndex, 0,
                            bitmap);
                    frameHandler.sendMessageDelayed(msg, duration - delta);
                } else {
                    showFrame(bitmap, nextIndex);
                }
            }

            @Override
            protected void onCancelled() {
                // The check matters because setSrc or scheduleDecode may already have replaced
                // decodeTask with a newer task, which must not be cleared.
                if (decodeTask == this) {
                    decodeTask = null;
                }
            }

        };
        decodeTask.execute();
    }

    private void showFrame(Bitmap bitmap, int nextIndex) {
        // The index and start time advance even when the bitmap is null.
        frameIndex = nextIndex;
        frameStartTime = System.currentTimeMillis();
        if (bitmap != null) {
            currentFrame = bitmap;
            if (!sizeKnown) {
                gifWidth = currentFrame.getWidth();
                gifHeight = currentFrame.getHeight();
                sizeKnown = true;
                // onMeasure depends on gifWidth and gifHeight, so the first known frame size needs
                // a new layout pass.
                requestLayout();
            }
            invalidate();
        }
        // Drops any delayed frame still queued so it cannot be shown a second time.
        frameHandler.removeMessages(1);
        if (state == PLAYING) {
            scheduleDecode();
        }
    }

    // Reads the "info" file of the folder: one "<frame path> <duration>" entry per line
    private boolean loadFrameInfo(String dir) {
        boolean ret = false;
        File infoFile = new File(dir + File.separator + "info");
        if (infoFile.exists()) {
            ret = true;
            ArrayList<GifFrame> loaded = new ArrayList<GifFrame>();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(
                        infoFile));
                String line = reader.readLine();
                while (!TextUtils.isEmpty(line)) {
                    String[] infos = line.split(" ");
                    // Lines without exactly two space-separated fields are skipped. A path
                    // containing a space produces more than two fields, so its line is skipped.
                    if (infos != null && infos.length == 2) {
                        GifFrame frame = new GifFrame(infos[0], Long
                                .valueOf(infos[1]));
                        loaded.add(frame);
                    }

                    line = reader.readLine();
                }
                reader.close();
            } catch (Exception e) {
                Log.e("GifDisplayView", "", e);
                ret = false;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            if (ret && !loaded.isEmpty()) {
                frames.clear();
                frames.addAll(loaded);
            } else {
                ret = false;
            }
        }

        return ret;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until the first frame's size is known, the default View measurement applies.
        if (gifWidth > 0 && gifHeight > 0) {
            int measuredWidth = measureWidth(widthMeasureSpec);
            int measuredHeight = measureHeight(heightMeasureSpec);
            Log.d("GifDisplayView", "onMeasure, measuredWidth: "
                    + measuredWidth + ", measuredHeight" + measuredHeight);
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * EXACTLY uses the spec size and UNSPECIFIED uses the frame width. AT_MOST uses the smaller of
     * the two, so an 800-pixel frame under AT_MOST 600 measures 600.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = MeasureSpec.getSize(measureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                result = gifWidth;
                break;
            case MeasureSpec.AT_MOST:
                int specSize = MeasureSpec.getSize(measureSpec);
                result = specSize >= gifWidth ? gifWidth : specSize;
                break;
        }
        return result;
    }

    /**
     * Same rules as measureWidth, applied to the frame height.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = MeasureSpec.getSize(measureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                result = gifHeight;
                break;
            case MeasureSpec.AT_MOST:
                int specSize = MeasureSpec.getSize(measureSpec);
                result = specSize >= gifHeight ? gifHeight : specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In IDLE, or before any frame has decoded, the canvas is filled with transparent.
        if (state == IDLE || currentFrame == null) {
            canvas.drawColor(getResources().getColor(
                    android.R.color.transparent));
        } else {
            int canvasWidth = getWidth();
            int canvasHeight = getHeight();

            // A local copy keeps the same bitmap for the whole draw.
            Bitmap currentFrame = this.currentFrame;
            float scale = 1.0f;
            float frameWidth = currentFrame.getWidth();
            float frameHeight = currentFrame.getHeight();
            // Shrink frames larger than the view, keeping the aspect ratio
            if (frameWidth > canvasWidth || frameHeight > canvasHeight) {
                scale = Math.min(canvasWidth / frameWidth, canvasHeight
                        / frameHeight);
            }

            float drawWidth = frameWidth * scale;
            float drawHeight = frameHeight * scale;
            // Centres the scaled frame. Continuing that example, the bounds are (0, 100, 400,
            // 300).
            bounds.set((int) ((canvasWidth - drawWidth) / 2),
                    (int) ((canvasHeight - drawHeight) / 2),
                    (int) ((canvasWidth + drawWidth) / 2),
                    (int) ((canvasHeight + drawHeight) / 2));
            canvas.drawBitmap(currentFrame, null, bounds, paint);
        }
    }
}
