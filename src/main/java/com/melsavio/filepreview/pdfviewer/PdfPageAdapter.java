/*
 * Pager adapter that creates one ImageView per page position, tags it with that position and
 * starts an async render at the current target size. Live views are kept in a synchronized list so
 * setPageSize can render each of them again. Render progress is stored as a boolean tag on the
 * view and forwarded to an optional listener.
 */
package com.melsavio.filepreview.pdfviewer;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsavio.res.AppResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PdfPageAdapter extends PagerAdapter
{
    private PageRenderer renderer;

    private List<ImageView> pageViews = Collections.synchronizedList(new ArrayList<ImageView>());

    private int pageWidth, pageHeight;

    private PageRenderer.PageCallback renderListener;

    public PdfPageAdapter(PageRenderer renderer, int width, int height)
    {
        this.renderer = renderer;
        pageWidth = width;
        pageHeight = height;
    }

    public void setRenderListener(PageRenderer.PageCallback listener)
    {
        renderListener = listener;
    }

    @Override
    public int getCount()
    {
        return renderer.getPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object view)
    {
        View pageView = (View) view;
        // Tag -1 marks the view as destroyed, so a render still in flight matches no page and its
        // bitmap is not shown.
        pageView.setTag(-1);
        ((ViewPager) container).removeView(pageView);
        pageViews.remove(pageView);
    }

    @Override
    public Object instantiateItem(View container, int position)
    {
        ImageView pageView = new ImageView(container.getContext());
        // This position tag is read back by onLoadEnd, by setPageSize and by findViewWithTag
        // lookups of the selected page.
        pageView.setTag(position);
        loadPage(pageView, position);
        ((ViewPager) container).addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pageViews.add(pageView);
        return pageView;
    }

    private void loadPage(final ImageView imageView, int index)
    {
        PageRenderer.PageRequest request = new PageRenderer.PageRequest(index, pageWidth, pageHeight)
        {

            @Override
            public void onLoadBegin(int pageNumber)
            {
                Log.d("PdfPageViewAdapter", "onLoadBegin, page: " + pageNumber);
                // A true flag marks the page as still loading; PhxPdfView reads it when the page
                // is selected.
                imageView.setTag(AppResources.IdRes.page_indicator, true);
                if (renderListener != null)
                {
                    renderListener.onLoadBegin(pageNumber);
                }
            }

            @Override
            public void onLoadEnd(int pageNumber, Bitmap bitmap)
            {

                Log.d("PdfPageViewAdapter", "onLoadEnd, page: " + pageNumber);
                // Skips the bitmap if the view was destroyed meanwhile (tag -1), but still clears
                // the loading flag and notifies the listener.
                if ((int) imageView.getTag() == pageNumber)
                {
                    imageView.setImageBitmap(bitmap);
                }
                imageView.setTag(AppResources.IdRes.page_indicator, false);
                if (renderListener != null)
                {
                    renderListener.onLoadEnd(pageNumber, bitmap);
                }
            }
        };
        renderer.renderPage(request);
    }

    public void setPageSize(int width, int height)
    {
        pageWidth = width;
        pageHeight = height;
        // Each live view is rendered again at the new size; its old bitmap stays shown until the
        // new one arrives.
        for (ImageView view : pageViews)
        {
            loadPage(view, (int) view.getTag());
        }
    }
}
