/*
 * Builds ViewPager pages that preview files. Each page is a centered LinearLayout tagged with its
 * item's path, and the FilePreviewer made for it is kept in a map under that same path. Files
 * needing a local cache first show a caching view and load the preview when FileTaskHelper reports
 * the cached copy's path. destroyItem uses the tag to drop the page and its previewer, while
 * setPrimaryItem and stopPreview look previewers up by path to call onHide and onShow.
 */
package com.melsavio.filemanager.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melsavio.filemanager.callbacks.PathCallback;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.intent.FileTaskHelper;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.PreviewHelper;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.TaskListener;
import com.melsavio.filemanager.views.NormalPreview;
import com.melsavio.filepreview.FilePreviewer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewPagerAdapter extends PagerAdapter {

    List<FileSystemObject> items;
    /**
     * Keyed by the original item path even when the preview came from a cached copy, so lookups by
     * items.get(i).getPath() still match.
     */
    Map<String, FilePreviewer> previews = new HashMap<String, FilePreviewer>();
    View primaryView;
    Activity activity;
    Point screenSize;
    TaskListener taskHandler;


    public PreviewPagerAdapter(Activity activity, List<FileSystemObject> items, Point screenSize,
                               TaskListener taskHandler) {
        this.items = items;
        this.screenSize = screenSize;
        this.activity = activity;
        this.taskHandler = taskHandler;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        String pagerKey = (String) ((View) object).getTag();
        container.removeView(container.findViewWithTag(pagerKey));
        previews.remove(pagerKey);

        // Stops any running NormalPreview calculation so it does not outlive the page.
        View preview = ((View)object).findViewById(R.id.normal_preview);
        if(preview != null && preview instanceof NormalPreview){
            ((NormalPreview)preview).cancelCalculation();
        }
    }

    private void loadPreview(ViewGroup container, FileSystemObject model, String pagerKey) {

        // Width comes from the live screen info, height from the stored screenSize that
        // setScreenSize updates.
        int w = DeviceUtils.getScreenInfo(activity).size.x;
        int h = screenSize.y;
        try {
            PreviewHelper.PreviewResult pr = PreviewHelper.createPreview(
                    activity,
                    model,
                    new Point(w, h),
                    null);

            // Clearing first drops the caching view in the cached case; if createPreview throws,
            // the exception is swallowed before this, leaving the page as it was with no previewer
            // stored.
            container.removeAllViews();
            // A positive width means the preview came with a fixed size; otherwise the view fills
            // the page.
            if (pr.size.x > 0) {
                container.addView(pr.view, pr.size.x, pr.size.y);
            } else {
                container.addView(pr.view, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }

            previews.put(pagerKey, pr.previewer);
        } catch (Exception ignored) {
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public Object instantiateItem(ViewGroup container, int position) {

        // With no items no page is made and null is returned.
        if (items == null || items.size() == 0)
            return null;

        final FileSystemObject item = items.get(position);

        final LinearLayout linearLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);

        if (item.checked && PathUtils.needsCache(item)) {
            // show the caching view until the cached copy's path arrives
            linearLayout.addView(LayoutInflater.from(activity).inflate(R.layout.
                            preview_caching, null),
                    layoutParams);

            FileTaskHelper.openWithCache(activity, item, new PathCallback() {
                @Override
                public void onPathChanged(String path) {
                    loadPreview(linearLayout, FileSystemObject.createFromPath(path), item.
                            getPath());
                }
            }, taskHandler);
        } else
            loadPreview(linearLayout, item, item.getPath());

        // This tag is the key destroyItem and setPrimaryItem use to find the page's previewer.
        linearLayout.setTag(item.getPath());
        container.addView(linearLayout);

        return linearLayout;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged, as called by setItems, destroy and rebuild
        // every page.
        return POSITION_NONE;
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (items.size() == 0)
            return;
        primaryView = (View) object;
        // onHide runs on the previewer of the page that becomes primary; a page still caching has
        // none yet, so nothing happens.
        FilePreviewer preview = previews.get(primaryView.getTag());
        if (preview != null)
            preview.onHide();
    }

    public void stopPreview(int position) {
        // Out-of-range positions are ignored; otherwise onShow runs on that page's previewer if
        // one exists.
        if (position < 0 || position >= items.size())
            return;

        // get the preview for the page
        FilePreviewer preview = previews.get(items.get(position).getPath());

        if (preview != null) {
            preview.onShow();
        }
    }

    public View getPrimaryView() {
        return primaryView;
    }

    public void setScreenSize(Point screenSize) {
        // Copies into the Point given to the constructor, so every holder of that object sees the
        // change and later loads use the new height.
        this.screenSize.x = screenSize.x;
        this.screenSize.y = screenSize.y;
    }

    public void setItems(List<FileSystemObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
