/*
 * Guesses the character encoding of a byte stream with the Mozilla chardet detector, reporting
 * "ASCII" when every byte read is plain ASCII. The detector calls back into Notify, which sets the
 * found and charset fields that detect reads afterwards, so those fields are reset at the start of
 * each detect call and the detector is reused through Reset. If no notification arrives, the first
 * probable charset is taken, and null is returned when there is none.
 */
package com.melsavio.filepreview.decode;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

public class CharsetDetector implements nsICharsetDetectionObserver {

    /**
     * Created and initialised with this observer on the first detect call.
     */
    nsDetector detected = null;
    private boolean found = false;
    private String charset = "";

    /**
     * Detect charset to decode the data
     */
    public String detect(InputStream in) {
        found = false;
        charset = "";

        if (detected == null) {
            detected = new nsDetector();
            detected.Init(this);
        } else {
            detected.Reset();
        }

        InputStream bis = null;
        // The detector reports UTF-16 text with a byte order mark as windows-1252.
        boolean utf16Bom = false;

        try {
            bis = new BufferedInputStream(in);
            // Peeks at the first two bytes for a UTF-16 byte order mark in either order, then
            // rewinds so the detector still sees them.
            bis.mark(2);
            int b0 = bis.read(), b1 = bis.read();
            utf16Bom = (b0 == 0xFF && b1 == 0xFE) || (b0 == 0xFE && b1 == 0xFF);
            bis.reset();
            byte[] buf = new byte[1024];

            boolean isAscii = true;

            int len;
            boolean done = false;

            while (!done && (len = bis.read(buf, 0, buf.length)) != -1) {

                // ASCII checking stops at the first block holding a non-ASCII byte; from then on
                // blocks go to the detector until it reports it is done. An empty stream stays
                // ASCII.
                if (isAscii)
                    isAscii = detected.isAscii(buf, len);

                if (!isAscii && !done)
                    done = detected.DoIt(buf, len, false);
            }

            // Flushes the detector, which may call Notify with its final answer.
            detected.DataEnd();

            if (isAscii) {
                found = true;
                charset = "ASCII";
            }

        } catch (Exception e) {
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ignored) {
                }
            }
        }

        if (!found) {
            Log.e("TextEncodingDetector", "Encoding confirmed: " + charset);
            String[] prob = detected.getProbableCharsets();

            if (prob.length > 0) {
                charset = prob[0];
                for (String str : prob) {
                    Log.e("TextEncodingDetector", "Encoding confirmed: " + str);
                }
            } else {
                Log.e("TextEncodingDetector", "Encoding can not be found...");
                return null;
            }
        }

        if (charset.equals("windows-1252") && utf16Bom) {
            charset = "utf-16";
        }
        return charset;
    }

    /**
     * Listener callback: records the charset reported by the detector.
     */
    @Override
    public void Notify(String charset) {
        this.found = true;
        this.charset = charset;
    }

    public String detect(File file) {
        FileInputStream is = null;
        String text = null;
        try {
            is = new FileInputStream(file);
            text = detect(is);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ignored) {
            }
        }
        return text;
    }
}
