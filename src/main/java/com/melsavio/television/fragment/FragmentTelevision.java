package com.melsavio.television.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.HomeFolder;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.fragment.FragmentPhone;
import com.melsavio.television.home.TvHomePage;

/**
 * The television mode (4): the TV tool bar over the content grid, which starts at the TV home
 * page and is worked with the D-pad, and two bottom bars for the selection: the edit bar (copy,
 * move, recycle, rename, compress) and, once something is copied or cut, the paste bar: the phone
 * mode's fragment with the TV layout and home page.
 */
public class FragmentTelevision extends FragmentPhone {

    private static final int[] EDIT_BUTTONS = {R.id.television_menu_copy, R.id.television_menu_move,
            R.id.television_menu_recycle, R.id.television_menu_rename, R.id.television_menu_compress,
            R.id.television_menu_cancel};
    private static final int[] PASTE_BUTTONS = {R.id.television_menu_paste, R.id.television_menu_new_folder,
            R.id.television_option_menu_cancel};

    private View homeView;
    private ViewGroup homeTiles;
    private View contentContainer;
    private FileSystemObject shownNode;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_television;
    }

    @Override
    protected int getTitleId() {
        return R.string.tv_mode;
    }

    @Override
    public FileSystemObject getHomeNode() {
        return new TvHomePage();
    }

    @Override
    protected void initViews(Bundle savedInstanceState, View view) {
        homeView = view.findViewById(R.id.television_home);
        homeTiles = (ViewGroup) view.findViewById(R.id.television_home_tiles);
        contentContainer = view.findViewById(R.id.television_content_container);
        initViews(view, R.id.television_toolbar, R.id.television_edit_bar, R.id.television_paste_bar,
                EDIT_BUTTONS, PASTE_BUTTONS, R.id.television_content_container);
    }

    /**
     * The home pages of the other modes become the TV home page.
     */
    @Override
    public void setPendingNode(FileSystemObject node) {
        pendingNode = node instanceof HomeFolder ? new TvHomePage() : node;
    }

    /**
     * The TV home page shows its tiles in place of the content grid.
     */
    @Override
    public void onNodeChanged(FileSystemObject node) {
        if (toolBar == null) {
            return;
        }
        boolean home = node instanceof TvHomePage;
        homeView.setVisibility(home ? View.VISIBLE : View.GONE);
        contentContainer.setVisibility(home ? View.GONE : View.VISIBLE);
        super.onNodeChanged(node);
        if (selection != null && !selection.loading) {
            if (home) {
                showHomeTiles();
            }
            shownNode = node;
        }
    }

    /**
     * The home page is a row of tiles that its items draw themselves; an item that draws none
     * gets a plain tile with its name. The tile of the page the user comes back from takes the
     * focus.
     */
    private void showHomeTiles() {
        homeTiles.removeAllViews();
        View focus = null;
        for (FileSystemObject node : selection.getFiles()) {
            View tile = node.createViewHolder(getActivity(), homeTiles);
            if (tile == null) {
                tile = LayoutInflater.from(getActivity()).inflate(R.layout.tv_home_three_item_layout, homeTiles, false);
                View layout = tile.findViewById(R.id.tv_three_item_layout);
                layout.setBackgroundResource(R.color.tv_home_plain_tile);
                layout.setOnClickListener(node);
                tile.findViewById(R.id.tv_three_item_label).setVisibility(View.GONE);
                TextView label = (TextView) tile.findViewById(R.id.tv_three_item_label_without_num);
                label.setVisibility(View.VISIBLE);
                label.setText(node.getName());
                tile.setTag(R.id.tv_home_child_view_last_focus_tag, node.getPath());
            }
            homeTiles.addView(tile);
            if (focus == null || (shownNode != null && shownNode.getPath().equals(tile.getTag(R.id.tv_home_child_view_last_focus_tag)))) {
                focus = tile;
            }
        }
        if (focus != null) {
            focus.requestFocus();
        }
    }

    /**
     * D-pad keys that reach the fragment move the focus into the grid; on the home page they move
     * it between the tiles.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (homeView != null && homeView.getVisibility() == View.VISIBLE) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back closes the bars, then goes to the previous page, then home; false at the TV home page,
     * where the activity asks to exit.
     */
    @Override
    public boolean handleBack() {
        if (pasteShown) {
            paste();
            return true;
        }
        if (editShown) {
            finishAction();
            return true;
        }
        if (browser == null) {
            return false;
        }
        if (browser.goBack()) {
            return true;
        }
        if (!(browser.getCurrentNode() instanceof TvHomePage)) {
            browser.returnHomeReplacing(getActivity(), true);
            return true;
        }
        return false;
    }
}
