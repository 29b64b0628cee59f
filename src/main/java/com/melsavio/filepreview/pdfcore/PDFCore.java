/*
 * Java side of a native PDF engine loaded from the pdfcore library. Native methods act on a
 * current page, so the public page methods are synchronized and each selects its page before
 * sizing or drawing it. RenderCookie wraps a native handle that drawPage takes; it must be closed
 * to free it.
 */
package com.melsavio.filepreview.pdfcore;

import android.graphics.Bitmap;
import android.graphics.PointF;

public class PDFCore
{
    private long nativeHandle;

    private int pageCount = -1;

    private float pageWidth;

    private float pageHeight;

    public int getPageCount()
    {
        // The native count is queried once and then cached; -1 marks it as not yet known.
        if (pageCount < 0)
        {
            pageCount = countPages();
        }
        return pageCount;
    }

    private synchronized int countPages()
    {
        return countPagesInternal();
    }

    /**
     * Clamps the index into range, then makes that page current and caches its size. With 5 pages,
     * 7 becomes 4 and -2 becomes 0. It is called only from synchronized methods, because the
     * native current page is shared state.
     */
    private void gotoPage(int page)
    {
        if (page > getPageCount() - 1)
        {
            page = getPageCount() - 1;
        }
        else if (page < 0)
        {
            page = 0;
        }
        gotoPageInternal(page);
        this.pageWidth = getPageWidth();
        this.pageHeight = getPageHeight();
    }

    public synchronized PointF getPageSize(int page)
    {
        gotoPage(page);
        return new PointF(pageWidth, pageHeight);
    }

    public synchronized void close()
    {
        destroying();
        nativeHandle = 0;
    }

    static
    {
        System.loadLibrary("pdfcore");
    }

    public synchronized void renderPage(Bitmap bitmap, int page, int totalWidth, int totalHeight, int pageLeft, int pageTop,
            int pageWidth, int pageHeight, RenderCookie cookie)
    {
        gotoPage(page);
        drawPage(bitmap, totalWidth, totalHeight, pageLeft, pageTop, pageWidth, pageHeight, cookie.handle);
    }

    private native int countPagesInternal();

    private native void gotoPageInternal(int page);

    private native float getPageWidth();

    private native float getPageHeight();

    private native long createCookie();

    private native void destroyCookie(long cookie);

    private native void drawPage(Bitmap bitmap, int totalWidth, int totalHeight, int pageLeft, int pageTop, int pageWidth,
            int pageHeight, long cookie);

    private native void destroying();

    public class RenderCookie
    {
        private final long handle;

        public RenderCookie()
        {
            handle = createCookie();
            // A zero handle means the native side could not allocate a cookie.
            if (handle == 0)
            {
                throw new OutOfMemoryError();
            }
        }

        public void close()
        {
            destroyCookie(handle);
        }
    }
}
