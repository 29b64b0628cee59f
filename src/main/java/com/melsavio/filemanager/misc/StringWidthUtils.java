package com.melsavio.filemanager.misc;

import java.nio.charset.Charset;

/**
 * The length of a file name as the file system counts it: its bytes in UTF-8.
 */
public class StringWidthUtils {

    public static int measureWidth(String text) {
        return text == null ? 0 : text.getBytes(Charset.forName("UTF-8")).length;
    }
}
