package com.melsavio.television.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callbacks.ActionModeHandler;
import com.melsavio.filemanager.callbacks.PanelProvider;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.HomeFolder;
import com.melsavio.filemanager.model.Clipboard;
import com.melsavio.filemanager.model.NavEntry;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.browser.BrowserController;
import com.melsavio.phone.browser.FileOperationHelper;
import com.melsavio.phone.browser.OptionMenuPresenter;
import com.melsavio.phone.bus.EventBus;
import com.melsavio.phone.bus.events.FocusEvent;
import com.melsavio.phone.fragment.FragmentPhoneContent;
import com.melsavio.phone.fragment.PhoneFragment;
import com.melsavio.phone.views.PhoneToolBar;
import com.melsavio.television.home.TvHomePage;

/**
 * The television mode (4): the TV tool bar over the content grid, which starts at the TV home
 * page and is worked with the D-pad, and two bottom bars for the selection: the edit bar (copy,
 * move, recycle, rename, compress) and, once something is copied or cut, the paste bar. It is the
 * ActionModeHandler of the option presenter, which drives those bars.
 */
public class FragmentTelevision extends PhoneFragment implements ActionModeHandler, View.OnClickListener {

    private static final int[] EDIT_BUTTONS = {R.id.television_menu_copy, R.id.television_menu_move,
            R.id.television_menu_recycle, R.id.television_menu_rename, R.id.television_menu_compress,
            R.id.television_menu_cancel};
    private static final int[] PASTE_BUTTONS = {R.id.television_menu_paste, R.id.television_menu_new_folder,
            R.id.television_option_menu_cancel};

    private PhoneToolBar toolBar;
    private FragmentPhoneContent content;
    private View homeView;
    private ViewGroup homeTiles;
    private View contentContainer;
    private FileSystemObject shownNode;
    private View editBar;
    private View pasteBar;
    private boolean editShown;
    private boolean pasteShown;

    private BrowserController browser;
    private FileOperationHelper selection;
    private OptionMenuPresenter presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PanelProvider) {
            selection = ((PanelProvider) context).getPrimaryPanel();
            browser = ((PanelProvider) context).getSecondaryPanel();
            presenter = ((PanelProvider) context).getTabPanel();
        }
    }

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
        toolBar = (PhoneToolBar) view.findViewById(R.id.television_toolbar);
        toolBar.setFragmentBase(this);
        homeView = view.findViewById(R.id.television_home);
        homeTiles = (ViewGroup) view.findViewById(R.id.television_home_tiles);
        contentContainer = view.findViewById(R.id.television_content_container);
        editBar = view.findViewById(R.id.television_edit_bar);
        pasteBar = view.findViewById(R.id.television_paste_bar);
        for (int id : EDIT_BUTTONS) {
            view.findViewById(id).setOnClickListener(this);
        }
        for (int id : PASTE_BUTTONS) {
            view.findViewById(id).setOnClickListener(this);
        }
        content = FragmentPhoneContent.newInstance();
        content.setCallback(this);
        content.setToolBar(toolBar);
        getChildFragmentManager().beginTransaction().add(R.id.television_content_container, content).commit();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                openStartNode();
            }
        });
    }

    /**
     * A file handed to the activity opens first; else the folder of the previous mode, else the
     * TV home page.
     */
    private void openStartNode() {
        if (browser == null) {
            return;
        }
        String filePath = getActivity() instanceof MainActivity ? ((MainActivity) getActivity()).getFilePath() : null;
        if (filePath != null) {
            browser.navigateTo(FileSystemObject.createFromPath(filePath), true);
        } else if (pendingNode != null) {
            browser.navigateTo(pendingNode, true);
        } else {
            browser.returnHomeReplacing(getActivity(), true);
        }
        pendingNode = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pendingNode != null && browser != null) {
            browser.navigateTo(pendingNode, true);
            pendingNode = null;
        }
    }

    /**
     * The home pages of the other modes become the TV home page.
     */
    @Override
    public void setPendingNode(FileSystemObject node) {
        super.setPendingNode(node instanceof HomeFolder ? new TvHomePage() : node);
    }

    @Override
    public void onNodeChanged(FileSystemObject node) {
        if (toolBar == null) {
            return;
        }
        toolBar.refreshTitleBar();
        toolBar.hideWaitingTips();
        boolean home = node instanceof TvHomePage;
        homeView.setVisibility(home ? View.VISIBLE : View.GONE);
        contentContainer.setVisibility(home ? View.GONE : View.VISIBLE);
        if (home && selection != null && !selection.loading) {
            showHomeTiles();
        }
        if (selection != null && !selection.loading) {
            shownNode = node;
        }
        if (home) {
            return;
        }
        if (content != null && content.getView() != null) {
            content.requestContentFocus();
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
                label.setText(node.getName2());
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

    @Override
    public void showProgress(int textRes) {
        if (toolBar != null) {
            toolBar.showWaitingTips();
        }
    }

    @Override
    public void hideProgress() {
        if (toolBar != null) {
            toolBar.hideWaitingTips();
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
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            EventBus.getInstance().post(new FocusEvent(1));
        }
        return false;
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

    @Override
    public void onClick(View v) {
        if (presenter != null) {
            presenter.onOptionSelected(new NavEntry(v.getId(), ""));
        }
    }

    private void showBars() {
        if (editBar != null) {
            editBar.setVisibility(editShown ? View.VISIBLE : View.GONE);
            pasteBar.setVisibility(pasteShown ? View.VISIBLE : View.GONE);
        }
        if (selection != null) {
            selection.refresh();
        }
    }

    @Override
    public void startAction() {
        editShown = true;
        pasteShown = false;
        showBars();
    }

    @Override
    public void finishAction() {
        editShown = false;
        if (selection != null) {
            selection.clearSelection();
        }
        showBars();
    }

    @Override
    public void clearSelection() {
        editShown = false;
        if (selection != null) {
            selection.resetPage();
        }
        showBars();
    }

    @Override
    public boolean hasSelection() {
        return editShown;
    }

    /**
     * Shows the paste bar, after a copy or cut.
     */
    @Override
    public void selectAll() {
        pasteShown = true;
        showBars();
    }

    /**
     * Hides the paste bar, once the paste started.
     */
    @Override
    public void invertSelection() {
        pasteShown = false;
        showBars();
    }

    @Override
    public boolean isAllSelected() {
        return pasteShown;
    }

    @Override
    public boolean canPaste() {
        return pasteShown && !Clipboard.isEmpty();
    }

    /**
     * Leaves edit mode and lists the page again.
     */
    @Override
    public void paste() {
        editShown = false;
        pasteShown = false;
        if (selection != null) {
            selection.clearSelection();
        }
        showBars();
        if (browser != null) {
            browser.reload(false);
        }
    }

    @Override
    public void cut() {
        editShown = false;
        pasteShown = false;
        showBars();
    }

    @Override
    public boolean isBusy() {
        return editShown;
    }
}
