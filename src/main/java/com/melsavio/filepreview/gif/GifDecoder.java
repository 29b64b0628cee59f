/*
 * Decodes a GIF stream into one JPEG file per frame inside a cache folder, plus an "info" text
 * file that lists each frame path with its delay. decode resets state, prepares the folder and
 * parses the header and global color table. readContents then loops over blocks: a graphic control
 * extension sets disposal, transparency and delay for the next image, and each image descriptor
 * runs readFrame. readFrame LZW-decodes color indices into pixels, composes them over earlier
 * frames into a full-screen bitmap, saves it and notifies the listener. The static methods share
 * one reserved-folder list across instances, so cleanCache, which runs once the last reservation
 * is released, deletes only unreserved folders.
 */
package com.melsavio.filepreview.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.melsavio.filepreview.decode.BitmapUtils;
import com.melsavio.filepreview.decode.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class GifDecoder {

    private static final String LOG_TAG = "GifOpenHelper";

    /**
     * Paths of cache folders in use. Every static method that touches this list is synchronized on
     * the class, so checks, reservations and cleanup never interleave. Paths are compared as plain
     * strings, while cleanCache compares against absolute paths.
     */
    private static ArrayList<String> reservedFolders = new ArrayList<>();

    /**
     * A folder counts as cached only if it is a directory containing "info", which writeInfo
     * creates at the end of decoding. With reserve set, the folder is reserved under the same
     * lock, so cleanCache cannot delete it between the check and the reservation.
     */
    public static synchronized boolean isFolderCached(String folderPath, boolean reserve) {
        boolean ret = false;
        File f = new File(folderPath);
        if (f.exists() && f.isDirectory()) {
            File file = new File(folderPath + File.separator + "info");
            if (file.exists()) {
                ret = true;
            }
        }
        if (ret && reserve) {
            reserveFolder(folderPath);
        }
        return ret;
    }

    public static synchronized void reserveFolder(String folderPath) {
        Log.d(LOG_TAG, "Reserve folder: " + folderPath);
        // Duplicates are ignored, so a single release undoes any number of reserves of the same
        // path.
        if (!reservedFolders.contains(folderPath)) {
            reservedFolders.add(folderPath);
        }
    }

    public static synchronized void releaseFolder(Context context, String folderPath) {
        Log.d(LOG_TAG, "Release folder: " + folderPath);
        reservedFolders.remove(folderPath);

        // With no reservations left, cleanCache deletes every subfolder of the cache root,
        // including the one just released.
        if (reservedFolders.size() == 0) {
            cleanCache(context);
        }
    }

    /**
     * Called synchronously on the decoding thread with a 1-based frame index. The same bitmap
     * stays in frames and is recycled once two later frames have been added, or on release.
     */
    public interface FrameListener {
        void onFrameAvailable(Bitmap frame, int index);
    }

    /**
     * File read status: No errors.
     */
    private static final int STATUS_OK = 0;

    /**
     * File read status: Error decoding file (may be partially decoded)
     */
    private static final int STATUS_FORMAT_ERROR = 1;

    /**
     * File read status: Unable to open source.
     */
    private static final int STATUS_OPEN_ERROR = 2;

    /**
     * Set when a frame JPEG or the info file cannot be written.
     */
    private static final int STATUS_DECODE_ERROR = 3;

    /**
     * After setDirectory this always ends in "/", so frame and info paths are built by plain
     * concatenation.
     */
    private String cacheDir = "";
    /**
     * Accumulates one "path delay" line per saved frame. It is written to disk only by writeInfo.
     */
    private String frameInfo = "";
    private InputStream inputStream;

    private int height; // full image height
    private int width; // full image width

    private int backgroundColor; // background color
    /**
     * Position and size of the current image within the logical screen, read from the image
     * descriptor.
     */
    private int deltaX, deltaY;
    private int deltaHeight, deltaWidth;
    private boolean interlace;
    private int transIndex; // transparent color index
    private boolean hasGlobalColorTable;
    private int bgIndex;
    private int globalColorTableSize;
    /**
     * Copied from backgroundColor by resetFrame. composeFrame uses it to clear the previous
     * frame's area when that frame's disposal was 2.
     */
    private int backgroundPixel; // background pixels
    private byte[] pixels; // current frame pixels
    private int frameCount;
    private int[] globalColorTable;
    private int[] localColorTable;
    /**
     * Either the local or the global table for the current frame. Its transparent entry is set to
     * 0 while the frame is composed.
     */
    private int[] activeColorTable;
    private int localColorTableSize;
    private boolean hasLocalColorTable; // local color table flag
    private boolean hasTransparency = false; // transparent color flag
    /**
     * Disposal method of the previous frame. It is 0 before the first frame and after a frame
     * without a graphic control extension, and in those cases the next frame starts from an
     * all-zero image.
     */
    private int lastDispose = 0;
    private int delay = 0;

    // LZW decoder working arrays
    private short[] prefixTable;
    /**
     * LZW dictionary: the string for code c is the string for prefixTable[c] followed by the byte
     * suffixTable[c]. Codes below the clear code stand for single bytes.
     */
    private byte[] suffixTable;
    /**
     * Holds one expanded string in reverse order, popped a pixel at a time.
     */
    private byte[] pixelStack;

    /**
     * 256 bytes fit any sub-block, since a sub-block's size comes from a single byte.
     */
    private byte[] blockBuffer = new byte[256]; // current data block
    private int blockSize = 0; // block size

    /**
     * Sticky: once it is nonzero, the parsing loops and decode stop.
     */
    private int status;
    /**
     * Disposal method for the image about to be read. resetFrame moves it into lastDispose and
     * clears it.
     */
    private int disposalMethod = 0;

    private FrameListener listener = null;
    /**
     * Holds at most the last two composed frames. composeFrame reads the last one for disposal 1
     * or 2 and the one before it for disposal 3.
     */
    private ArrayList<Bitmap> frames = new ArrayList<>(2);

    /**
     * Builds a full-screen ARGB array that starts from the previous composite as lastDispose
     * directs, then draws the current frame's indices over it. The result is an RGB_565 bitmap, so
     * alpha is dropped.
     */
    private Bitmap composeFrame() {
        int[] image = new int[width * height];

        if (lastDispose > 0) {
            Bitmap bmp = null;

            // lastDispose = 3, restore to previous
            // lastDispose = 2, dispose to background
            // lastDispose = 1, do not dispose
            if (lastDispose == 3) {
                // The second-to-last composite is the screen before the previous frame was drawn.
                // With fewer than two frames, bmp stays null and the image stays all zero.
                if (frames.size() >= 2) {
                    bmp = frames.get(frames.size() - 2);
                }
            } else {
                if (frames.size() > 0) {
                    bmp = frames.get(frames.size() - 1);
                }
            }

            if (bmp != null) {
                bmp.getPixels(image, 0, width, 0, 0, width, height);
                // hasTransparency still holds the current frame's flag here, because resetFrame
                // runs only after composing. A transparent current frame therefore clears the area
                // to 0 rather than to the background.
                if (lastDispose == 2) { // dispose = background
                    int color = 0;
                    if (!hasTransparency) {
                        color = backgroundPixel;
                    }

                    // fill last image rect area with background color
                    int left = Math.max(lastFrameLeft, 0);
                    // The rectangle is clamped to the screen. For example, with lastFrameLeft 90,
                    // lastFrameWidth 40 and width 100, right = min(130, 100) = 100, so columns 90
                    // to 99 are filled.
                    int right = Math.min(lastFrameLeft + lastFrameWidth, width);
                    for (int i = 0; i < lastFrameHeight; i++) {
                        int row = lastFrameTop + i;
                        if (row < 0 || row >= height) {
                            continue;
                        }
                        int n1 = row * width + left;
                        int n2 = row * width + right;
                        for (int k = n1; k < n2; k++) {
                            image[k] = color;
                        }
                    }
                }
            }
        }

        // Interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every 4th
        // from 2, every 2nd from 1. With deltaHeight 10 the target rows are 0, 8, 4, 2, 6, 1, 3,
        // 5, 7, 9.
        int pass = 1;
        int inc = 8;
        int iline = 0;
        for (int i = 0; i < deltaHeight; i++) {
            int line = i;
            if (interlace) {
                if (iline >= deltaHeight) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                    }
                }

                line = iline;
                iline += inc;
            }
            // Rows that fall outside the screen are skipped, but source row i is still consumed,
            // because sx is computed from i.
            line += deltaY; // line of image

            if (line >= 0 && line < height) {
                int k = line * width;
                int dx = k + deltaX; // start of line in dest
                int dlim = dx + deltaWidth; // end of dest line

                // Clips the part of the row that runs past the right edge of the screen.
                if ((k + width) < dlim) {
                    dlim = k + width; // past dest edge
                }

                int sx = i * deltaWidth; // start of line in source
                if (dx < k) {
                    sx += k - dx; // before dest edge
                    dx = k;
                }
                while (dx < dlim) {
                    // map color and insert in destination
                    int index = (pixels[sx++]) & 0xff;
                    int argb = activeColorTable[index];
                    // Each entry read by readColorTable has full alpha, so only the zeroed
                    // transparent entry or an unused slot is 0. Such pixels leave the composite
                    // underneath unchanged.
                    if (argb != 0) {
                        image[dx] = argb;
                    }
                    dx++;
                }
            }
        }

        return BitmapUtils.createBitmap(image, width, height, Bitmap.Config.RGB_565);
    }

    public static String getCacheRoot(Context context) {
        // Context.getDir creates the private directory if it is absent.
        return context.getDir("gif_cache", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static String getCacheFolder(Context context, String filePath) {
        // Each source path string maps to its own subfolder of the cache root.
        return getCacheRoot(context) + File.separator + FileUtils.md5Hex(filePath);
    }

    /**
     * Deletes only subdirectories of the root and skips reserved ones. Plain files in the root are
     * left alone.
     */
    private static synchronized void cleanCache(Context context) {
        Log.d(LOG_TAG, "cleanCache.");
        File folder = new File(getCacheRoot(context));
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f1 : files) {
                if (f1.isDirectory()) {
                    if (!reservedFolders.contains(f1.getAbsolutePath())) {
                        Log.d(LOG_TAG, "Deleting folder: " + f1.getAbsolutePath());
                        FileUtils.deleteRecursively(f1);
                    }
                }
            }
        }
    }

    /**
     * Decodes Gif image data to sequence of frames. Folder
     * is initialized to prepare for decoding. Decoding stops if an error is
     * encountered. A frame may be partially decoded
     * when a file error occurs. After decoding all the image frames will be
     * preserved in {@code folder}. Also an meta info file named
     * 'info' will be written in that directory.
     * <p>
     * Info file follows following format:
     * For example:
     * /root/frame_1.jpg 50
     * /root/frame_2.jpg 40
     * ...
     * All the frame image files and info file is stored in {@code folder}.
     * If decoding fails, the folder is deleted.
     */
    public int decode(InputStream is, String folder, FrameListener listener) {
        this.listener = listener;
        // reset must run before parsing, since frameCount, frameInfo, the color tables and frames
        // carry over from any earlier decode on this instance.
        reset();
        setDirectory(folder);
        if (is != null) {
            inputStream = is;
            readHeader();
            if (!isError()) {
                readContents();
                if (frameCount < 0) {
                    status = STATUS_FORMAT_ERROR;
                } else {
                    // writeInfo also runs when readContents ended with an error. The status then
                    // stays nonzero, and the folder is removed below with the info file in it. A
                    // stream with no frames yields an empty info file and STATUS_OK.
                    if (!writeInfo()) {
                        status = STATUS_DECODE_ERROR;
                    }
                }
            }
        } else {
            status = STATUS_OPEN_ERROR;
        }

        try {
            is.close();
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }

        if (status != STATUS_OK) {
            // Any failure deletes the whole folder, including frames already written.
            FileUtils.deleteRecursively(new File(folder));
        }

        return status;
    }

    /**
     * Variable-length LZW decoding. It reads the minimum code size, then codes packed
     * least-significant-bit first across sub-blocks, and writes deltaWidth*deltaHeight color
     * indices into pixels.
     */
    private void decodePixels() {
        final int nullCode = -1;
        int npix = deltaWidth * deltaHeight;
        int available, clear, codeMask, codeSize, endOfInformation, inCode, oldCode, bits,
                code, count, i, datum, data_size, first, top, bi, pi;

        // The working arrays are reused across frames, and pixels grows only when a frame needs
        // more room.
        if (pixels == null || pixels.length < npix) {
            pixels = new byte[npix]; // allocate new pixel array
        }
        if (prefixTable == null) {
            prefixTable = new short[MAX_STACK_SIZE];
        }
        if (suffixTable == null) {
            suffixTable = new byte[MAX_STACK_SIZE];
        }
        if (pixelStack == null) {
            pixelStack = new byte[MAX_STACK_SIZE + 1];
        }

        // Initialize GIF data stream decoder
        data_size = readByte();
        // Codes are at most 12 bits, so the root size must be below 12. For example, data_size 8
        // gives clear 256, end code 257, first free code 258, codeSize 9 and mask 511.
        if (data_size < 0 || data_size >= 12) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        clear = 1 << data_size;
        endOfInformation = clear + 1;
        available = clear + 2;
        oldCode = nullCode;
        codeSize = data_size + 1;
        codeMask = (1 << codeSize) - 1;
        // Seeds the root codes, each of which stands for its own byte.
        for (code = 0; code < clear; code++) {
            prefixTable[code] = 0;
            suffixTable[code] = (byte) code;
        }

        // Decode GIF pixel stream
        datum = bits = count = first = top = pi = bi = 0;

        for (i = 0; i < npix; ) {
            if (top == 0) {
                // datum is a bit accumulator: each new byte is added above the bits already held,
                // and codes are taken from the low end.
                if (bits < codeSize) {
                    // Load bytes until there are enough bits for a code.
                    if (count == 0) {
                        // Read a new data block.
                        count = readBlock();
                        // A zero-length terminator or the end of the stream ends decoding early.
                        // The remaining pixels are zeroed after the loop.
                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    datum += (((int) blockBuffer[bi]) & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }

                // Get the next code.
                code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;

                // Interpret the code
                if ((code > available) || (code == endOfInformation)) {
                    break;
                }
                if (code == clear) {
                    // Reset decoder.
                    codeSize = data_size + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = nullCode;
                    continue;
                }
                // The first code after a clear is emitted directly and adds no table entry.
                if (oldCode == nullCode) {
                    pixelStack[top++] = suffixTable[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                inCode = code;
                // The code is not in the table yet, so its string is the old string plus that
                // string's first byte.
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                // Walks the prefix chain down to a root code, pushing suffixes, so the stack ends
                // up holding the string in reverse order.
                while (code > clear) {
                    pixelStack[top++] = suffixTable[code];
                    code = prefixTable[code];
                }
                first = ((int) suffixTable[code]) & 0xff;

                // Add a new string to the string table,

                if (available >= MAX_STACK_SIZE) {
                    break;
                }
                pixelStack[top++] = (byte) first;
                prefixTable[available] = (short) oldCode;
                suffixTable[available] = (byte) first;
                available++;
                // When the next free code reaches a power of two, the code width grows. For
                // example, at 512 codeSize goes from 9 to 10 and codeMask from 511 to 1023.
                if (((available & codeMask) == 0) && (available < MAX_STACK_SIZE)) {
                    codeSize++;
                    codeMask += available;
                }
                oldCode = inCode;
            }

            // Pop a pixel off the pixel stack.
            top--;
            pixels[pi++] = pixelStack[top];
            i++;
        }

        for (i = pi; i < npix; i++) {
            pixels[i] = 0; // clear missing pixels
        }
    }

    public boolean isError() {
        return status != STATUS_OK;
    }

    /**
     * Clears only per-decode state. Per-frame fields are cleared by resetFrame after each frame.
     */
    public void reset() {
        status = STATUS_OK;
        frameCount = 0;
        frameInfo = "";
        lastDispose = 0;

        globalColorTable = null;
        localColorTable = null;

        frames.clear();
    }

    private int readByte() {
        int curByte = 0;

        try {
            // InputStream.read returns -1 at end of stream. An exception sets STATUS_FORMAT_ERROR
            // and returns 0.
            curByte = inputStream.read();
        } catch (Exception e) {
            status = STATUS_FORMAT_ERROR;
        }

        return curByte;
    }

    /**
     * Reads next variable length block from input.
     */
    private int readBlock() {
        // A size byte is followed by that many data bytes. The loop repeats because read may
        // return fewer bytes than asked. The return value is 0 for the terminator block.
        blockSize = readByte();
        int n = 0;
        if (blockSize > 0) {
            try {
                int count;
                while (n < blockSize) {
                    count = inputStream.read(blockBuffer, n, blockSize - n);
                    if (count == -1) {
                        break;
                    }
                    n += count;
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }

            if (n < blockSize) {
                status = STATUS_FORMAT_ERROR;
            }
        }

        return n;
    }

    /**
     * Reads color table as 256 RGB integer values
     *
     * @param ncolors int number of colors to read
     * @return int array containing 256 colors (packed ARGB with full alpha)
     */
    private int[] readColorTable(int ncolors) {
        // Each color takes 3 bytes, so 4 colors need 12 bytes.
        int nbytes = 3 * ncolors;
        int[] tab = null;
        byte[] cTemp = new byte[nbytes];
        int n = 0;
        try {
            n = inputStream.read(cTemp);
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
        if (n < nbytes) {
            status = STATUS_FORMAT_ERROR;
        } else {
            // Any byte used as an index, 0 to 255, stays within bounds, even when the file
            // declares a smaller table.
            tab = new int[256]; // max size to avoid bounds checks
            int i = 0;
            int j = 0;
            while (i < ncolors) {
                int r = ((int) cTemp[j++]) & 0xff;
                int g = ((int) cTemp[j++]) & 0xff;
                int b = ((int) cTemp[j++]) & 0xff;
                tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return tab;
    }

    /**
     * Main file parser. Reads GIF content blocks.
     */
    private void readContents() {
        boolean done = false;
        while (!done && !isError()) {
            // At end of stream readByte returns -1, which falls to the default branch and ends the
            // loop with a format error.
            int code = readByte();
            switch (code) {
                case 0x2C: // image separator
                    readFrame();
                    break;
                case 0x21: // extension
                    code = readByte();
                    switch (code) {
                        case 0xf9: // graphics control extension
                            readGraphicControl();
                            break;
                        case 0xff: // application extension
                            // The first sub-block of an application extension holds the 11-byte
                            // identifier read below.
                            readBlock();
                            String app;
                            StringBuilder appBuilder = new StringBuilder();
                            for (int i = 0; i < 11; i++) {
                                appBuilder.append((char) blockBuffer[i]);
                            }
                            app = appBuilder.toString();
                            if (app.equals("NETSCAPE2.0")) {
                                readNetscapeExtension();
                            } else {
                                skipBlocks(); // don't care
                            }
                            break;
                        default: // unknown extension
                            skipBlocks();
                            break;
                    }
                    break;
                case 0x3b: // terminator
                    done = true;
                    break;
                case 0x00: // bad byte, but keep going and see what happens
                    break;
                default:
                    status = STATUS_FORMAT_ERROR;
            }
        }
    }

    private void readGraphicControl() {
        // Skips the block size byte.
        readByte();
        int packed = readByte();
        // Bits 2 to 4 of packed hold the disposal method. For example, packed 0x09 gives (0x08) >>
        // 2 = 2, with transparency set.
        disposalMethod = (packed & 0x1c) >> 2; // disposal method
        if (disposalMethod == 0) {
            disposalMethod = 1; // elect to keep old image if discretionary
        }
        hasTransparency = ((packed & 1) != 0);
        // The stored value is in hundredths of a second, so 5 becomes 50.
        delay = readShort() * 10; // delay in milliseconds
        transIndex = readByte(); // transparent color index
        readByte(); // block terminator
    }

    /**
     * File start with GIF header, readHeader GIF header information.
     */
    private void readHeader() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // The 6 header bytes include the version, but only the "GIF" prefix is checked.
            id.append((char) readByte());
        }
        if (!id.toString().startsWith("GIF")) {
            status = STATUS_FORMAT_ERROR;
            return;
        }

        readLogicalScreen();
        if (hasGlobalColorTable && !isError()) {
            globalColorTable = readColorTable(globalColorTableSize);
            if (globalColorTable != null) {
                // bgIndex is at most 255, which is in range for the 256-entry table.
                backgroundColor = globalColorTable[bgIndex];
            }
        }
    }

    /**
     * Reads next frame image
     */
    private void readFrame() {
        deltaX = readShort(); // (sub)image position & size
        deltaY = readShort();

        deltaWidth = readShort();
        deltaHeight = readShort();

        int packed = readByte();
        hasLocalColorTable = (packed & 0x80) != 0; // 1 - local color table
        // 2 - interlace
        interlace = (packed & 0x40) != 0;
        // 2 << (packed & 7) gives 256 for 7 and 2 for 0.
        localColorTableSize = 2 << (packed & 7); // 3-5 - sort flag
        // 6-8 - local color table
        // size

        if (hasLocalColorTable) { // read table
            localColorTable = readColorTable(localColorTableSize);
            activeColorTable = localColorTable;
        } else {
            activeColorTable = globalColorTable;
            // transIndex may come from an earlier graphic control extension, since resetFrame does
            // not clear it.
            if (bgIndex == transIndex) {
                backgroundColor = 0;
            }
        }
        int save = 0;
        if (hasTransparency && activeColorTable != null) {
            save = activeColorTable[transIndex];
            // Zeroing this entry makes composeFrame skip the pixels. The global table is shared
            // across frames, so the entry is put back after composing.
            activeColorTable[transIndex] = 0; // set transparent color if specified
        }
        if (activeColorTable == null) {
            status = STATUS_FORMAT_ERROR; // no color table defined
        }
        if (deltaX < 0 || deltaY < 0 || deltaWidth < 0 || deltaHeight < 0
                || (long) deltaWidth * deltaHeight > Integer.MAX_VALUE) {
            status = STATUS_FORMAT_ERROR;
        }

        if (isError()) {
            return;
        }

        decodePixels(); // decode pixel data
        // Consumes the sub-blocks left after the LZW data, up to and including the terminator.
        skipBlocks();

        if (isError()) {
            return;
        }

        // Incremented before saving, so file names start at frame_1.jpg.
        frameCount++;

        Bitmap img = composeFrame(); // frame prepared
        if (img == null) {
            status = STATUS_OPEN_ERROR;
            return;
        }

        String file = cacheDir + "frame_" + frameCount + ".jpg";
        if (!BitmapUtils.saveJpeg(img, file, 60)) {
            status = STATUS_DECODE_ERROR;
            return;
        }

        frameInfo = frameInfo + file + " " + delay + "\n";

        // Recycles the oldest bitmap before adding the new one, so at most two remain.
        while (frames.size() >= 2) {
            Bitmap toRemove = frames.get(0);
            if (toRemove != null && !toRemove.isRecycled()) {
                toRemove.recycle();
            }
            frames.remove(0);
        }
        frames.add(img);

        if (listener != null) {
            listener.onFrameAvailable(img, frameCount);
        }

        if (hasTransparency) {
            activeColorTable[transIndex] = save;
        }

        // Must come after composing: it turns this frame's geometry and disposal into the "last"
        // values the next composeFrame uses.
        resetFrame();
    }

    /**
     * Reads Logical Screen Descriptor
     */
    private void readLogicalScreen() {
        width = readShort(); // logical screen size
        height = readShort();
        // The long product keeps width*height from overflowing int in the check.
        if (width <= 0 || height <= 0 || (long) width * height > Integer.MAX_VALUE) {
            status = STATUS_FORMAT_ERROR;
        }

        int packed = readByte();
        hasGlobalColorTable = (packed & 0x80) != 0; // 1 : global color table
        // flag
        // 2-4 : color resolution
        // 5 : gct sort flag
        globalColorTableSize = 2 << (packed & 7); // 6-8 : gct size
        bgIndex = readByte(); // background color index
        readByte(); // pixel aspect ratio
    }

    /**
     * Reads the Netscape extension blocks; their contents are not used.
     */
    private void readNetscapeExtension() {
        // Consumes sub-blocks until the zero-length terminator or an error.
        do {
            readBlock();
            if (blockBuffer[0] == 1) {
            }
            if (blockSize <= 0 || isError()) {
                break;
            }
        } while (true);
    }

    /**
     * Little-endian: the bytes 0x2C, 0x01 give 300.
     */
    private int readShort() {
        // read 16-bit value, LSB first
        return readByte() | (readByte() << 8);
    }

    /**
     * Resets frame state for reading next image.
     */
    private void resetFrame() {
        // Moves the current frame's disposal and rectangle into the fields the next composeFrame
        // reads, then clears this frame's extension values.
        lastDispose = disposalMethod;
        lastFrameLeft = deltaX;
        lastFrameTop = deltaY;
        lastFrameWidth = deltaWidth;
        lastFrameHeight = deltaHeight;
        backgroundPixel = backgroundColor;
        disposalMethod = 0;
        hasTransparency = false;
        delay = 0;
        localColorTable = null;
    }

    /**
     * Skips variable length blocks up to and including next zero length block.
     */
    private void skipBlocks() {
        do {
            readBlock();
            if (blockSize <= 0 || isError()) {
                break;
            }
        } while (true);
    }

    private int lastFrameLeft;

    private int lastFrameTop;

    private int lastFrameWidth;

    private int lastFrameHeight;

    private static final int MAX_STACK_SIZE = 4096;

    private void setDirectory(String folder) {
        cacheDir = folder;
        if (!cacheDir.endsWith("/")) {
            cacheDir = cacheDir + "/";
        }
        File f = new File(folder);
        if (!f.exists() || !f.isDirectory()) {
            // Creates the folder and any missing parents.
            f.mkdirs();
        }
    }

    /**
     * Replaces any existing info file and writes frameInfo with the platform default charset.
     * Returns false on any exception.
     */
    private boolean writeInfo() {
        boolean ret = true;
        FileOutputStream fos = null;
        try {
            File f = new File(cacheDir + "info");
            fos = new FileOutputStream(f);
            fos.write(frameInfo.getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            ret = false;
            Log.e(LOG_TAG, "", e);
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
        return ret;
    }

    /**
     * Ends use of the instance: frames becomes null, and reset, which decode calls, uses it.
     */
    public void release() {
        prefixTable = null;
        suffixTable = null;
        pixelStack = null;
        pixels = null;
        for (Bitmap bm : frames) {
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }
        frames.clear();
        frames = null;
    }

}
