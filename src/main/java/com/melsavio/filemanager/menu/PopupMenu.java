package com.melsavio.filemanager.menu;

import android.app.Activity;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melsavio.filemanager.adapters.PreviewPagerAdapter;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.model.NavEntry;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.TaskListener;

import java.util.List;

/**
 * The phone panels' context menu: a popup that previews the given nodes one page each, starting
 * at the chosen one, with open, share and delete buttons that act on the node on show.
 */
public class PopupMenu implements View.OnClickListener {
    private Activity activity;
    private View anchor;
    private PopupWindow window;
    private ViewPager pager;
    private PreviewPagerAdapter adapter;
    private List<FileSystemObject> nodes;
    private Menu.OptionMenuListener listener;

    public PopupMenu(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public void setListener(Menu.OptionMenuListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    /**
     * A size of 0 x 0 previews at the anchor's size.
     */
    public void show(List<FileSystemObject> nodes, Point size, TaskListener taskListener, int position) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        close();
        this.nodes = nodes;
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_preview, null);
        pager = (ViewPager) content.findViewById(R.id.preview_pager);
        Point previewSize = size.x > 0 && size.y > 0 ? size : new Point(anchor.getWidth(), anchor.getHeight());
        adapter = new PreviewPagerAdapter(activity, nodes, previewSize, taskListener);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position, false);
        content.findViewById(R.id.open).setOnClickListener(this);
        content.findViewById(R.id.share).setOnClickListener(this);
        content.findViewById(R.id.delete).setOnClickListener(this);
        window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * The node of the page on show, or null when the menu is closed.
     */
    public FileSystemObject getSelectedNode() {
        if (!isShowing() || nodes == null) {
            return null;
        }
        return nodes.get(pager.getCurrentItem());
    }

    public void dismiss() {
        if (isShowing()) {
            window.dismiss();
        }
    }

    /**
     * Stops the running preview, then dismisses.
     */
    public void close() {
        if (adapter != null && pager != null) {
            adapter.stopPreview(pager.getCurrentItem());
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onOptionSelected(new NavEntry(v.getId(), 0));
        }
    }
}
