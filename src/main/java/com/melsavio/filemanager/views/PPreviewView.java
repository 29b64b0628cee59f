/*
 * Keeps a list of files, the pager's adapter over them and the index shown. showPreview must run
 * first, because it creates the adapter; updatePreview then lists the file's folder and jumps to
 * the file. Each page change or refill first stops the preview at the old index before moving on,
 * and resets the title. The arrow and page keys move the pager one page at a time.
 */
package com.melsavio.filemanager.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.adapters.PreviewPagerAdapter;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.phoenixos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The preview screen: the name of the file shown over a pager with one page per file of its
 * folder, so a swipe or the arrow keys move to the next file.
 */
public class PPreviewView extends LinearLayout implements ViewPager.OnPageChangeListener {
    private TextView titleView;
    private ViewPager pager;
    private PreviewPagerAdapter adapter;
    private List<FileSystemObject> items = new ArrayList<>();
    /**
     * -1 until the first file is shown, so the first stopPreview gets -1.
     */
    private int current = -1;

    public PPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.preview_title);
        pager = (ViewPager) findViewById(R.id.preview_pager);
        pager.addOnPageChangeListener(this);
    }

    /**
     * Must be called before updatePreview or any page change, since those use the adapter made
     * here.
     */
    public void showPreview(String path, String title) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The view's context must be an Activity, or this cast throws.
        adapter = new PreviewPagerAdapter((Activity) getContext(), items,
                new Point(metrics.widthPixels, metrics.heightPixels), null);
        pager.setAdapter(adapter);
        updatePreview(path, title);
    }

    public void updatePreview(String path, String title) {
        // Stops what plays at the old index before the list under it is replaced.
        adapter.stopPreview(current);
        items = listFolder(FileSystemObject.createFromPath(path));
        current = 0;
        // If no entry matches the path, the first entry is shown.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPath().equals(path)) {
                current = i;
            }
        }
        adapter.setItems(items);
        // false jumps without the slide animation, so no pages between are passed through.
        pager.setCurrentItem(current, false);
        titleView.setText(title);
    }

    /**
     * The previewable files of the file's folder by name, the file among them. A folder, a remote
     * file (its neighbours would be listed over the network) or an unreadable folder gives the
     * file alone.
     */
    private static List<FileSystemObject> listFolder(FileSystemObject file) {
        List<FileSystemObject> files = new ArrayList<>();
        if (file == null) {
            return files;
        }
        // Only files that pass both tests list their neighbours; anything else skips to the check
        // below and is shown alone.
        if (!file.isDirectory() && !file.checked) {
            try {
                FileSystemObject parent = FileSystemObject.createFromPath(file.getParentPath());
                // The file itself is kept even when it is not previewable, so the one asked for is
                // always present.
                for (FileSystemObject child : parent.listChildren(false)) {
                    if (!child.isDirectory() && (PathUtils.isPreviewable(child) || child.equals(file))) {
                        files.add(child);
                    }
                }
            } catch (Exception e) {
                // A failure while listing drops any partial list; the check below then leaves the
                // file alone.
                files.clear();
            }
            // Sorted by name, ignoring case, so pages run in alphabetical order.
            Collections.sort(files, new Comparator<FileSystemObject>() {
                @Override
                public int compare(FileSystemObject a, FileSystemObject b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
        }
        // Also catches a file missing from its own folder's listing.
        if (!files.contains(file)) {
            files.clear();
            files.add(file);
        }
        return files;
    }

    @Override
    public void onPageSelected(int position) {
        // Stops the page left behind before current moves to the new one.
        adapter.stopPreview(current);
        current = position;
        titleView.setText(items.get(position).getName());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Left/right and page up/down move one file back or on.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_PAGE_UP:
                // ViewPager clamps the index, so at the first or last file the key is still used
                // but nothing moves.
                pager.setCurrentItem(pager.getCurrentItem() - 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                return true;
            default:
                return false;
        }
    }
}
