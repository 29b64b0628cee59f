/*
 * Shows a PDF as vertically paged images. setPdfCore must be called before layout, because the
 * first layout with a non-zero size builds the adapter and pager from the first page's size fitted
 * to the view. Later size changes are debounced through a handler message that renders the live
 * pages again at the new fitted size. Page changes, wheel scrolls and render callbacks keep a page
 * counter label and an optional loading/ready listener in step with the current page. Detaching
 * closes the PDF core.
 */
package com.melsavio.filepreview.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.res.AppResources;
import com.melsavio.filepreview.Previewer;
import com.melsavio.filepreview.decode.FileUtils;
import com.melsavio.filepreview.pdfcore.PDFCore;

public class PhxPdfView extends FrameLayout implements ViewPager.OnPageChangeListener, Previewer, PageRenderer.PageCallback,
        View.OnGenericMotionListener
{
    private ViewPager pager = null;

    private PdfPageAdapter adapter = null;

    private PDFCore pdfCore;

    private int pageCount, pageWidth, pageHeight;

    private RenderStateListener renderStateListener;

    private TextView pageIndicator;

    /**
     * Handler message codes: one for the delayed re-render after a resize, one for fading out the
     * page counter.
     */
    private static final int MSG_ID_PAGE_RENDER_SIZE = 0x1;

    private static final int MSG_ID_HIDE_PAGE_INDICATOR = MSG_ID_PAGE_RENDER_SIZE + 1;

    public interface RenderStateListener
    {
        void onPageLoading();

        void onPageReady();
    }

    public void setRenderStateListener(RenderStateListener l)
    {
        renderStateListener = l;
    }

    public PhxPdfView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOnGenericMotionListener(this);
    }

    public void setPdfCore(PDFCore pdfCore)
    {
        this.pdfCore = pdfCore;
        // Only the first page's size is used to fit every page to the view.
        PointF pageSize = pdfCore.getPageSize(0);
        pageWidth = (int) pageSize.x;
        pageHeight = (int) pageSize.y;
        pageCount = pdfCore.getPageCount();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        if (changed)
        {
            int width = r - l;
            int height = b - t;
            // Zero-sized layouts are skipped; the pager is built at the first real size.
            if (width > 0 && height > 0)
            {
                if (pager == null)
                {
                    // The target size computed here is shared by every page the adapter renders.
                    Point targetSize = FileUtils.fitSize(pageWidth, pageHeight, width, height);
                    adapter = new PdfPageAdapter(new PageRenderer(getContext(), pdfCore), targetSize.x, targetSize.y);
                    adapter.setRenderListener(this);
                    pager = new PdfViewPager(getContext());
                    pager.setOnPageChangeListener(this);
                    pager.setAdapter(adapter);
                    addView(pager, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    // Shows "1/N" as soon as the pager is added; it fades out after 1.5 s.
                    showPageIndicator(true);
                }
                else
                {
                    // Dropping any pending resize message and posting a fresh one 800 ms out means
                    // a burst of layout changes causes a single re-render, at the last size.
                    handler.removeMessages(MSG_ID_PAGE_RENDER_SIZE);
                    Message msg = Message.obtain(handler, MSG_ID_PAGE_RENDER_SIZE, width, height);
                    handler.sendMessageDelayed(msg, 800);
                }
            }
        }
    }

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_ID_PAGE_RENDER_SIZE:
                    // Width and height arrive in arg1 and arg2 of the resize message.
                    Point targetSize = FileUtils.fitSize(pageWidth, pageHeight, msg.arg1, msg.arg2);
                    adapter.setPageSize(targetSize.x, targetSize.y);
                    break;
                case MSG_ID_HIDE_PAGE_INDICATOR:
                    showPageIndicator(false);
                    break;
            }
        }
    };

    public void showNextPage()
    {
        if (pager == null || adapter == null)
        {
            return;
        }
        int current = pager.getCurrentItem();
        // Moves only while below the last index, so a call on the last page does nothing.
        if (current < adapter.getCount() - 1)
        {
            pager.setCurrentItem(current + 1, true);
        }
    }

    public void showPreviousPage()
    {
        if (pager == null || adapter == null)
        {
            return;
        }
        int current = pager.getCurrentItem();
        if (current > 0)
        {
            pager.setCurrentItem(current - 1, true);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        pdfCore.close();
        super.onDetachedFromWindow();
    }

    /**
     * Time of the last wheel-driven page change, used to throttle scrolling.
     */
    private long lastGestureTime = 0;

    @Override
    public boolean onGenericMotion(View v, MotionEvent event)
    {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_SCROLL:
                    long time = Long.valueOf(System.currentTimeMillis());
                    // Allows at most one page turn per 300 ms. For example, events at 0, 100 and
                    // 350 ms turn pages at 0 and 350 only.
                    if (time - lastGestureTime > 300)
                    {
                        // A positive vertical axis value (wheel up) goes to the previous page;
                        // zero or negative goes to the next.
                        if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0.0f)
                        {
                            showPreviousPage();
                        }
                        else
                        {
                            showNextPage();
                        }
                        lastGestureTime = time;
                    }
                    break;
            }
        }
        // Returning false leaves the event to other handlers.
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // Finds the page view by its position tag and reports loading or ready from its loading
        // flag.
        ImageView pageView = (ImageView) pager.findViewWithTag(position);
        if (renderStateListener != null)
        {
            if ((boolean) pageView.getTag(AppResources.IdRes.page_indicator))
            {
                renderStateListener.onPageLoading();
            }
            else
            {
                renderStateListener.onPageReady();
            }
        }
        // Each selection shows the counter again and restarts its hide timer.
        showPageIndicator(true);
    }

    @Override
    public void onLoadBegin(int pageNumber)
    {
        // Callbacks for off-screen pages are ignored, so the listener reflects only the page in
        // view.
        if (pageNumber == pager.getCurrentItem())
        {
            if (renderStateListener != null)
            {
                renderStateListener.onPageLoading();
            }
        }
    }

    @Override
    public void onLoadEnd(int pageNumber, Bitmap bitmap)
    {
        if (pageNumber == pager.getCurrentItem())
        {
            if (renderStateListener != null)
            {
                renderStateListener.onPageReady();
            }
        }
    }

    private void showPageIndicator(boolean show)
    {
        // The label is looked up lazily by id page_indicator among this layout's children.
        if (pageIndicator == null)
        {
            pageIndicator = (TextView) findViewById(AppResources.IdRes.page_indicator);
        }
        // Any pending hide and running fade are cancelled first, so repeated calls restart the 1.5
        // s timer instead of stacking.
        handler.removeMessages(MSG_ID_HIDE_PAGE_INDICATOR);
        pageIndicator.clearAnimation();
        Animation animation = null;
        if (show)
        {
            pageIndicator.setText((pager.getCurrentItem() + 1) + "/" + pageCount);
            handler.sendEmptyMessageDelayed(MSG_ID_HIDE_PAGE_INDICATOR, 1500);
            float currentAlpha = pageIndicator.getAlpha();
            // Fades in only when the label is partly hidden; a fully shown label just gets new
            // text.
            if (currentAlpha < 1.0f)
            {
                animation = new AlphaAnimation(currentAlpha, 1.0f);
            }
        }
        else
        {
            animation = new AlphaAnimation(1.0f, 0.0f);
        }
        if (animation != null)
        {
            // Fill-after keeps the animation's end state applied, so the label stays shown or
            // hidden once it ends.
            animation.setFillAfter(true);
            animation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            pageIndicator.startAnimation(animation);
        }
    }
}
