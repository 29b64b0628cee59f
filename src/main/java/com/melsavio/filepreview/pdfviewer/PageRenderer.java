/*
 * Turns page requests into bitmaps. Each request gets a fresh ARGB bitmap of its size, which a
 * CookieTask fills on a background thread. The request's begin and end callbacks fire on the main
 * thread around that work. The page count is read once, at construction.
 */
package com.melsavio.filepreview.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;

import com.melsavio.filepreview.pdfcore.BackgroundTask;
import com.melsavio.filepreview.pdfcore.CookieTask;
import com.melsavio.filepreview.pdfcore.PDFCore;

public class PageRenderer
{
    private PDFCore pdfCore;

    private int pageCount = 0;

    public interface PageCallback
    {
        void onLoadBegin(int pageNumber);

        void onLoadEnd(int pageNumber, Bitmap bitmap);
    }

    /**
     * Carries one page index and its target pixel size. Callers subclass it to receive the begin
     * and end callbacks for that page.
     */
    public static abstract class PageRequest implements PageCallback
    {
        final int pageIndex;

        final int pageWidth;

        final int pageHeight;

        public PageRequest(int page, int width, int height)
        {
            pageIndex = page;
            pageWidth = width;
            pageHeight = height;
        }

        @Override
        public abstract void onLoadBegin(int pageNumber);

        @Override
        public abstract void onLoadEnd(int pageNumber, Bitmap bitmap);

    }

    public PageRenderer(Context context, PDFCore core)
    {
        pdfCore = core;
        pageCount = core.getPageCount();
    }

    public int getPageCount()
    {
        return pageCount;
    }

    public void renderPage(final PageRequest request)
    {
        final int pageWidth = request.pageWidth;
        final int pageHeight = request.pageHeight;
        // Created before the task, so the same bitmap is both drawn into and handed to onLoadEnd.
        final Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
        CookieTask<Void, Void> task = new CookieTask<Void, Void>(pdfCore)
        {
            @Override
            public Void doInBackground(final PDFCore.RenderCookie cookie, Void... params)
            {
                // Total size and page size both equal the bitmap size, with zero offset, so the
                // whole page is scaled to fill the bitmap.
                pdfCore.renderPage(bitmap, request.pageIndex, pageWidth, pageHeight, 0, 0, pageWidth, pageHeight, cookie);
                return null;
            }
        };

        new BackgroundTask<Void, Void>(task)
        {
            @Override
            public void onStart()
            {
                request.onLoadBegin(request.pageIndex);
            }

            @Override
            public void onResult(Void result)
            {
                request.onLoadEnd(request.pageIndex, bitmap);
            }
        }.execute();

    }
}
