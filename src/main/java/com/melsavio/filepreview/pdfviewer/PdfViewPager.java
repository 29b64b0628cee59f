package com.melsavio.filepreview.pdfviewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager made vertical by a page transformer and by touch coordinates with swapped axes.
 */
public class PdfViewPager extends ViewPager
{
    public PdfViewPager(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        setPageTransformer(true, new SlideTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private class SlideTransformer implements PageTransformer
    {
        @Override
        public void transformPage(View page, float position)
        {
            if (position < -1)
            { // [-Infinity,-1)
                // This page is way off-screen above.
                page.setAlpha(0);

            }
            else if (position <= 1)
            { // [-1,1]
                // Cancel the horizontal slide and move the page vertically instead
                page.setAlpha(1f);
                // The default horizontal slide is undone and replaced by a vertical one. At
                // position 0.5 on an 800x1200 page, X shifts by -400 and Y by 600.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
            else
            { // (1,+Infinity]
                // This page is way off-screen below.
                page.setAlpha(0);
            }
        }
    }

    // Swaps the axes so that vertical gestures drive the horizontal paging
    private MotionEvent rotateEvent(MotionEvent ev)
    {
        // Swaps the axes and scales each to the other dimension. On a 1000x2000 view, a touch at
        // (250, 1000) becomes (500, 500).
        float width = getWidth();
        float height = getHeight();
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean ret = super.onInterceptTouchEvent(rotateEvent(ev));
        // The event is changed in place. Rotating it again restores its original coordinates,
        // since two swaps cancel out.
        rotateEvent(ev);
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return super.onTouchEvent(rotateEvent(ev));
    }
}
