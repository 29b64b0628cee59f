/*
 * Builds digit bitmaps once per prefix through a lazily created singleton and joins them into one
 * bitmap for a whole string. loadCharBitmaps fills and caches the digit map, using a drawable
 * named prefix plus digit or falling back to drawChar. renderText then lays out the mapped
 * characters from left to right along a shared bottom edge.
 */
package com.melsavio.phone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.melsavio.filemanager.FileManagerApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws numbers as bitmaps from one bitmap per digit: a drawable named prefix + digit when the
 * app has one, else the digit drawn in white.
 */
public class ThumbnailHelper {

    public static final char[] CHARACTERS = "0123456789".toCharArray();

    private static final int TEXT_SIZE = 48;

    private static ThumbnailHelper instance;

    /**
     * The key is the prefix alone, so a later call with the same prefix gets the first map back
     * even when it asks for a larger count.
     */
    private final Map<String, Map<Character, Bitmap>> cache = new HashMap<>();

    public static synchronized ThumbnailHelper getInstance() {
        if (instance == null) {
            instance = new ThumbnailHelper();
        }
        return instance;
    }

    /**
     * Bitmaps of the first count characters of CHARACTERS, kept per prefix.
     */
    public synchronized Map<Character, Bitmap> loadCharBitmaps(int count, String prefix) {
        Map<Character, Bitmap> maps = cache.get(prefix);
        if (maps != null) {
            return maps;
        }
        maps = new HashMap<>();
        Context context = FileManagerApplication.getAppContext();
        // The loop stops at count or after the ten digits, whichever comes first. A count of zero
        // or less caches an empty map.
        for (int i = 0; i < count && i < CHARACTERS.length; i++) {
            char c = CHARACTERS[i];
            int id = context.getResources().getIdentifier(prefix + c, "drawable", context.getPackageName());
            // getIdentifier gives 0 when no drawable has that name, and decoding can still yield
            // null; either case falls back to a drawn digit.
            Bitmap bitmap = id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
            maps.put(c, bitmap != null ? bitmap : drawChar(c));
        }
        cache.put(prefix, maps);
        return maps;
    }

    private static Bitmap drawChar(char c) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(TEXT_SIZE);
        String text = String.valueOf(c);
        // Sizes are rounded up and kept at least 1, because createBitmap rejects a zero width or
        // height.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing at y = -ascent puts the baseline low enough that the top of the glyph meets the
        // bitmap's top edge.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }

    /**
     * Puts the bitmaps of the characters of text side by side; characters without one are left
     * out.
     */
    public static Bitmap renderText(String text, Map<Character, Bitmap> maps) {
        int width = 0;
        // Height starts at 1 and width is raised to 1 below, so text with no mapped characters
        // still yields a valid 1 by 1 bitmap.
        int height = 1;
        for (char c : text.toCharArray()) {
            Bitmap b = maps.get(c);
            if (b != null) {
                width += b.getWidth();
                height = Math.max(height, b.getHeight());
            }
        }
        Bitmap result = Bitmap.createBitmap(Math.max(1, width), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int x = 0;
        for (char c : text.toCharArray()) {
            Bitmap b = maps.get(c);
            if (b != null) {
                // Each top is placed at height minus the bitmap's own height, which aligns the
                // bottoms. For example, with heights 60 and 50 in a 60-high result, the shorter
                // one starts at y = 10.
                canvas.drawBitmap(b, x, height - b.getHeight(), null);
                x += b.getWidth();
            }
        }
        return result;
    }
}
