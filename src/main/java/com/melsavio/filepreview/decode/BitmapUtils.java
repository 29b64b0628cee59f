/*
 * Decodes image files into Bitmaps within a size limit and turned upright from their EXIF
 * orientation, with helpers to save, build, measure and rotate bitmaps. In decodeScaled,
 * getImageSize reads the bounds and readExifRotation the angle; decodeBitmap or decodeSampled then
 * decode through decodeWithOptions, and rotateBitmap turns the result. Decoding and bitmap
 * creation retry once after a garbage collection on OutOfMemoryError and return null if that fails
 * too.
 */
package com.melsavio.filepreview.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.opengl.GLES10;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static Bitmap decodeBitmap(String absPath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return decodeWithOptions(absPath, opt);
    }

    /**
     * Picks a power-of-two sample size so the bitmap fits the GL maximum texture size, or a pixel
     * cap when that size is unknown, then rotates it by the EXIF angle.
     */
    public static Bitmap decodeScaled(String filePath) {
        Point point = getImageSize(filePath);
        int rotateAngle = readExifRotation(filePath);
        final int maxTextureSize[] = new int[1];
        // Reads the limit from the current GL state; a result of 0 or less sends the decode to the
        // pixel-count branch.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        if (maxTextureSize[0] > 0) {
            if (point.x <= maxTextureSize[0] && point.y <= maxTextureSize[0])
                return rotateBitmap(rotateAngle, decodeBitmap(filePath));
            // Doubles the sample size until both sides fit: for 10000x3000 with a limit of 4096,
            // scale 2 gives 5000 (still too wide) and scale 4 gives 2500x750, so 4 is used.
            int scale = 2;
            int width = point.x / scale;
            int height = point.y / scale;
            while (width > maxTextureSize[0] || height > maxTextureSize[0]) {
                scale *= 2;
                width = point.x / scale;
                height = point.y / scale;
            }
            return rotateBitmap(rotateAngle, decodeSampled(filePath, scale));
        } else {
            // No texture size limit known: cap the decoded image by pixel count
            int mPixels = point.x * point.y;
            if (mPixels <= 6291456)
                return rotateBitmap(rotateAngle, decodeBitmap(filePath));
            // quarter is the pixel count after sampling by scale: 4000x3000 is 12,000,000 pixels,
            // scale 2 gives 3,000,000, which is under the cap, so 2 is used.
            int scale = 2;
            int quarter = mPixels / 4;
            while (quarter > 6291456) {
                scale *= 2;
                quarter = mPixels / (scale * scale);
            }
            return rotateBitmap(rotateAngle, decodeSampled(filePath, scale));
        }
    }

    /**
     * Maps the EXIF orientation to a clockwise angle; flipped or other orientations, and files
     * that can't be read, give 0.
     */
    private static int readExifRotation(String path) {
        int rotate = 0;
        try {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * On OutOfMemoryError asks for a collection and tries the same decode once more; null if the
     * second attempt fails as well.
     */
    public static Bitmap decodeWithOptions(String path, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError ignored) {
            }
        }
        return bitmap;
    }

    public static Bitmap decodeSampled(String absPath, int sampleSize) {
        File file = new File(absPath);
        if (!file.exists())
            return null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = sampleSize;
        opt.inPurgeable = true;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return decodeWithOptions(absPath, opt);
    }

    /**
     * Writes the bitmap to the given path as JPEG with the given quality.
     */
    public static boolean saveJpeg(Bitmap bitmap, String path, int nCompressValue) {
        boolean bResult = false;
        try {
            // The stream is closed even if compress throws; the result is true only when opening
            // and closing raised no IOException.
            FileOutputStream out = new FileOutputStream(new File(path));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, nCompressValue, out);
            } finally {
                out.close();
            }
            bResult = true;

        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }
        return bResult;
    }

    public static Bitmap createBitmap(int[] colors, int width, int height, Bitmap.Config config) {
        Bitmap bm = null;
        try {
            bm = Bitmap.createBitmap(colors, width, height, config);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                bm = Bitmap.createBitmap(colors, width, height, config);
            } catch (OutOfMemoryError ignored) {
            }
        }
        return bm;
    }

    /**
     * Bounds-only decode, so no pixels are allocated; for a file that can't be decoded the
     * platform reports -1 for both sides.
     */
    public static Point getImageSize(String filename) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, opts);
        return new Point(opts.outWidth, opts.outHeight);
    }

    public static boolean isInvalidImage(String file) {
        BitmapFactory.Options options = null;
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        return options.mCancel || options.outWidth == -1
                || options.outHeight == -1;
    }

    /**
     * Returns a new rotated bitmap, or the input itself when the angle is 0 or the bitmap is null;
     * filtering is on for a smoother result.
     */
    public static Bitmap rotateBitmap(int rotateAngle, Bitmap bitmap) {
        if (rotateAngle == 0 || bitmap == null) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateAngle);
        System.out.println("angle2=" + rotateAngle);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return bitmap;
    }

}
