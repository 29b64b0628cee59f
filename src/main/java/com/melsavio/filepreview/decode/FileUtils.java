/*
 * Static file and byte helpers: recursive directory deletion, MD5 digests as lowercase hex,
 * aspect-preserving size fitting, and reading the first part of a file. md5Hex chains md5 into
 * toHex; the other helpers stand alone.
 */
package com.melsavio.filepreview.decode;

import android.graphics.Point;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

    /**
     * Deletes children depth-first so each directory is empty before its own delete; a null,
     * missing or non-directory argument does nothing.
     */
    public static void deleteRecursively(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        // 已经确认是目录
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                deleteRecursively(file);
            } else {
                file.delete();
            }
        }

        dir.delete();
    }

    public static String md5Hex(byte[] bytes) {
        return toHex(md5(bytes));
    }

    public static String md5Hex(String str) {
        // Uses the platform default charset to turn the string into bytes.
        return md5Hex(str.getBytes());
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        // Each byte becomes two digits, high nibble first; the mask drops the sign extension, so
        // byte 0xAB (-85) gives "ab".
        StringBuilder ret = new StringBuilder(bytes.length * 2);

        for (byte value : bytes) {
            ret.append("0123456789abcdef".charAt(((value >> 4) & 0x0f)));
            ret.append("0123456789abcdef".charAt(value & 0x0f));
        }
        return ret.toString();
    }

    /**
     * Returns null when MD5 isn't available, and md5Hex then returns null too.
     */
    public static byte[] md5(byte[] strBytes) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e(FileUtils.class.getSimpleName(), "", e);
        }

        if (messageDigest != null) {
            messageDigest.update(strBytes);
            return messageDigest.digest();
        }
        return null;
    }

    /**
     * Shrinks only, keeping the aspect ratio: 4000x3000 into 1000x1000 uses min(0.25, 0.333) =
     * 0.25 and gives 1000x750; sizes already within bounds come back unchanged.
     */
    public static Point fitSize(int rawX, int rawY, int reqX, int reqY) {
        Point point;
        if (rawX > reqX || rawY > reqY) {
            float ratio = Math.min(reqX / (float) rawX, reqY / (float) rawY);
            point = new Point((int) (rawX * ratio), (int) (rawY * ratio));
        } else {
            point = new Point(rawX, rawY);
        }
        return point;
    }

    /**
     * Reads 1 KB chunks and stops once past 20 KB, so at most 21504 bytes are returned; null if
     * the file can't be opened or read.
     */
    public static byte[] readFileHead(File file) {
        int LIMIT = 20 * 1024;// 20k
        FileInputStream fis = null;
        byte[] result = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int len, n = 0;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
                n += len;
                if (n > LIMIT) {
                    break;
                }
            }
            fis.close();
            bos.close();
            result = bos.toByteArray();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
