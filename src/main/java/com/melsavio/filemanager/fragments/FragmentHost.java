package com.melsavio.filemanager.fragments;

import android.app.Activity;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melsavio.filemanager.activities.ActivityWithTmp;
import com.melsavio.filemanager.adapters.PreviewPagerAdapter;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.menu.MenuHandler;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.TaskListener;
import com.melsavio.filemanager.views.DrawRectangleView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * What the pages of one classical browser share: the selection, the nodes on show, the
 * selection rectangle and the preview pane beside the list (or the file to hand to
 * PreviewActivity where there is no room for the pane).
 */
public class FragmentHost implements MenuHandler.MenuCallback {
    /**
     * Set while a file operation runs; size counting in the preview stops meanwhile.
     */
    public static boolean busy;
    /**
     * False while PreviewActivity is open.
     */
    public static boolean previewClosed = true;
    /**
     * The file PreviewActivity shows, and its title.
     */
    public static String previewPath;
    public static String previewTitle;

    public boolean mediaChanged;
    public List<FileSystemObject> nodes = new ArrayList<>();
    public TreeSet<Integer> selectedPositions = new TreeSet<>();
    public TreeSet<Integer> savedPositions = new TreeSet<>();

    private final Activity activity;
    private final View previewPane;
    private final ViewPager previewPager;
    private final DrawRectangleView selectionFrame;
    private BaseFileFragment defaultFragment;
    private PreviewPagerAdapter previewAdapter;
    private List<FileSystemObject> previewNodes;

    public FragmentHost(Activity activity, View rootView) {
        this.activity = activity;
        this.previewPane = rootView.findViewById(R.id.preview_pane);
        this.previewPager = (ViewPager) rootView.findViewById(R.id.preview_pager);
        this.selectionFrame = (DrawRectangleView) rootView.findViewById(R.id.selection_frame);
    }

    public void setDefaultFragment(BaseFileFragment fragment) {
        this.defaultFragment = fragment;
    }

    /**
     * The page on show in the activity's browser, else the default page.
     */
    private BaseFileFragment currentPage() {
        if (activity instanceof ActivityWithTmp && ((ActivityWithTmp) activity).currentFragment != null
                && ((ActivityWithTmp) activity).currentFragment.currentFragment != null) {
            return ((ActivityWithTmp) activity).currentFragment.currentFragment;
        }
        return defaultFragment;
    }

    public DrawRectangleView getSelectionFrame() {
        return selectionFrame;
    }

    public boolean isPreviewShown() {
        return previewPane != null && previewPane.getVisibility() == View.VISIBLE;
    }

    public FileSystemObject getPreviewNode() {
        return isPreviewShown() && previewNodes != null && !previewNodes.isEmpty()
                ? previewNodes.get(previewPager.getCurrentItem()) : null;
    }

    /**
     * Hands the first selected node to PreviewActivity; false when nothing is selected.
     */
    public boolean canOpenPreview() {
        BaseFileFragment page = currentPage();
        List<FileSystemObject> selected = page == null ? null : page.getSelectedNodes();
        if (selected == null || selected.isEmpty() || selected.get(0) == null) {
            return false;
        }
        previewPath = selected.get(0).getPath();
        previewTitle = selected.get(0).getName();
        return true;
    }

    /**
     * Shows the previewable files of the page in the pane, starting at the first selected one.
     */
    public void showPreview(TaskListener taskHandler) {
        BaseFileFragment page = currentPage();
        if (previewPane == null || page == null || page.getNodes() == null) {
            return;
        }
        List<FileSystemObject> selected = page.getSelectedNodes();
        previewNodes = new ArrayList<>();
        int start = 0;
        for (FileSystemObject node : page.getNodes()) {
            if (!node.isDirectory() && PathUtils.isPreviewable(node)) {
                if (!selected.isEmpty() && node.equals(selected.get(0))) {
                    start = previewNodes.size();
                }
                previewNodes.add(node);
            }
        }
        if (previewNodes.isEmpty() && !selected.isEmpty()) {
            previewNodes.add(selected.get(0));
        }
        previewPane.setVisibility(View.VISIBLE);
        previewAdapter = new PreviewPagerAdapter(activity, previewNodes, paneSize(), taskHandler);
        previewPager.setAdapter(previewAdapter);
        previewPager.setCurrentItem(start, false);
    }

    private Point paneSize() {
        return new Point(previewPane.getWidth(), previewPane.getHeight());
    }

    public void hidePreview() {
        if (isPreviewShown()) {
            previewAdapter.stopPreview(previewPager.getCurrentItem());
            previewPane.setVisibility(View.GONE);
            previewPager.setAdapter(null);
            previewAdapter = null;
            previewNodes = null;
        }
    }

    public void relayoutPreview() {
        if (isPreviewShown()) {
            previewAdapter.setScreenSize(paneSize());
            previewAdapter.notifyDataSetChanged();
        }
    }

    public void showPrevious() {
        if (isPreviewShown() && previewPager.getCurrentItem() > 0) {
            previewPager.setCurrentItem(previewPager.getCurrentItem() - 1);
        }
    }

    public void showNext() {
        if (isPreviewShown() && previewPager.getCurrentItem() < previewNodes.size() - 1) {
            previewPager.setCurrentItem(previewPager.getCurrentItem() + 1);
        }
    }

    /**
     * Closes the toolbar's drop-down menu.
     */
    public void dismissMenus() {
        if (activity instanceof ActivityWithTmp && ((ActivityWithTmp) activity).currentFragment != null
                && ((ActivityWithTmp) activity).currentFragment.toolBar != null) {
            ((ActivityWithTmp) activity).currentFragment.toolBar.dismissMoreMenu();
        }
    }

    /**
     * A delete started: the previewed files may be gone, so the pane closes.
     */
    @Override
    public void onDismiss() {
        hidePreview();
    }

    public void onDeleteStarted() {
        onDismiss();
    }
}
